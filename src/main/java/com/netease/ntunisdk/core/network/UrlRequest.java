/*
 * Describes one HTTP request for UrlClient.fetch, which reads its package-private fields directly.
 * Both public constructors delegate to a private one that appends query parameters to the url and
 * encodes the body text as UTF-8 bytes. It also copies the NetConst timeouts, read at
 * construction, so later changes to them do not affect an existing request. handleXSign exposes
 * the final url, body and headers map to a handler.
 */
package com.netease.ntunisdk.core.network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UrlRequest {
    String url;
    UrlMethod method;
    HashMap<String, String> headers;
    ArrayList<KeyValuePair> params;
    String body;
    byte[] bodyBytes;
    int connectTimeout;
    int readTimeout;

    private UrlRequest(UrlMethod method, String url, HashMap<String, String> headers, ArrayList<KeyValuePair> params, String body, int connectTimeout, int readTimeout) {
        this.method = method;
        this.headers = headers;
        this.params = params;
        // query parameters are appended to the url
        if (this.params != null && !this.params.isEmpty()) {
            StringBuilder builder = new StringBuilder(url);
            String qs = Utils.encodeQs(params);
            // Uses "&" when the url already has a "?", otherwise "?". Example: "a?x=1" with y=2
            // becomes "a?x=1&y=2", and "a" becomes "a?y=2".
            url = builder.append(url.contains("?") ? "&" : "?").append(qs).toString();
        }
        this.url = url;
        this.body = body;
        try {
            // A null or empty body yields null bytes, so UrlClient sends no payload. An encoding
            // failure also leaves the bytes null.
            bodyBytes = TextUtils.isEmpty(body) ? null : body.getBytes(NetConst.DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            bodyBytes = null;
        }
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }


    public UrlRequest(UrlMethod method, String url, HashMap<String, String> headers, ArrayList<KeyValuePair> params, ArrayList<KeyValuePair> bodies) throws UnsupportedEncodingException {
        // Form-encodes the body pairs with Utils.encodeQs in UTF-8 and uses the default timeouts.
        // The encoding step can throw UnsupportedEncodingException.
        this(method, url, headers, params, Utils.encodeQs(bodies, NetConst.DEFAULT_PARAMS_ENCODING), NetConst.NETWORK_CONNECTION_TIMEOUT, NetConst.NETWORK_SOCKET_TIMEOUT);
    }

    public UrlRequest(UrlMethod method, String url, HashMap<String, String> headers, ArrayList<KeyValuePair> params, JSONObject body) {
        // A null JSONObject means no body; otherwise its toString text becomes the body.
        this(method, url, headers, params, body != null ? body.toString() : null, NetConst.NETWORK_CONNECTION_TIMEOUT, NetConst.NETWORK_SOCKET_TIMEOUT);
    }

    public interface XSignHandler {
        void handleXSign(HashMap<String, String> headers, String url, String body);
    }

    public void handleXSign(XSignHandler handler) {
        if (handler != null) {
            // Passes the live headers map, so entries the handler adds travel with the request
            // only if this runs before fetch. With no headers map the handler receives null.
            handler.handleXSign(headers, url, body);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(method.value)
                .append(" Url:")
                .append(url)
                .append("\nData:")
                .append(bodyBytes != null ? new String(bodyBytes) : null);
        return builder.toString();
    }
}
