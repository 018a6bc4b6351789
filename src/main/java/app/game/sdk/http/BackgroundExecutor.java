/*
 * Runs SDK tasks on up to four daemon threads through one lazily created instance. execute wraps
 * each task in a PriorityTask with the next sequence number, and the priority queue orders waiting
 * tasks by compareTo.
 */
package app.game.sdk.http;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The SDK's background threads: network calls and other slow work run here, waiting tasks taken
 * by priority, then in the order they came.
 */
public class BackgroundExecutor {

    /**
     * Core and maximum size are equal, so priority order matters only while all four threads are
     * busy.
     */
    public static final int THREADS = 4;

    public static BackgroundExecutor instance;

    /**
     * Hands out distinct rising numbers, even across threads, so tasks of equal priority run
     * first-in first-out.
     */
    public final AtomicLong sequence = new AtomicLong();
    public final ThreadPoolExecutor executor;

    public BackgroundExecutor() {
        executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "sdk-background");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Even core threads end after 30 idle seconds; the next task starts a new one.
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public void execute(TaskPriority priority, Runnable task) {
        executor.execute(new PriorityTask(priority, sequence.getAndIncrement(), task));
    }

    public static class PriorityTask implements Runnable, Comparable<PriorityTask> {
        public final TaskPriority priority;
        public final long order;
        public final Runnable task;

        public PriorityTask(TaskPriority priority, long order, Runnable task) {
            this.priority = priority;
            this.order = order;
            this.task = task;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            if (priority != other.priority) {
                // E.g. this HIGH (2) against other LOW (0) gives 0 - 2 = -2, so HIGH is taken
                // first.
                return other.priority.ordinal() - priority.ordinal();
            }
            return Long.compare(order, other.order);
        }
    }
}
