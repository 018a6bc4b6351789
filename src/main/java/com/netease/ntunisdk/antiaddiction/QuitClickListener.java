/*
 * Quit-button handler for the dialog shown by QuitTask. Pressing it tells the game callback to log
 * the player out.
 */
package com.netease.ntunisdk.antiaddiction;

import android.content.DialogInterface;

final class QuitClickListener implements DialogInterface.OnClickListener {
    private QuitTask task;

    QuitClickListener(QuitTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.addiction.callback.onLogout();
    }
}
