/*
 * Handles the server's reply to an enter upload. On success for the still-current role, it records
 * the real-name status and starts a timing event that carries the server's enter serial number and
 * time. It then queues that event and notifies the session.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.net.EventResponse;
import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class EnterCallback implements AntiExecutor.ExecuteCallback {

    private EnterTask enterTask;

    EnterCallback(EnterTask task) {
        this.enterTask = task;
    }

    @Override
    public final void onSuccess(GameEvent request, GameEventStore response) {
        AasLogger.log("enter >>> onFinish", response);

        // Replies for a role that is no longer current, or for another event type, change nothing.
        if (null != response && enterTask.controller.isCurrentRole(request) && request.type == EventType.ENTER) {
            EventResponse resp = (EventResponse)response;

            enterTask.controller.role.setRealNameStatus(resp.realNameStatus);
            enterTask.controller.currentEvent = new GameEvent(EventType.TIMING, request);
            enterTask.controller.currentEvent.setRoleEnterSN(resp.roleEnterSN);
            enterTask.controller.currentEvent.setTimeStamp(resp.serverNow);
            // 加入队列并保存到本地，游戏重启后可以恢复发送
            enterTask.controller.eventQueue.offer(enterTask.controller.currentEvent.copy());

            enterTask.controller.callback.onEnterSuccess(enterTask.controller.currentEvent, resp);
        }
    }

    @Override
    public final boolean onError(GameEvent request, int ret, String message, int delay) {
        // Errors for other event types return false without reaching the session's handler.
        if (request.type != EventType.ENTER) {
            return false;
        }
        return enterTask.controller.handleResponse(request, ret, message, delay);
    }
}
