package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.net.DurationResponse;

/**
 * Resets the online timer to the response's accumulated time and ends the AAS process.
 */
final class ResumeSchedulerTask implements Runnable {
    private AntiAddiction addiction;
    private DurationResponse event;


    ResumeSchedulerTask(AntiAddiction addiction, DurationResponse event) {
        this.addiction = addiction;
        this.event = event;
    }

    @Override
    public void run() {
        // Stop before overwriting, so a running tick does not add to the new accumulated value.
        DotTimer.DotTimerHolder.INSTANCE.stop();
        DotTimer.DotTimerHolder.INSTANCE.setAccumulated(event.accumulatedMs);
        // A target of 0 is set before the AAS process is ended and resumed.
        DotTimer.DotTimerHolder.INSTANCE.setTarget(0L);
        addiction.endAasProcess(2, false);
        addiction.resumeAas();
    }
}
