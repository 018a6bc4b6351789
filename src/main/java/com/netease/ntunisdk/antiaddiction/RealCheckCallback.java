/*
 * Reports a real-name check to an OnRealCheckCallback: success passes false with the server's
 * event code, real-name status and message, and error passes true with the code, delay and
 * message.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.net.EventResponse;
import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class RealCheckCallback implements AntiExecutor.ExecuteCallback {

    private AasSession controller;
    private OnRealCheckCallback callback;

    RealCheckCallback(AasSession controller, OnRealCheckCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(GameEvent request, GameEventStore response) {
        AasLogger.log("check >>> onFinish", response);

        EventResponse resp = (EventResponse)response;
        callback.onFinish(false, resp.eventCode, resp.realNameStatus, resp.message);
    }

    @Override
    public final boolean onError(GameEvent request, int ret, String message, int delay) {
        // On error, the delay takes the slot that holds the real-name status on success.
        callback.onFinish(true, ret, delay, message);
        return true;
    }
}
