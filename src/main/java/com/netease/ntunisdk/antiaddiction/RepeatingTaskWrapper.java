package com.netease.ntunisdk.antiaddiction;

/**
 * Runs a repeating task only if it was scheduled after the last cancelAll.
 */
final class RepeatingTaskWrapper implements Runnable {
    private long startTime;
    private Runnable task;
    private TaskScheduler scheduler;

    RepeatingTaskWrapper(TaskScheduler scheduler, long startTime, Runnable task) {
        this.scheduler = scheduler;
        this.startTime = startTime;
        this.task = task;
    }

    @Override
    public void run() {
        // Runs started before the last cancelAll are skipped, even if their future still fires.
        if (startTime > scheduler.cancelledAt && task != null) {
            task.run();
        }
    }
}
