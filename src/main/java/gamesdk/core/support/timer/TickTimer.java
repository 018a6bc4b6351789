/*
 * Abstract countdown driven by a main-looper Handler. start fixes endTime from elapsedRealtime and
 * posts a runnable that reschedules itself. Each run computes the time left, ticks and reposts,
 * and it calls onFinish once the time is used up.
 */
package gamesdk.core.support.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down totalMs on the main thread: onTick every intervalMs with the time left, then onFinish.
 */
public abstract class TickTimer {

    public final long totalMs;
    public final long intervalMs;
    // tick once at start, before the first interval has passed
    public final boolean tickAtStart;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long endTime;

    public TickTimer(long totalMs, long intervalMs, boolean tickAtStart) {
        this.totalMs = totalMs;
        this.intervalMs = intervalMs;
        this.tickAtStart = tickAtStart;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        // elapsedRealtime keeps counting during deep sleep and ignores changes to the wall clock.
        endTime = SystemClock.elapsedRealtime() + totalMs;
        handler.post(new Runnable() {
            public boolean first = true;

            @Override
            public void run() {
                long left = endTime - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    onFinish();
                    return;
                }
                if (!first || tickAtStart) {
                    onTick(left);
                }
                first = false;
                // The delay is capped by the time left. For example, 2500 ms left with a 1000 ms
                // interval and tickAtStart set ticks at 2500, 1500 and 500, then waits 500 and
                // finishes.
                handler.postDelayed(this, Math.min(intervalMs, left));
            }
        });
    }
}
