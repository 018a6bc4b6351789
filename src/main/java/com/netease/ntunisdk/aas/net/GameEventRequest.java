/*
 * Base for game-event requests sent to a fixed path. It serialises the held GameEvent into a JSON
 * body. The X-Client-Sign header is an HMAC over the method, the URL path and that JSON, keyed
 * with the API key from the AntiAddiction singleton. The JSON reply is parsed into an
 * EventResponse, and its "rm" string is reduced to a small status code by parseRmCode. Subclasses
 * only choose the path and the HTTP method.
 */
package com.netease.ntunisdk.aas.net;

import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.antiaddiction.AntiAddiction;
import com.netease.ntunisdk.antiaddiction.EventType;
import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.antiaddiction.Helper;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏事件：需要组装JSONData的请求
 * 比如{@link com.netease.ntunisdk.aas.net.ClientEnterRequest}
 * 比如{@link com.netease.ntunisdk.aas.net.CheckEnterRequest}
 */
public abstract class GameEventRequest extends SignedRequest {
    /**
     * Read twice: by createJSONData, for the body and the signature, and by parseEnterResult, to
     * check the event type on a parse failure.
     */
    protected GameEvent gameEvent;


    /**
     * @param baseUrl   base url
     * @param gameId    The game id
     * @param path      The request path
     * @param gameEvent 游戏事件
     */
    public GameEventRequest(String baseUrl, String gameId, String path, GameEvent gameEvent) {
        super(baseUrl, gameId, path);
        this.gameEvent = gameEvent;
    }


    /**
     * 创建JSON格式的数据
     */
    @Override
    public JSONObject createJSONData() {
        JSONObject data = new JSONObject();
        try {
            data.put("platform", gameEvent.platform);
            data.put("udid", gameEvent.udid);
            data.put("aid", gameEvent.aid);
            data.put("sdkuid", gameEvent.sdkUid);
            data.put("login_channel", gameEvent.loginChannel);
            data.put("hostid", gameEvent.hostId);
            // A null or empty role id is sent as the string "0" rather than left out.
            data.put("roleid", TextUtils.isEmpty(gameEvent.roleId) ? "0" : gameEvent.roleId);
            data.put("client_login_sn", gameEvent.loginSN);
            data.put("role_enter_sn", gameEvent.roleEnterSN);
        } catch (JSONException e) {
            // On a JSONException the object is returned with only the fields put so far.
            AasLogger.logException(e);
        }
        return data;
    }

    /**
     * 获取HTTP请求头
     */
    @Override
    public HashMap createHeaders() {
        HashMap headers = new HashMap();
        headers.put("Content-type", "application/json");
        headers.put("Accept", "application/json");
        // createSignature calls createJSONData again, so the signed JSON is rebuilt from
        // gameEvent's current field values.
        headers.put("X-Client-Sign", createSignature());
        try {
            String model = Build.MODEL;
            String ua = " " + "Anti-Addiction" + "/" + "1.0.0" + " ";
            ua += "(" + (model.length() > 50 ? Helper.truncate(model, 0, 50) : model) + ";" + Build.VERSION.SDK_INT + ")";
            headers.put("User-agent", ua);
        } catch (Exception e) {
            headers.put("User-agent", "Anti-Addiction/a1.0.0");
        }
        return headers;
    }

    /**
     * 把 rm 字符串转换为结果码。
     * 以 "0" 开头返回 0；以 "1" 开头时按第二位：0 返回 0，1~3 或 9 返回 1，4 返回 2；
     * "20" 开头返回 4；其它情况返回 3。
     *
     * @param rm rm
     * @return 结果码
     */
    private static int parseRmCode(String rm) {
        String value;
        // A null or empty rm falls through to the final return 3.
        if (!TextUtils.isEmpty(rm)) {
            value = rm.substring(0, 1);
            if ("0".equals(value)) {
                return 0;
            }
            if ("1".equals(value)) {
                int type = -1;
                try {
                    String code = rm.substring(1, 2);
                    // A single-character "1" makes substring throw, so type stays -1 and the
                    // result is 3. "1a" fails parsing the same way, and "15" to "18" also end at
                    // return 3.
                    type = Integer.valueOf(code);
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    AasLogger.logException(e);
                } catch (Exception e) {
                    AasLogger.logException(e);
                }
                if (0 == type) {
                    return 0;
                }
                if (0 < type && type <= 3) {
                    return 1;
                }
                if (9 == type) {
                    return 1;
                }
                if (4 == type) {
                    return 2;
                }
                return 3;
            }
            if ("2".equals(value)) {
                String type = "";
                try {
                    // For "2" alone, substring throws and type stays "", so the result is 3. "21"
                    // also gives 3.
                    type = rm.substring(1, 2);
                } catch (Exception e) {
                    AasLogger.logException(e);
                }
                if ("0".equals(type)) {
                    return 4;
                }
            }
        }
        return 3;
    }

