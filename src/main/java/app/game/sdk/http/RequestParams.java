/*
 * Wraps a TreeMap, so entries iterate in key order; a repeated key keeps the last value.
 */
package app.game.sdk.http;

import java.util.TreeMap;

/**
 * A request's parameters, kept sorted by name (the order the signatures are built in).
 */
public class RequestParams {

    /**
     * Exposed directly; ApiClient reads it and merges into it.
     */
    public final TreeMap<String, String> params = new TreeMap<String, String>();

    public RequestParams put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String get(String key) {
        return params.get(key);
    }
}
