/*
 * Builds a signed GET request that fetches the anti-addiction configuration, with game id,
 * channels, platform and SDK version sent in the query string. The headers carry a signature over
 * the method and the path plus query, and a User-agent made from the device model and API level.
 * The JSON reply becomes an AasConfig, and its switches and texts are also pushed into the shared
 * AntiAddiction config. That push only happens when every expected JSON object is present.
 */
package com.netease.ntunisdk.aas.net;

import android.os.Build;

import com.netease.ntunisdk.antiaddiction.AntiAddiction;
import com.netease.ntunisdk.antiaddiction.Helper;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取防沉迷配置的请求
 */
public final class ConfigRequest extends SignedRequest {

    /**
     * The query string is built by a static helper because super must be the first call. The
     * stored path already holds the query, so the signature covers the query parameters too.
     */
    public ConfigRequest(String host, String gameId, String loginChannel, String appChannel, String sdkVersion, String platform) {
        super(host, gameId, buildConfigUrl("/get_sdk_aas_config", gameId, loginChannel, appChannel, sdkVersion, platform));
    }

    /**
     * 网络请求头
     */
    @Override
    public final HashMap createHeaders() {
        HashMap headers = new HashMap();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");
        // The signature comes from getUrl, whose path here includes the query string, so it must
        // match the URL that is actually requested.
        headers.put("X-Client-Sign", createSignature());
        try {
            String model = Build.MODEL;
            String ua = " " + "Anti-Addiction" + "/" + "1.0.0" + " ";
            // The User-agent keeps its leading space. A model name longer than 50 characters is
            // cut to its first 50, so a 60-character model gives 50 characters between "(" and
            // ";".
            ua += "(" + (model.length() > 50 ? Helper.truncate(model, 0, 50) : model) + ";" + Build.VERSION.SDK_INT + ")";
            headers.put("User-agent", ua);
        } catch (Exception e) {
            // Reached when reading the device fields or truncating throws, for example when
            // Build.MODEL is null.
            headers.put("User-agent", "Anti-Addiction/a1.0.0");
        }
        return headers;
    }

    /**
     * 对返回数据做解析处理
     *
     * @param source 返回数据
     */
    @Override
    public final Object parseResponse(UrlResponse source) {
        return parseConfig(source);
    }

    /**
     * 请求方式：get方式
     */
    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.GET;
    }

    /**
     * 拼接带查询参数的URL
     *
     * @param path         请求路径
     * @param gameId       游戏id
     * @param loginChannel 登录渠道
     * @param appChannel   应用渠道
     * @param sdkVersion   SDK版本
     * @param platform     平台
     */
    private static String buildConfigUrl(String path, String gameId, String loginChannel, String appChannel, String sdkVersion, String platform) {
        try {
            ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
            params.add(new KeyValuePair("gameid", gameId));
            params.add(new KeyValuePair("login_channel", loginChannel));
            params.add(new KeyValuePair("app_channel", appChannel));
            params.add(new KeyValuePair("platform", platform));
            params.add(new KeyValuePair("sdk_version", sdkVersion));
            // The parameters keep this order in the query. If building the query throws, only the
            // bare path is requested, and the signature then covers that bare path.
            return path + "?" + Helper.toQueryString(params);
        } catch (Exception e) {
            AasLogger.logException(e);
            return path;
        }
    }

    /**
     * 解析返回的数据
     */
    private static AasConfig parseConfig(UrlResponse response) {
        AasConfig config = new AasConfig();
        try {
            String resp = new String(response.content);
            JSONObject root = new JSONObject(resp);
            // code and subcode go into the fields inherited from GameEventStore.
            config.eventCode = root.optInt("code");
            config.eventStatus = root.optInt("subcode");
            // getJSONObject throws if "config" is missing. optJSONObject returns null instead, so
            // a missing "aas_switch" or "aas" fails with an exception a few lines later, which the
            // catch below handles.
            JSONObject configObj = root.getJSONObject("config");
            JSONObject switchObj = configObj.optJSONObject("aas_switch");
            int countdown = switchObj.optInt("show_countdown");
            int detail = switchObj.optInt("show_detail");

            JSONObject aasObj = configObj.optJSONObject("aas");
            String rulesDetail = aasObj.optString("rules_detail");
            String realnameRuleHeader = aasObj.optString("invalid_realname_rule_header");

            // Only the value 2 enables a switch. For example, show_countdown of 1, or missing
            // (optInt gives 0), leaves countdownEnabled false.
            config.countdownEnabled = 2 == countdown;
            config.detailEnabled = 2 == detail;
            config.rulesDetail = rulesDetail;
            config.realnameRuleHeader = realnameRuleHeader;

            // 保存到AntiAddiction中
            AntiAddiction.getInstance().getConfig().setAasMode(config.countdownEnabled,
                    config.detailEnabled,
                    config.realnameRuleHeader,
                    config.rulesDetail);
        } catch (Exception e) {
            // On any failure the partly filled config is still returned, and setAasMode is
            // skipped, so the shared config keeps its previous values.
            AasLogger.logException(e);
        }
        return config;
    }
}
