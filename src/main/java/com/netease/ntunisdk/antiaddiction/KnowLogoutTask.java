/*
 * Shows a one-button tip dialog with the current addiction.errorMessage. The dialog's listener
 * asks the game to log out.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.Alerter;

/**
 * Shows a tip dialog that logs the user out on confirm.
 */
final class KnowLogoutTask implements Runnable {

    final AntiAddiction addiction;

    KnowLogoutTask(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public void run() {
        // errorMessage is read when the task runs, not when it is created, so an assignment made
        // before run is the text that gets shown.
        Alerter.showSimpleDialog(addiction.gameActivity,
                addiction.gameActivity.getString(R.string.noah_game__aas_friendly_tip),
                addiction.errorMessage, addiction.gameActivity.getString(R.string.noah_game__aas_i_know),
                new KnowLogoutClickListener(this));
    }
}
