/*
 * Continues AntiExecutor's chain after each NetTask result: it reports to the ExecuteCallback,
 * then moves currentTask to the next pending task and submits it. On failure, the callback's
 * return value decides whether the chain stops or skips ahead. On success, the response can patch
 * or discard the events that follow.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.net.EventResponse;
import com.netease.ntunisdk.aas.net.NetTask;
import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class TaskCallback implements NetTask.ResultListener {
    private AntiExecutor executor;
    private GameEvent event;
    private AntiExecutor.ExecuteCallback callback;

    TaskCallback(AntiExecutor executor, GameEvent event, AntiExecutor.ExecuteCallback callback) {
        this.executor = executor;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public final void onFailure(int requestCode, String errorMsg, int errorCode) {
        boolean stop = false;
        if (this.callback != null) {
            stop = this.callback.onError(this.event, requestCode, errorMsg, errorCode);
        }

        if (stop) {
            AasLogger.log("stop the AntiExecutor queue");

            this.executor.currentTask = null;
            return;
        }

        // skip current network error event
        AasLogger.log("skip the error, execute next task : " + errorMsg);
        this.executor.currentTask = (NetTask) this.executor.pendingTasks.poll();
        this.executor.dispatchNext(this.callback);
    }

    @Override
    public final void onSuccess(GameEventStore result) {
        AasLogger.log("last task execute success", this.event, result);

        if (this.callback != null) {
            this.callback.onSuccess(this.event, result);
        }

        // A null poll ends the chain with currentTask null, so the next execute starts afresh.
        this.executor.currentTask = (NetTask) this.executor.pendingTasks.poll();

        // get next task and execute
        if (this.executor.currentTask != null) {
            AasLogger.log("execute poll", this.executor.currentTask);

            GameEvent nextEvent = this.executor.currentTask.getEvent();
            AasLogger.log("execute and check 1", this.executor.currentTask, nextEvent, result);

            // update the mapping between gameEvent and roleEnterSN
            if (nextEvent != null && nextEvent.isRelyOnRoleSN() && result instanceof EventResponse) {
                EventResponse response = (EventResponse) result;
                if (TextUtils.isEmpty(response.roleEnterSN)) {
                    do {
                        // discard the data that maybe invalid as soon as possible
                        nextEvent = this.executor.currentTask.getEvent();
                        if (nextEvent != null && nextEvent.isRelevant(this.event)) {
                            if (this.callback != null) {
                                this.callback.onSuccess(nextEvent, null);
                            }

                            this.executor.currentTask = (NetTask) this.executor.pendingTasks.poll();
                            AasLogger.log("execute and check 2", this.executor.currentTask, nextEvent, result);
                        } else {
                            break;
                        }
                    } while (this.executor.currentTask != null);
                } else {
                    AasLogger.log("execute update", this.executor.currentTask, nextEvent, result);

                    nextEvent.update(this.event, response);
                }
            }
            AasLogger.log("execute added to thread poll", this.executor.currentTask, nextEvent, result);

            // The discard loop can use up the queue, hence this second null check.
            if (this.executor.currentTask != null) {
                AntiExecutor.executor.execute(this.executor.currentTask);
            }
        }
    }
}
