/*
 * Click handler that calls onRealName with false, the configured optional real-name message and
 * true.
 */
package com.netease.ntunisdk.antiaddiction;

import android.view.View;

final class RealNameClickListener implements View.OnClickListener {
    private RealNameTask task;

    RealNameClickListener(RealNameTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(View v) {
        task.addiction.onRealName(
                false, task.addiction.config.unRealNameOptionalMsg,
                true
        );
    }
}
