/*
 * Two HTTP methods, each holding its request-method string, which getValue returns for the
 * connection.
 */
package com.netease.ntunisdk.core.network;

/**
 * HTTP request method; value is the name HttpURLConnection takes.
 */
public enum UrlMethod {
    GET("GET"),
    POST("POST");

    final String value;

    UrlMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
