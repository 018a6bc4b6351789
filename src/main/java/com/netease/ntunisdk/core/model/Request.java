/*
 * Template for one API call. fetch runs prepareFetch, builds a UrlRequest from the subclass's
 * method, url, headers, queries and body, sends it with a new UrlClient, and passes the reply to
 * parseResponse. Checked network and encoding errors leave it as ApiCallException.
 */
package com.netease.ntunisdk.core.model;

import com.netease.ntunisdk.core.network.UrlClient;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * One API call: subclasses give the method, url, headers, queries and body, and parse the reply.
 * A JSON request sends createJSONData as its body, any other request the form fields of createData.
 */
public abstract class Request {

    public abstract ArrayList createData();

    public abstract HashMap createHeaders();

    public abstract ArrayList createQueries();

    public abstract UrlMethod getMethod();

    public abstract String getUrl();

    public abstract boolean isJSON();

    public abstract Object parseResponse(UrlResponse response);

    public abstract void prepareFetch();

    /**
     * The default body is null; JSON subclasses override this.
     */
    public JSONObject createJSONData() {
        return null;
    }

    /**
     * Sends the request on the calling thread and returns what parseResponse makes of the reply.
     * Network failures are thrown as ApiCallException.
     */
    public Object fetch() {
        // prepareFetch runs before any other subclass hook, so a subclass can set up state that
        // createHeaders and the other hooks then read.
        prepareFetch();
        try {
            UrlRequest request = isJSON()
                    ? new UrlRequest(getMethod(), getUrl(), createHeaders(), createQueries(), createJSONData())
                    : new UrlRequest(getMethod(), getUrl(), createHeaders(), createQueries(), createData());
            return parseResponse(new UrlClient().fetch(request));
        } catch (UrlException e) {
            throw new ApiCallException(e.getCode(), e.getMsg());
        } catch (UnsupportedEncodingException e) {
            // Encoding failures carry code 1 and the exception's message.
            throw new ApiCallException(1, e.getMessage());
        }
    }
}
