/*
 * Unchecked exception carrying a numeric error code and a message, thrown by Request.fetch when
 * the call fails.
 */
package com.netease.ntunisdk.core.model;

/**
 * Unchecked failure of {@link Request#fetch()}: code is the network error code.
 */
public class ApiCallException extends RuntimeException {
    public final int code;

    public ApiCallException(int code, String message) {
        super(message);
        this.code = code;
    }
}
