/*
 * Shows the real-name tip during a check. The config flags and the verify flag decide between a
 * two-button verify/close dialog and a one-button acknowledgement dialog. The listeners it creates
 * read back its addiction and verify fields. The two-button dialog is stored in
 * addiction.realNameGuideDialog so that the close listener can clear it.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.Alerter;

/**
 * Show real name dialog during a check.
 */
final class CheckTipTask implements Runnable{

    final AntiAddiction addiction;
    private String message;
    final boolean verify;

    /**
     * @param message the message to show
     */
    CheckTipTask(AntiAddiction addiction, String message, boolean verify) {
        this.addiction = addiction;
        this.message = message;
        this.verify = verify;
    }

    @Override
    public void run() {
        // A null or empty message falls back to the config's forced real-name text.
        message = TextUtils.isEmpty(message) ? addiction.config.unRealNameForceMsg : message;
        // The two-button dialog is shown when verify is true and realNameDialogForce is set, or
        // when verify is false and realNameDialogOther is set; every other combination gets the
        // simple dialog.
        if ((!verify && addiction.config.realNameDialogOther) ||
                (verify && addiction.config.realNameDialogForce)) {
            // The dialog is assigned under the AntiAddiction monitor. Auto-dismiss is off, so only
            // the close listener dismisses it; a verify click leaves it open.
            synchronized (addiction) {
                addiction.realNameGuideDialog = Alerter.showDialog(addiction.gameActivity,
                                addiction.gameActivity.getString(R.string.noah_game__aas_friendly_tip),
                                message, addiction.gameActivity.getString(R.string.noah_game__aas_verify), new CheckVerifyClickListener(this),
                                addiction.gameActivity.getString(R.string.noah_game__aas_close), new CheckCloseClickListener(this))
                                .setAutoDismissOnClick(false)
                                .obtainDialog();
            }
        } else {
            Alerter.showSimpleDialog(addiction.gameActivity, addiction.gameActivity.getString(R.string.noah_game__aas_friendly_tip),
                    message, addiction.gameActivity.getString(R.string.noah_game__aas_i_know),
                    new CheckKnowClickListener(this));
        }
    }
}
