/*
 * Posts a periodic timing event to the client_timing path, adding the event's online time and a
 * timing_reason of 1 to the body built by GameEventRequest.
 */
package com.netease.ntunisdk.aas.net;

import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.network.UrlMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimingRequest extends GameEventRequest {
	public TimingRequest(String appId, String secretKey, GameEvent gameEvent) {
		super(appId, secretKey, "/client_timing", gameEvent);
	}

	@Override
	public final JSONObject createJSONData() {
		JSONObject  createJSONData = super.createJSONData();
		// A JSONException here is only logged, so the request still goes out with whatever fields
		// were added before the failure.
		try {
			createJSONData.put("online_time", gameEvent.onlineTime);
			createJSONData.put("timing_reason", 1);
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
