/*
 * Dialog result handler: on success it asks the game to refresh real-name data, and in every case
 * it clears the pending dialog reference.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.MeasureDialog;

final class RealNameCallback implements MeasureDialog.MeasureCallback {
    private RealNameTask task;

    RealNameCallback(RealNameTask task) {
        this.task = task;
    }

    @Override
    public final void onResult(boolean success) {
        if (success) {
            task.addiction.callback.onRefreshRealname();
        }
        task.addiction.pendingRequest = null;
    }
}
