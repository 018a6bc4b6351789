/*
 * Builds the POST request body for the "/client_timing_huawei" path: the parent's game-event JSON
 * plus an online time, the duration given to the constructor and a timing reason.
 */
package com.netease.ntunisdk.aas.hw;

import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.aas.net.GameEventRequest;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class HWClientTiming extends GameEventRequest {

    private final long duration;

    public HWClientTiming(String channelAppKey, String urlRoot, GameEvent gameEvent, long duration) {
        super(channelAppKey, urlRoot, "/client_timing_huawei", gameEvent);
        this.duration = duration;
    }

    @Override
    public final JSONObject createJSONData() {
        try {
            JSONObject jo = super.createJSONData();
            // online_time is always sent as 0 and timing_reason as 1. Only duration changes
            // between requests.
            jo.put("online_time", 0);
            jo.put("duration", duration);
            jo.put("timing_reason", 1);
            return jo;
        } catch (JSONException | NullPointerException e) {
            // If the body can't be built, the request gets an empty JSON object instead of a
            // partial one, and the failure is logged.
            AasLogger.logError(e);
            return new JSONObject();
        }
    }

    // 设置为Post方式
    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
