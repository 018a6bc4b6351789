/*
 * Measures accumulated play time against a target and reports ticks to a listener. init must run
 * first, because until then every guarded method returns early. start sets the target and opens a
 * span, each DotTimerTick folds the time since startMs into accumulatedMs, and stop adds the open
 * span and cancels by tag. A targetMs of -1 means reset and makes resume, stop and the getters
 * return early.
 */
package com.netease.ntunisdk.antiaddiction;

import android.os.SystemClock;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

public final class DotTimer {
    private long interval;
    TickListener listener;
    int tickCount = 0;

    // system boot time and accumulative play time
    private volatile boolean running;
    private String tag;
    /**
     * -1 means no target; otherwise the target play time in ms.
     */
    private long targetMs = -1;
    /**
     * elapsedRealtime at the start of the open span; moved forward by each tick and by stop.
     */
    long startMs;
    long accumulatedMs;

    private boolean started;
    private TaskScheduler scheduler;

    static final class DotTimerHolder {
        static final DotTimer INSTANCE = new DotTimer();

    }

    private DotTimer() {
    }

    private boolean isUnset() {
        return targetMs == -1;
    }

    /**
     * accumulatedMs plus, while running, the open span, truncated to whole seconds. Example: 5000
     * ms accumulated plus 2500 ms open gives 7.
     */
    private synchronized long elapsedSeconds() {
        if (!started || isUnset()) {
            return 0;
        }

        long elapsedMs = 0;
        if (running) {
            elapsedMs = SystemClock.elapsedRealtime() - this.startMs;
        }
        elapsedMs += this.accumulatedMs;

        return elapsedMs / 1000;
    }

    /**
     * Restarts with the seconds still left. Example: a 600 s target with 120 s played calls
     * start(480), which zeroes accumulatedMs.
     */
    final synchronized void resume() {
        if (!started) {
            return;
        }

        if (isUnset()) {
            AasLogger.log("DotTimer has been reset, cannot be restart");
            return;
        }

        long currentMs = elapsedSeconds();
        start(this.targetMs / 1000 - currentMs);
    }

    /**
     * The parameter is the target in seconds. Each call zeroes tickCount and accumulatedMs and
     * schedules a new repeating DotTimerTick under tag.
     */
    public final synchronized void start(long elapsedSeconds) {
        if (!started) {
            return;
        }

        if (this.running) {
            AasLogger.log("restart DotTimer");
        } else {
            AasLogger.log("start DotTimer");
        }

        // running state
        this.running = true;
        this.targetMs = elapsedSeconds * 1000;
        this.tickCount = 0;
        this.accumulatedMs = 0;
        this.startMs = SystemClock.elapsedRealtime();

        this.scheduler.scheduleRepeating(new DotTimerTick(this), this.interval, this.tag, true);
    }

    /**
     * startMs is ignored and interval is fixed at 10; tag is sdkUid, which start and stop use to
     * schedule and cancel.
     */
    public final synchronized void init(TaskScheduler scheduler, long startMs, TickListener listener, String sdkUid) {
        this.started = true;
        this.scheduler = scheduler;
        this.interval = 10;
        this.listener = listener;
        this.tag = sdkUid;
    }

    /**
     * Returns accumulated whole seconds. The open span is folded in before running is cleared, so
     * a second stop adds nothing.
     */
    public final synchronized long stop() {
        if (!started || isUnset()) {
            return 0;
        }

        if (this.running) {
            AasLogger.log("stop DotTimer");

            this.accumulatedMs += SystemClock.elapsedRealtime() - this.startMs;
            this.startMs = SystemClock.elapsedRealtime();
        } else {
            AasLogger.log("restop DotTimer");
        }

        this.running = false;
        this.scheduler.cancel(this.tag);

        return this.accumulatedMs / 1000;
    }

    /**
     * The new target is accumulated time plus remainingSeconds; the open span since startMs is not
     * counted.
     */
    final synchronized void setTarget(long remainingSeconds) {
        if (!started || isUnset()) {
            return;
        }

        this.targetMs = this.accumulatedMs + remainingSeconds * 1000;
    }

    /**
     * Refused while running, so callers must stop first.
     */
    final synchronized void reset() {
        if (!started || isUnset()) {
            return;
        }

        if (this.running) {
            AasLogger.log("DotTimer is running, cannot be reset");
            return;
        }

        this.targetMs = -1;
        this.tickCount = 0;
        this.accumulatedMs = 0;
        this.startMs = 0;
    }

    final synchronized void setAccumulated(long elapsedSeconds) {
        if (!started || isUnset()) {
            return;
        }

        this.accumulatedMs = elapsedSeconds * 1000;

    }

    /**
     * Returns -1 when unset or before init; otherwise the target minus played seconds, clamped to
     * 0.
     */
    final long remainingSeconds() {
        synchronized (this) {
            if (!started || isUnset()) {
                return -1;
            }

            long currentMs = elapsedSeconds();
            long remainingSeconds = this.targetMs / 1000 - currentMs;
            if (remainingSeconds < 0) {
                remainingSeconds = 0;
            }
            return remainingSeconds;
        }

    }

    public interface TickListener {
        void onTick(long elapsedSeconds);
    }
}
