/*
 * Runs GameEvent network tasks one at a time, in submission order, on a single background thread.
 * execute wraps each event in a NetTask with a TaskCallback and starts it only when currentTask is
 * null. TaskCallback then moves on to the next pending task after each result, so a non-null
 * currentTask marks the chain as busy.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.net.NetTask;
import com.netease.ntunisdk.aas.wigdet.AasLogger;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AntiExecutor {
    /**
     * One worker thread, so at most one NetTask runs at a time.
     */
    static final Executor executor = Executors.newSingleThreadExecutor();
    private static AntiExecutor instance;

    /**
     * NetTasks waiting their turn; TaskCallback polls it too.
     */
    final ArrayDeque pendingTasks = new ArrayDeque();
    NetTask currentTask;

    public interface ExecuteCallback {
        void onSuccess(GameEvent event, GameEventStore store);

        boolean onError(GameEvent event, int requestCode, String errorMsg, int errorCode);
    }

    private AntiExecutor() {
    }

    public static AntiExecutor getInstance() {
        synchronized (AntiExecutor.class) {
            if (instance == null) {
                instance = new AntiExecutor();
            }
            return instance;
        }
    }

    /**
     * A current event that relies on a role SN but has none is not sent: it is reported as a
     * success with a null store, the next task is pulled and the check repeats. An empty queue
     * leaves currentTask null, which lets the next execute restart the chain.
     */
    final void dispatchNext(ExecuteCallback callback) {
        AasLogger.log("executeIgnoreInvalidEvent", this.currentTask);

        if (this.currentTask == null) {
            return;
        }

        // intercept the data that maybe invalid as soon as possible
        GameEvent executeEvent = this.currentTask.getEvent();
        if (executeEvent != null && executeEvent.isRelyOnRoleSN() && TextUtils.isEmpty(executeEvent.roleEnterSN)) {
            AasLogger.log("executeIgnoreInvalidEvent : discard invalid event", executeEvent);

            if (callback != null) {
                callback.onSuccess(executeEvent, null);
            }

            this.currentTask = (NetTask) this.pendingTasks.poll();

            dispatchNext(callback);
            return;
        }

        executor.execute(this.currentTask);
    }

    public final synchronized void execute(GameEvent event, ExecuteCallback callback) {
        AasLogger.log("AntiExecutor # execute", event);

        // put task to queue
        this.pendingTasks.offer(new NetTask(event, new TaskCallback(this, event, callback)));

        // if there is no executing task
        if (this.currentTask == null) {
            this.currentTask = (NetTask) this.pendingTasks.poll();
            AasLogger.log("execute and check 3", this.currentTask);

            dispatchNext(callback);
        }
    }

    /**
     * Drops queued work; a task already handed to executor still runs, and its TaskCallback then
     * finds an empty queue.
     */
    public final synchronized void clear() {
        this.currentTask = null;
        this.pendingTasks.clear();
    }
}
