/*
 * Handles replies to timing uploads. A non-null success for the current role stores the server's
 * enter serial number on the current event, sets the dot timer target to the online time left, and
 * notifies the session. Every error goes to handleResponse.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.net.EventResponse;
import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class TimingCallback implements AntiExecutor.ExecuteCallback {

    private TimingUploadTask timingTask;

    TimingCallback(TimingUploadTask task) {
        this.timingTask = task;
    }

    @Override
    public final void onSuccess(GameEvent request, GameEventStore response) {

        AasLogger.debug("timing >>> onFinish", response);
        // Replies for a role that is no longer current are ignored, so a late reply can't change
        // the next role's state.
        if (null != response && timingTask.controller.isCurrentRole(request) && request.type == EventType.TIMING) {
            timingTask.controller.currentEvent.setRoleEnterSN(((EventResponse)response).roleEnterSN);
            DotTimer.DotTimerHolder.INSTANCE.setTarget(((EventResponse) response).onlineTimeLeft);
            timingTask.controller.callback.onTimingSuccess(request, (EventResponse) response);
        }

    }

    @Override
    public final boolean onError(GameEvent request, int ret, String message, int delay) {
        return timingTask.controller.handleResponse(request, ret, message, delay);
    }
}
