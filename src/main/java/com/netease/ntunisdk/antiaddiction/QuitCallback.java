/*
 * Handles replies to quit uploads: success is only logged, while every error goes to the session's
 * handleResponse and its result is returned.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class QuitCallback implements AntiExecutor.ExecuteCallback {

    private QuitUploadTask quitTask;

    QuitCallback(QuitUploadTask task) {
        this.quitTask = task;
    }

    @Override
    public final void onSuccess(GameEvent request, GameEventStore response) {
        AasLogger.debug("quit >>> onFinish", request, response);
    }

    @Override
    public final boolean onError(GameEvent request, int ret, String message, int delay) {
        return quitTask.controller.handleResponse(request, ret, message, delay);
    }
}
