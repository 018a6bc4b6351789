package com.netease.ntunisdk.antiaddiction;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A basic task scheduler that can be paused and resumed.
 */
public final class TaskScheduler {

    /**
     * A single thread, so scheduled tasks never run at the same time.
     */
    private ScheduledExecutorService executor;
    // time of the last cancelAll; tasks scheduled before it are not run.
    long cancelledAt;
    TaskList taskList;

    // private paused flag
    private long pausedAt;

    /**
     * Internal {@link ScheduledFuture} wrapper.
     */
    static final class TaskRecord {
        String tag;
        ScheduledFuture future;
        Runnable task;
        /**
         * Together with tag, this identifies one record, so a task removes only its own entry.
         */
        long startTime; // startTime focus the schedule time.
        long delayMillis;
        /**
         * Run time already used across earlier pauses, in milliseconds.
         */
        long pausedElapsed;
        /**
         * Zero while the task has not been started; pauseAll then adds nothing to pausedElapsed.
         */
        long resumedAt;
        private TaskRecord(String tag, Runnable task, ScheduledFuture future, long startTime, long delayMillis, boolean paused) {
            this.tag = tag;
            this.task = task;
            this.future = future;
            this.startTime = startTime;
            this.delayMillis = delayMillis;
            // A record created while paused has not started, so no running time is counted until
            // resume.
            this.resumedAt = paused ? 0 : startTime; // if paused then no start
            this.pausedElapsed = 0;
        }
    }

    /**
     * Create a {@link TaskList} to manage the {@link ScheduledFuture}'s instances.
     */
    static final class TaskList {
        private ArrayList<TaskRecord> records;

        /**
         * Cancel all {@link ScheduledFuture} tasks.
         */
        synchronized final void cancelAll() {
            if (records != null && records.size() > 0) {
                for (TaskRecord taskRecord : records) {
                    if (taskRecord.future != null) {
                        // cancel(true) interrupts a task that is already running.
                        taskRecord.future.cancel(true);
                    }
                }
                // add creates a fresh list on the next call.
                records = null;
            }
        }

        /**
         * Add a {@link ScheduledFuture}.
         */
        synchronized final void add(TaskRecord taskRecord) {
            if (records == null) {
                records = new ArrayList<>();
            }
            records.add(taskRecord);
        }

        /**
         * Cancel all tasks with the tag.
         */
        synchronized final void cancelByTag(String tag) {
            if (records != null && records.size() > 0) {
                // Matches are collected first and removed after the loop, so the list is not
                // changed while it is being iterated.
                ArrayList<TaskRecord> list = new ArrayList<>();
                for (TaskRecord record : records) {
                    if (TextUtils.equals(record.tag, tag)) {
                        list.add(record);
                        if (record.future != null) {
                            record.future.cancel(true);
                        }
                    }
                }

                for (TaskRecord record : list) {
                   records.remove(record);
                }
            }
        }


        /**
         * Cancel all tasks with the tag within same call context.
         */
        synchronized final void cancelByTagAndStart(String tag, long startAt) {
            if (records != null && records.size() > 0) {
                ArrayList<TaskRecord> list = new ArrayList<>();
                for (TaskRecord record : records) {
                    // Start time narrows the match, so a newer schedule under the same tag stays
                    // in the list.
                    if (TextUtils.equals(record.tag, tag) && record.startTime == startAt) {
                        list.add(record);
                        if (record.future != null) {
                            record.future.cancel(true);
                        }
                    }
                }

                for (TaskRecord record : list) {
                    records.remove(record);
                }
            }
        }

        /**
         * Resume the tasks in list.
         */
        synchronized final void resumeAll(ScheduledExecutorService scheduledExecutorService) {
            if (records != null && records.size() > 0) {
                for (TaskRecord r : records) {
                    // Repeating records start again with their full interval, unless one scheduled
                    // while paused still holds its future.
                    if (r.task instanceof RepeatingTaskWrapper) {
                        if (r.future == null) r.future = scheduledExecutorService.scheduleAtFixedRate(r.task, r.delayMillis, r.delayMillis, TimeUnit.MILLISECONDS);
                    } else if (r.task != null) {
                        r.resumedAt = SystemClock.elapsedRealtime();
                        // Remaining delay, e.g. 60000 ms delay with 20000 ms already used leaves
                        // 40000 ms. Used time at or past the delay fires after 10 ms.
                        long elapsed = r.delayMillis - r.pausedElapsed;
                        r.future = scheduledExecutorService.schedule(r.task, elapsed > 0 ? elapsed : 10, TimeUnit.MILLISECONDS);
                        AasLogger.log(String.format("resume schedule task: %d, %s", elapsed, r.tag));
                    }
                }
            }
        }

