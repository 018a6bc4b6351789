/*
 * Runs on the UI thread and sets the floating countdown to the seconds still left.
 */
package com.netease.ntunisdk.antiaddiction;

import android.os.SystemClock;

final class CountdownUiUpdater implements Runnable {
    private CountdownTask task;

    CountdownUiUpdater(CountdownTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // Whole seconds elapsed since the start. For example, a total of 600 with 3500 ms elapsed
        // gives diff 3 and left 597, and left is clamped at 0 once the time runs out.
        long diff = (SystemClock.elapsedRealtime() - task.startElapsed) / 1000;
        long left = task.totalSeconds - diff;
        left = left <= 0 ? 0 : left;
        task.parent.addiction.countdownFloat.updateLeftTime(left);
    }
}
