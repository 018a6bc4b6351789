/*
 * Plain data holder with public fields, which stay null or 0 until they are set.
 */
package com.netease.ntunisdk.core.network;

import java.util.HashMap;

/**
 * Reply of one request: the HTTP status, the raw body (null when there was none) and one value per
 * header name.
 */
public class UrlResponse {
    public int code;
    public byte[] content;
    public HashMap<String, String> headers;
}
