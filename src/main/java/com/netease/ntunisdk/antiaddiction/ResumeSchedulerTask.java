package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.net.EventResponse;

/**
 * Resets the online timer to the response's left time, ends the AAS process and handles the time-out.
 */
final class ResumeSchedulerTask implements Runnable {
    private AntiAddiction addiction;
    private EventResponse event;


    ResumeSchedulerTask(AntiAddiction addiction, EventResponse event) {
        this.addiction = addiction;
        this.event = event;
    }

    @Override
    public void run() {
        // Stop before overwriting, so a running tick does not add to the new accumulated value.
        DotTimer.DotTimerHolder.INSTANCE.stop();
        DotTimer.DotTimerHolder.INSTANCE.setAccumulated(event.onlineTimeLeft);
        // A target of 0 is set before the AAS process is ended and resumed.
        DotTimer.DotTimerHolder.INSTANCE.setTarget(0L);
        addiction.endAasProcess(2, false);
        addiction.handleTimeOut();
    }
}