        /**
         * Pause the tasks in list.
         */
        synchronized final void pauseAll() {
            if (records != null && records.size() > 0) {
                for (TaskRecord r : records) {
                    if (r.future != null) {
                        // The future is dropped; resumeAll builds a new one from the remaining
                        // time.
                        r.future.cancel(true); // pause the schedule task will be cancelled
                        r.future = null;
                        // cause the task will stop in middle, so need record the passed time
                        if (r.resumedAt > 0) r.pausedElapsed += (SystemClock.elapsedRealtime() - r.resumedAt); // r.pausedElapsed storage the executed elapsed
                        AasLogger.log(String.format("pause schedule task: %d, %s", r.pausedElapsed, r.tag));
                    }
                }
            }
        }
    }

    public TaskScheduler() {
        executor = Executors.newSingleThreadScheduledExecutor();
        taskList = new TaskList();
    }


    final boolean isPaused() {
        // Relies on elapsedRealtime being above zero whenever pause is called.
        return pausedAt > 0;
    }

    /**
     * Cancels all pending tasks.
     */
    public synchronized void cancelAll() {
        cancelledAt = SystemClock.elapsedRealtime();
        taskList.cancelAll();
    }

    /**
     * Schedule a task to scheduler.
     * Same tag will cancel first.
     * @param runnable the task
     * @param delayInSeconds delay time on seconds
     * @param tag the tag to identify tasks
     * @param immediateRun unused
     */
    public synchronized void schedule(Runnable runnable, long delayInSeconds, String tag, boolean immediateRun) {
        // Any earlier task with the same tag is cancelled and removed before the new one is added.
        taskList.cancelByTag(tag);
        AasLogger.log("ScheduledFuture added : " + tag);
        // Seconds to milliseconds, e.g. 90 s becomes 90000 ms.
        long delay = delayInSeconds * 1000;
        long now = SystemClock.elapsedRealtime();
        Runnable real = new ScheduledTaskWrapper(this, tag, now, runnable);
        // While paused, only a record is kept; resumeAll schedules it later with the full delay.
        if (isPaused()) {
            taskList.add(new TaskRecord(tag, real, null, now, delay, true));
        } else {
            ScheduledFuture future = executor.schedule(real, delay, TimeUnit.MILLISECONDS);
            taskList.add(new TaskRecord(tag, real, future, now, delay, false));
        }
    }

    /**
     * Cancel tasks with the tag.
     */
    public synchronized void cancel(String tag) {
        taskList.cancelByTag(tag);
    }

    /**
     * Repeated run tasks with interval seconds.
     * Same tag will cancel first.
     *
     * @param runnable the task
     * @param interval the interval seconds
     * @param tag the tag to identify tasks
     * @param immediateRun unused
     * @return the scheduledFuture
     */
    public synchronized ScheduledFuture scheduleRepeating(Runnable runnable, long interval, String tag, boolean immediateRun) {
        taskList.cancelByTag(tag);
        long now = SystemClock.elapsedRealtime();
        // The first run comes after one interval, not at once. The record keeps the task and the
        // interval in milliseconds, so resume can start it again.
        Runnable real = new RepeatingTaskWrapper(this, now, runnable);
        ScheduledFuture future = executor.scheduleAtFixedRate(real, interval, interval, TimeUnit.SECONDS);
        taskList.add(new TaskRecord(tag, real, future, now, interval * 1000, false));
        return future;
    }


    /**
     * Pause all task in queue.
     */
    public synchronized void pause() {
        // Repeated pause calls keep the first pause time and do not count running time twice.
        if (isPaused()) return;
        AasLogger.log("pause scheduled executor");
        pausedAt = SystemClock.elapsedRealtime();
        taskList.pauseAll();
    }

    /**
     * Resume all tasks in the queue.
     */
    public synchronized void resume() {
        // Calling resume without a pause does not schedule tasks twice.
        if (!isPaused()) return;
        AasLogger.log("resume scheduled executor");
        pausedAt = 0;
        taskList.resumeAll(executor);
    }
}
