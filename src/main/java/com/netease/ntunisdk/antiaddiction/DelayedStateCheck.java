/*
 * Posted by ForegroundMonitor after each activity stop; when run, it reports background only if
 * the monitor is still foreground and no activity is started.
 */
package com.netease.ntunisdk.antiaddiction;

import android.app.Activity;

final class DelayedStateCheck implements Runnable {

    private ForegroundMonitor monitor;
    private Activity activity;

    DelayedStateCheck(ForegroundMonitor monitor, Activity activity) {
        this.monitor = monitor;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // If an activity started during the delay, the count is above zero and nothing is
        // reported.
        if (this.monitor.foreground && monitor.startedCount == 0) {
            this.monitor.foreground = false;
            this.monitor.dispatchState(activity, false);
        }

    }
}
