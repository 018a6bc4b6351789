/*
 * On the UI thread, marks timing active and shows the floating countdown with the task's seconds
 * and message, attaching a RealNameButtonListener for expiry.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class CountDownToastUiTask implements Runnable {

    final CountDownToastTask task;

    CountDownToastUiTask(CountDownToastTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.addiction.timingActive = true;
        AasLogger.log("showCountDownToast: " + task.secondsLeft);
        task.addiction.leftTimingFloat.setRemainingTime(task.secondsLeft);
        task.addiction.leftTimingFloat.setExpireListener(new RealNameButtonListener(this));
        // The offset is 40 dp in pixels, rounded by adding 0.5 before the int cast; e.g. density
        // 2.0 gives 80.5, cast to 80.
        task.addiction.leftTimingFloat.showToast(task.message, 0,
                (int) (task.addiction.gameActivity.getResources().getDisplayMetrics().density * 40.0F + 0.5F));
    }

}
