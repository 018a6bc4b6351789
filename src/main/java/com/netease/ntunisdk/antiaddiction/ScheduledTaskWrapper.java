package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

/**
 * Runs a one-shot task once, removing its record and skipping it when paused or cancelled.
 */
final class ScheduledTaskWrapper implements Runnable {
    private long startTime;
    private Runnable task;
    private TaskScheduler scheduler;
    private String tag;

    ScheduledTaskWrapper(TaskScheduler scheduler, String tag, long startTime, Runnable task) {
        this.scheduler = scheduler;
        this.tag = tag;
        this.startTime = startTime;
        this.task = task;
    }

    @Override
    public void run() {
        AasLogger.log("ScheduledFuture executed : " + tag);
        // remove self from executor queue.
        if (scheduler.taskList != null) {
            // The record is removed before running, so a cancel or pause after this point no
            // longer affects this run.
            scheduler.taskList.cancelByTagAndStart(tag, startTime);
        }
        // If the scheduler is paused or was cancelled after scheduling, the task is dropped, not
        // deferred.
        if (task != null && !scheduler.isPaused() && startTime > scheduler.cancelledAt) {
            task.run();
        }
    }
}
