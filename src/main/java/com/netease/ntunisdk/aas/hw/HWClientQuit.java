/*
 * Builds the POST request body for the "/client_quit" path by adding the event's quit reason to
 * the parent's game-event JSON.
 */
package com.netease.ntunisdk.aas.hw;

import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.aas.net.GameEventRequest;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class HWClientQuit extends GameEventRequest {
    public HWClientQuit(String channelAppKey, String urlRoot, GameEvent gameEvent) {
        super(channelAppKey, urlRoot, "/client_quit", gameEvent);
    }

    @Override
    public final JSONObject createJSONData() {
        try {
            JSONObject jo = super.createJSONData();
            // quitReason comes from the inherited gameEvent field. A null gameEvent raises a
            // NullPointerException, which the catch below turns into a logged error and an empty
            // object.
            jo.put("quit_reason", gameEvent.quitReason);
            return jo;
        } catch (JSONException | NullPointerException e) {
            AasLogger.logError(e);
            return new JSONObject();
        }
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
