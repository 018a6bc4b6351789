/*
 * Runnable that closes the current timing period. It stops the shared DotTimer, uploads the
 * elapsed time and starts a fresh period, resuming the timer only at the end so that no time is
 * counted during the swap.
 */
package com.netease.ntunisdk.antiaddiction;

final class TimingUploadTask implements Runnable {

    final AasSession controller;

    TimingUploadTask(AasSession controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        // The elapsed time is uploaded. Then a zero-time TIMING is stored and becomes
        // currentEvent, so init can turn it into a quit after a crash.
        long onlineTime = DotTimer.DotTimerHolder.INSTANCE.stop();

        controller.currentEvent.setOnlineTime(onlineTime);

        controller.eventQueue.upload(controller.currentEvent.copy(), new TimingCallback(this));
        GameEvent dotEvent = new GameEvent(EventType.TIMING, controller.currentEvent);
        dotEvent.setOnlineTime(0L);
        // The same object is both offered to the queue and kept as currentEvent, so later changes
        // to currentEvent reach the queued event too.
        controller.eventQueue.offer(dotEvent);
        controller.currentEvent = dotEvent;

        DotTimer.DotTimerHolder.INSTANCE.resume();
    }
}