    /**
     * Called by the Request framework with the raw reply; it returns an EventResponse.
     */
    @Override
    public Object parseResponse(UrlResponse response) {
        return parseEnterResult(response);
    }

    /**
     * 解析进入请求的返回数据
     */
    private EventResponse parseEnterResult(UrlResponse result) {
        EventResponse response = new EventResponse();
        try {
            String content = new String(result.content);
            JSONObject clientEnterResult = new JSONObject(content);
            // The opt* getters give 0 or "" for missing keys, so only content that is not a valid
            // JSON object reaches the catch.
            response.serverNow = clientEnterResult.optInt("server_now");
            response.eventCode = clientEnterResult.optInt("code");
            response.eventStatus = clientEnterResult.optInt("subcode");
            response.status = clientEnterResult.optString("status");
            response.roleEnterSN = clientEnterResult.optString("role_enter_sn");
            response.onlineTimeLimit = clientEnterResult.optInt("online_time_limit");
            response.onlineTimeSum = clientEnterResult.optInt("online_time_sum");
            response.onlineTimeLeft = clientEnterResult.optInt("online_time_left");
            response.onlineMsg = clientEnterResult.optString("online_msg");
            response.msgTip = clientEnterResult.optString("msg_tip");
            response.message = clientEnterResult.optString("msg");
            response.warning = clientEnterResult.optString("warning");
            response.curfewStartTime = clientEnterResult.optString("curfew_start_time");
            response.curfewEndTime = clientEnterResult.optString("curfew_end_time");
            response.dateType = clientEnterResult.optInt("date_type");
            response.nextTimingTime = clientEnterResult.optInt("next_timing_time");
            // One rm code is copied into all three fields. For example, rm "14" sets
            // realNameStatus, realnameType and messageType to 2.
            response.realNameStatus = response.realnameType = response.messageType = this.parseRmCode(clientEnterResult.optString("rm"));
        } catch (JSONException e) {
            AasLogger.logException(e);
            // Only CHECK_ENTER responses with unparseable JSON force the status to 3. Other event
            // types keep whatever value EventResponse starts with.
            if (EventType.CHECK_ENTER == gameEvent.type) {
                response.realNameStatus = response.realnameType = response.messageType = 3;
            }
        }
        return response;
    }

    /**
     * Same scheme as SignedRequest.createSignature, but the JSON body is appended after the path.
     * A change to createJSONData therefore changes the signature.
     */
    @Override
    protected final String createSignature() {
        try {
            StringBuffer signContentBuilder = new StringBuffer();
            signContentBuilder.append(getMethod().getValue());
            String url = getUrl();
            URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();
            try {
                // 签名的路径不带host
                int hostIndex = url.indexOf(host) + host.length();
                String urlWithQueryString = url.substring(hostIndex);
                // This is the index of the first "/". With a port, the remainder
                // ":8080/check_enter" gives 5, so only "/check_enter" is signed.
                int qMarkIndex = urlWithQueryString.indexOf("/");
                // If the remainder already starts with "/" the index is 0 and it is kept whole. If
                // it has no "/", substring(-1) throws, and the path is left out of the signed
                // content.
                signContentBuilder.append(qMarkIndex != 0 ? urlWithQueryString.substring(qMarkIndex) : urlWithQueryString);
            } catch (Exception e) {
                //ADO NOTHING
            }
            String dataJson = createJSONData().toString();
            signContentBuilder.append(dataJson);
            AasLogger.log("X-Client-Sign:" + signContentBuilder.toString());
            // If getApiKey returns null, or anything else throws, the error is logged and null is
            // returned, so the header value is null.
            return hmacSHA256Hex(signContentBuilder.toString().getBytes("utf-8"), AntiAddiction.getInstance().getApiKey().getBytes("utf-8"));
        } catch (MalformedURLException e) {
            AasLogger.logException(e);
        } catch (Throwable e) {
            AasLogger.logException(e);
        }
        return null;
    }
}
