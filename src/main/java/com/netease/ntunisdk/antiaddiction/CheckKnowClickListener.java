/*
 * Button handler for the one-button check tip dialog. Pressing it reports the check as failed with
 * no refill requested.
 */
package com.netease.ntunisdk.antiaddiction;

import android.content.DialogInterface;

final class CheckKnowClickListener implements DialogInterface.OnClickListener {
    private CheckTipTask task;

    CheckKnowClickListener(CheckTipTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.addiction.callback.onCheckResult(false, false);
    }
}
