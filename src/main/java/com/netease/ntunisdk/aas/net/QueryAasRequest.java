/*
 * Builds a signed GET query for the client_query_aas path and parses its JSON reply into a
 * QueryResult. The constructor puts the login and user identifiers into the URL query string
 * before passing it to SignedRequest. createHeaders adds the signature from createSignature and a
 * User-agent built from the device model and SDK level. Parsing never throws: a bad body yields a
 * QueryResult whose fields stay at their defaults.
 */
package com.netease.ntunisdk.aas.net;

import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.antiaddiction.Helper;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class QueryAasRequest extends SignedRequest {
	public QueryAasRequest(String appId, String secretKey, String clientLoginSn, String sdkUid, String loginChannel, String platform, String username) {
		super(appId, secretKey, buildUrl("/client_query_aas", clientLoginSn, sdkUid, loginChannel, platform, username));
	}

	private static QueryResult parseQueryResult(UrlResponse urlResponse) {
		QueryResult  queryResult = new QueryResult();
		try {
			// The body bytes are decoded with the platform default charset; optInt gives 0 for any
			// missing or non-numeric key.
			JSONObject jSONObject = new JSONObject(new String(urlResponse.content));
			queryResult.aasGuide = jSONObject.optInt("aas_guide");
			queryResult.ageRange = jSONObject.optInt("age_range");
			queryResult.eventCode = jSONObject.optInt("code");
			queryResult.eventStatus = jSONObject.optInt("subcode");
		} catch (Exception e) {
			AasLogger.logException(e);
		}

		return queryResult;
	}
	/**
	 * client_login_sn and username are added only when non-empty, while sdkuid, login_channel and
	 * platform are always sent; if building the query throws, the bare path without parameters is
	 * returned.
	 */
	private static String buildUrl(String path, String clientLoginSn, String sdkUid, String loginChannel, String platform, String username) {
		try {
			ArrayList     arrayList = new ArrayList();
			if (!TextUtils.isEmpty(clientLoginSn)) {
				arrayList.add(new KeyValuePair("client_login_sn", clientLoginSn));
			}

			arrayList.add(new KeyValuePair("sdkuid", sdkUid));
			arrayList.add(new KeyValuePair("login_channel", loginChannel));
			arrayList.add(new KeyValuePair("platform", platform));
			if (!TextUtils.isEmpty(username)) {
				arrayList.add(new KeyValuePair("username", username));
			}
			return path + "?" + Helper.toQueryString(arrayList);
		} catch (Exception e) {
			AasLogger.logException(e);
			return path;
		}
	}

	@Override
	public final HashMap createHeaders() {
		HashMap  hashMap = new HashMap();
		hashMap.put("Content-type", "application/x-www-form-urlencoded");
		hashMap.put("Accept", "application/json");
		hashMap.put("X-Client-Sign", createSignature());
		try {
			String str = Build.MODEL;
			CharSequence charSequence = String.valueOf(Build.VERSION.SDK_INT);
			// Models longer than 50 characters are passed through Helper.truncate; the assembled
			// value starts with a space.
			if (str.length() > 50) {
				str = Helper.truncate(str, 0, 50);
			}
			str = " " + "Anti-Addiction" + "/" + "1.0.0" + " " + "(" + str + ";" + charSequence + ")";

			hashMap.put("User-agent", str);
			return hashMap;
		} catch (Exception e) {
			// Used when reading the model or SDK level throws, for example when Build.MODEL is
			// null.
			hashMap.put("User-agent", "Anti-Addiction/a1.0.0");
		}

		return hashMap;
	}

	@Override
	public final UrlMethod getMethod() {
		return UrlMethod.GET;
	}

	@Override
	public final Object parseResponse(UrlResponse response) {
		return parseQueryResult(response);
	}
}
