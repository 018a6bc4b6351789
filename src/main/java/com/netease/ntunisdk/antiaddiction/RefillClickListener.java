/*
 * Click handler that asks the game callback for a real-name refill, with both required and forced
 * set to false.
 */
package com.netease.ntunisdk.antiaddiction;

import android.view.View;

final class RefillClickListener implements View.OnClickListener {
    private RealNameTask task;

    RefillClickListener(RealNameTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        task.addiction.callback.onRefillRealname(false, false);
    }
}
