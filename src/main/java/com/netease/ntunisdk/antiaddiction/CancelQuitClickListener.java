/*
 * Cancel handler for the quit confirmation alert, reporting a check result of false, false to the
 * AntiAddiction callback.
 */
package com.netease.ntunisdk.antiaddiction;

import android.view.View;

final class CancelQuitClickListener implements View.OnClickListener {

    private QuitCheckTask task;

    CancelQuitClickListener(QuitCheckTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        task.addiction.callback.onCheckResult(false, false);
    }
}
