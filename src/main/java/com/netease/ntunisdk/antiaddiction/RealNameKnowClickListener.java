/*
 * Button handler for the one-button dialog from RealNameTipTask. Instead of reporting a check
 * result, it moves on to the real-name guide.
 */
package com.netease.ntunisdk.antiaddiction;

import android.content.DialogInterface;

final class RealNameKnowClickListener implements DialogInterface.OnClickListener {
    private RealNameTipTask task;

    RealNameKnowClickListener(RealNameTipTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.addiction.showRealNameGuide();
    }
}
