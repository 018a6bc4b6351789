/*
 * Shows the real-name tip outside a check. It picks between the two-button and one-button dialogs
 * the same way the check-time tip does, but its listeners lead to the real-name guide or the
 * real-name flow rather than to onCheckResult. The listeners read back its addiction and verify
 * fields, and the two-button dialog is kept in addiction.realNameGuideDialog until the close
 * listener clears it.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.Alerter;

/**
 * Show real name dialog.
 */
final class RealNameTipTask implements Runnable{

    final AntiAddiction addiction;
    private String message;
    final boolean verify;

    /**
     * @param message the message to show
     */
    RealNameTipTask(AntiAddiction addiction, String message, boolean verify) {
        this.addiction = addiction;
        this.message = message;
        this.verify = verify;
    }

    @Override
    public void run() {
        // A null or empty message falls back to the config's forced real-name text.
        message = TextUtils.isEmpty(message) ? addiction.config.unRealNameForceMsg : message;
        // Verify with realNameDialogForce, or no verify with realNameDialogOther, gives the
        // verify/close dialog; every other combination gives the acknowledgement dialog.
        if ((!verify && addiction.config.realNameDialogOther) ||
                (verify && addiction.config.realNameDialogForce)) {
            // The dialog is stored under the AntiAddiction monitor. Auto-dismiss is off, so the
            // verify button leaves it open and only the close listener dismisses it.
            synchronized (addiction) {
                addiction.realNameGuideDialog = Alerter.showDialog(addiction.gameActivity,
                                addiction.gameActivity.getString(R.string.noah_game__aas_friendly_tip),
                                message, addiction.gameActivity.getString(R.string.noah_game__aas_verify), new RealNameVerifyClickListener(this),
                                addiction.gameActivity.getString(R.string.noah_game__aas_close), new RealNameCloseClickListener(this))
                                .setAutoDismissOnClick(false)
                                .obtainDialog();
            }
        } else {
            Alerter.showSimpleDialog(addiction.gameActivity, addiction.gameActivity.getString(R.string.noah_game__aas_friendly_tip),
                    message, addiction.gameActivity.getString(R.string.noah_game__aas_i_know),
                    new RealNameKnowClickListener(this));
        }
    }
}
