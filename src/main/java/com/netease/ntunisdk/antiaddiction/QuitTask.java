package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.Alerter;

/**
 * Shows a tip dialog with a quit button that logs the user out.
 */
final class QuitTask implements Runnable {

    final AntiAddiction addiction;

    QuitTask(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public void run() {
        // Same as KnowLogoutTask except for the button label. errorMessage is read when the task
        // runs.
        Alerter.showSimpleDialog(addiction.gameActivity,
                addiction.gameActivity.getString(R.string.noah_game__aas_friendly_tip),
                addiction.errorMessage, addiction.gameActivity.getString(R.string.noah_game__aas_quit),
                new QuitClickListener(this));
    }
}
