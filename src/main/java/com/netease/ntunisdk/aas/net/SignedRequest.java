/*
 * Base request that joins a base URL and a path, marks responses as JSON, and signs requests. The
 * signature is an HMAC-SHA256 over the HTTP method value followed by the URL path and query
 * without the host, keyed with the API key from the AntiAddiction singleton. Subclasses override
 * getMethod, createHeaders and parseResponse. Query parameters go inside the path, because
 * createData is final and returns null and createQueries returns null here.
 */
package com.netease.ntunisdk.aas.net;

import android.text.TextUtils;

import com.netease.ntunisdk.antiaddiction.AntiAddiction;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.model.Request;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 需要添加签名的请求
 * 比如{@link com.netease.ntunisdk.aas.net.ConfigRequest}
 */
public class SignedRequest extends Request {

    /**
     * Stored without one trailing slash, so that getUrl can simply add a path that begins with
     * "/".
     */
    private String baseUrl;
    private String gameId;
    private String path;

    /**
     * @param baseUrl base url
     * @param gameId  The game id
     * @param path    The request path
     */
    public SignedRequest(String baseUrl, String gameId, String path) {
        // Removes exactly one slash: a base ending in "/" loses it, while one ending in "//" keeps
        // a single "/".
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.path = path;
    }

    /**
     * HMACSHA-256
     *
     * @param input 签名内容
     * @param key   密钥
     * @return sign
     */
    public static String hmacSHA256Hex(byte[] input, byte[] key) {
        try {
            // The key is the API key bytes and the input is the signed content, both UTF-8 encoded
            // by the callers.
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte[] sign = mac.doFinal(input);
            byte[] hexDigits = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102};
            // Each MAC byte becomes two characters, so a 32-byte HMAC-SHA256 result gives a
            // 64-character string.
            byte[] ret = new byte[sign.length << 1];
            for (int i = 0, j = 0; i < sign.length; ++i) {
                // & 255 removes sign extension before the shift. For example, byte -1 becomes 255,
                // giving table index 15 for both the high and the low 4 bits.
                ret[j++] = hexDigits[(sign[i] & 255) >>> 4];
                ret[j++] = hexDigits[sign[i] & 15];
            }
            return new String(ret);
        } catch (Exception e) {
            // Any failure is rethrown unchecked. The createSignature methods catch it and return
            // null.
            throw new RuntimeException(e);
        }
    }

    /**
     * 添加签名
     */
    protected String createSignature() {
        try {
            StringBuilder signContentBuilder = new StringBuilder();
            signContentBuilder.append(getMethod().getValue());
            String url = getUrl();
            URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();
            try {
                // 签名的路径不带host
                int hostIndex = url.indexOf(host) + host.length();
                String urlWithQueryString = url.substring(hostIndex);
                int qMarkIndex = urlWithQueryString.indexOf("/");
                // Same path extraction as in GameEventRequest: a port before the first "/" is
                // dropped, and with no "/" the path is left out of the signed content.
                signContentBuilder.append(qMarkIndex != 0 ? urlWithQueryString.substring(qMarkIndex) : urlWithQueryString);
            } catch (Exception e) {
                //ADO NOTHING
            }
            AasLogger.log("X-Client-Sign:" + signContentBuilder.toString());
            // No body is included here, so GET requests are signed over the method and the path
            // with its query only.
            return hmacSHA256Hex(signContentBuilder.toString().getBytes("utf-8"), AntiAddiction.getInstance().getApiKey().getBytes("utf-8"));
        } catch (MalformedURLException e) {
            AasLogger.logException(e);
        } catch (Throwable e) {
            AasLogger.logException(e);
        }
        return null;
    }

    /**
     * 获取数据
     */
    @Override
    public final ArrayList createData() {
        // Always null: parameters go in the path instead.
        return null;
    }

    /**
     * 创建请求头
     */
    @Override
    public HashMap createHeaders() {
        return null;
    }

    /**
     * 供子类创建query
     */
    @Override
    public ArrayList createQueries() {
        // No separate queries are given, because subclasses build the query into the path they
        // pass to the constructor.
        return null;
    }

    /**
     * 获取请求值，比如 POST、GET
     */
    @Override
    public UrlMethod getMethod() {
        return UrlMethod.GET;
    }

    /**
     * 获取URL
     * <p>e.g: http://example.com/gateway/v1.0/test</p>
     */
    @Override
    public String getUrl() {
        // Used both to send the request and to build the signature, so an override changes what
        // gets signed.
        return baseUrl + path;
    }

    /**
     * 是否需要解析成JSON
     */
    @Override
    public final boolean isJSON() {
        return true;
    }

    /**
     * 由子类解析返回数据
     */
    @Override
    public Object parseResponse(UrlResponse response) {
        // Subclasses override this; the base version returns null for any response.
        return null;
    }

    /**
     * 请求前无需预处理
     */
    @Override
    public void prepareFetch() {
    }
}
