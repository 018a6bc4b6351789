/*
 * Button handler for the tip dialog from KnowLogoutTask. Pressing the button tells the game
 * callback to log the player out.
 */
package com.netease.ntunisdk.antiaddiction;

import android.content.DialogInterface;

final class KnowLogoutClickListener implements DialogInterface.OnClickListener {
    private KnowLogoutTask task;

    KnowLogoutClickListener(KnowLogoutTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.addiction.callback.onLogout();
    }
}
