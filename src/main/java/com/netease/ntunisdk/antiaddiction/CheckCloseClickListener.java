/*
 * Close-button handler for the real-name dialog shown during a check. It ends the check as failed
 * without asking for a refill.
 */
package com.netease.ntunisdk.antiaddiction;

import android.content.DialogInterface;

final class CheckCloseClickListener implements DialogInterface.OnClickListener {
    private CheckTipTask task;

    CheckCloseClickListener(CheckTipTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This is needed because CheckTipTask builds the dialog with auto-dismiss off, so the
        // dialog stays up unless this handler closes it.
        if (dialog != null) dialog.dismiss();
        task.addiction.callback.onCheckResult(false, false);
        // The field is cleared so that it no longer points at the dismissed dialog.
        task.addiction.realNameGuideDialog = null;
    }
}
