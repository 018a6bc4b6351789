/*
 * Builds a signed GET request asking whether real-name verification is required, with udid,
 * sdkuid, login channel and platform in the query string. Its headers follow the same form as
 * ConfigRequest's, and the signature covers the method plus the path and query. The reply is
 * parsed into a RealnameResponse holding code, subcode, the force flag and a message.
 */
package com.netease.ntunisdk.aas.net;

import android.os.Build;

import com.netease.ntunisdk.antiaddiction.Helper;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 查询是否需要实名认证的请求
 */
public final class RealnameRequest extends SignedRequest {

    public RealnameRequest(String host, String gameId, String udid, String sdkUid, String loginChannel, String platform) {
        // gameId is passed to the parent but is not added to this query string.
        super(host, gameId, buildRealnameUrl("/is_need_realname", udid, sdkUid, loginChannel, platform));
    }

    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.GET;
    }

    @Override
    public final Object parseResponse(UrlResponse response) {
        return parseRealnameResult(response);
    }

    @Override
    public final HashMap createHeaders() {
        HashMap headers = new HashMap();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");
        // Signed over "GET" plus the path with its query, with no body, as done by
        // SignedRequest.createSignature.
        headers.put("X-Client-Sign", createSignature());
        try {
            String model = Build.MODEL;
            String ua = " " + "Anti-Addiction" + "/" + "1.0.0" + " ";
            // The same User-agent format as the other requests: a leading space, a version and
            // "(model;API level)", with the model cut to 50 characters.
            ua += "(" + (model.length() > 50 ? Helper.truncate(model, 0, 50) : model) + ";" + Build.VERSION.SDK_INT + ")";
            headers.put("User-agent", ua);
        } catch (Exception e) {
            headers.put("User-agent", "Anti-Addiction/a1.0.0");
            // Unlike the other requests, this one also logs the exception before using the fixed
            // User-agent.
            AasLogger.logException(e);
        }
        return headers;
    }

    private static RealnameResponse parseRealnameResult(UrlResponse response) {
        RealnameResponse result = new RealnameResponse();
        try {
            String resp = new String(response.content);
            JSONObject root = new JSONObject(resp);
            result.eventCode = root.optInt("code");
            result.eventStatus = root.optInt("subcode");
            // optBoolean returns false when "force_realname" is missing.
            result.forceRealname = root.optBoolean("force_realname");
            result.msg = root.optString("msg");
        } catch (Exception e) {
            // On a parse failure the result keeps its defaults, so forceRealname stays false.
            AasLogger.logException(e);
        }
        return result;
    }

    private static String buildRealnameUrl(String path, String udid, String sdkUid, String loginChannel, String platform) {
        try {
            ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
            params.add(new KeyValuePair("udid", udid));
            params.add(new KeyValuePair("sdkuid", sdkUid));
            params.add(new KeyValuePair("login_channel", loginChannel));
            params.add(new KeyValuePair("platform", platform));
            // The four parameters keep this order. If encoding throws, only the bare path is used,
            // and it is also what gets signed.
            return path + "?" + Helper.toQueryString(params);
        } catch (Exception e) {
            AasLogger.logException(e);
            return path;
        }
    }
}
