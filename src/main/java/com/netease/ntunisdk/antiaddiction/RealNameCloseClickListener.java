/*
 * Close-button handler for the two-button dialog from RealNameTipTask. It dismisses the dialog
 * itself, since auto-dismiss is off, and then moves on to the real-name guide.
 */
package com.netease.ntunisdk.antiaddiction;

import android.content.DialogInterface;

final class RealNameCloseClickListener implements DialogInterface.OnClickListener {
    private RealNameTipTask task;

    RealNameCloseClickListener(RealNameTipTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) dialog.dismiss();
        task.addiction.showRealNameGuide();
        // The field is cleared only after showRealNameGuide returns.
        task.addiction.realNameGuideDialog = null;
    }
}
