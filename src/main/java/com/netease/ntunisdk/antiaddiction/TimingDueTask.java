/*
 * Runnable built with the event and the server's timing response. When run, it logs the event,
 * resets the shared DotTimer to the server's seconds and asks the session for the next timing
 * report.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.aas.net.EventResponse;

/**
 * Runs when the scheduled timing point is reached and starts the next timing report.
 */
final class TimingDueTask implements Runnable {
    private AntiAddiction addiction;
    private GameEvent event;
    /**
     * Only its seconds are used, as the new accumulated value of the shared timer.
     */
    private EventResponse timing;

    TimingDueTask(AntiAddiction addiction, GameEvent event, EventResponse timing) {
        this.addiction = addiction;
        this.event = event;
        this.timing = timing;
    }

    @Override
    public final void run() {
        // The event is used only for this log line.
        AasLogger.logValue("scheduleNextTiming reach", event);
        // The timer is stopped before its accumulated seconds are replaced by the server's count.
        DotTimer.DotTimerHolder.INSTANCE.stop();
        DotTimer.DotTimerHolder.INSTANCE.setAccumulated(timing.getSeconds());
        // Reports only after the timer holds the server's count.
        addiction.aasSession.timing();
    }
}
