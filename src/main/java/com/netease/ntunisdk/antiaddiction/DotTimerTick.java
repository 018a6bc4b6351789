/*
 * Repeating tick for DotTimer: counts the tick, moves the time since startMs into accumulatedMs,
 * restarts the span and reports whole accumulated seconds to the listener.
 */
package com.netease.ntunisdk.antiaddiction;

import android.os.SystemClock;

final class DotTimerTick implements Runnable {
    private DotTimer timer;

    DotTimerTick(DotTimer timer) {
        this.timer = timer;
    }

    public final void run() {
        this.timer.tickCount++;
        this.timer.accumulatedMs += SystemClock.elapsedRealtime() - this.timer.startMs;
        this.timer.startMs = SystemClock.elapsedRealtime();

        if (this.timer.listener != null) {
            this.timer.listener.onTick(this.timer.accumulatedMs / 1000);
        }
    }
}
