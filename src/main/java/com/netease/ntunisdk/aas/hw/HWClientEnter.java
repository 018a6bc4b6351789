/*
 * Builds the POST request body for the "/client_enter_huawei" path by adding a duration field to
 * the game-event JSON that the parent class produces.
 */
package com.netease.ntunisdk.aas.hw;

import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.aas.net.GameEventRequest;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class HWClientEnter extends GameEventRequest {

    /**
     * Set once by the constructor and written into the body as "duration".
     */
    private long duration;

    public HWClientEnter(String channelAppKey, String urlRoot, GameEvent gameEvent, long duration) {
        super(channelAppKey, urlRoot, "/client_enter_huawei", gameEvent);
        this.duration = duration;
    }

    @Override
    public final JSONObject createJSONData() {
        try {
            JSONObject jo = super.createJSONData();
            jo.put("duration", duration);
            return jo;
        } catch (JSONException | NullPointerException e) {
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
