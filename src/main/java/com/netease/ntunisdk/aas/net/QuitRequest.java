/*
 * Posts a quit event to the client_quit path. createJSONData extends the event body built by
 * GameEventRequest with the event's quit reason and online time, and a JSONException while adding
 * them is only logged, so the base body is still sent.
 */
package com.netease.ntunisdk.aas.net;

import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuitRequest extends GameEventRequest {
	public QuitRequest(String appId, String secretKey, GameEvent gameEvent) {
		super(appId, secretKey, "/client_quit", gameEvent);
	}

	@Override
	public final JSONObject createJSONData() {
		JSONObject  createJSONData = super.createJSONData();
		try {
			createJSONData.put("quit_reason", gameEvent.quitReason);
			createJSONData.put("online_time", gameEvent.onlineTime);
		} catch (JSONException e) {
			AasLogger.logException(e);
		}

		return createJSONData;
	}
	@Override
	public final UrlMethod getMethod() {
		return UrlMethod.POST;
	}
}
