/*
 * Shared network defaults: mutable 15000 ms connect and read timeouts, plus the Accept-Charset
 * header name and UTF-8.
 */
package com.netease.ntunisdk.core.network;

public class NetConst {

    public static int NETWORK_CONNECTION_TIMEOUT = 15000;
    public static int NETWORK_SOCKET_TIMEOUT = 15000;

    protected static final String HEADER_ACCEPT_CHARSET = "Accept-Charset";
    protected static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
}
