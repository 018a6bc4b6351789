/*
 * Carries a numeric network error code with a message and rebuilds readable text from them.
 * throwUrlException and throwUrlError classify a caught throwable into a code and throw; getMsg
 * maps the code back to a prefix. The superclass message holds only "Error Code: N", so getMessage
 * omits the cause text while getMsg includes it.
 */
package com.netease.ntunisdk.core.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.ProtocolException;

import javax.net.ssl.SSLException;

public final class UrlException extends Exception {
    private final int code;
    private final String message;

    public UrlException(int code, String message) {
        super("Error Code: " + String.valueOf(code));
        this.code = code;
        this.message = message;
    }

    /**
     * IllegalAccessError gets code 3, the same as an IOException. Every other Error gets 12, which
     * getMsg reports as unknown.
     */
    public static void throwUrlError(Error e) throws UrlException {
        if (e instanceof IllegalAccessError) {
            throw new UrlException(3, e.getMessage());
        } else {
            throw new UrlException(12, e.getMessage());
        }
    }

    /**
     * Maps the exception to an error code and always throws.
     */
    public static void throwUrlException(Exception e) throws UrlException {
        UrlException ex = null;
        // The checks run top to bottom, so subclass tests must stay above their superclasses.
        // SSLException, ConnectException, UnsupportedEncodingException and ProtocolException all
        // extend IOException and would otherwise all become 3.
        if (e instanceof SSLException) {
            boolean isCert = Utils.isCertificateAvailable();
            // Code 6 when Utils.isCertificateAvailable returns true, 8 otherwise. getMsg prints
            // the same prefix for both.
            ex = new UrlException(isCert ? 6 : 8, e.getMessage());
        } else if (e instanceof ConnectException) {
            ex = new UrlException(2, e.getMessage());
        } else if (e instanceof UnsupportedEncodingException) {
            ex = new UrlException(1, e.getMessage());
        } else if (e instanceof ProtocolException) {
            ex = new UrlException(4, e.getMessage());
        } else if (e instanceof IOException) {
            ex = new UrlException(3, e.getMessage());
        } else if (e instanceof NullPointerException) {
            ex = new UrlException(9, e.getMessage());
        } else if (e instanceof IllegalStateException) {
            // IllegalStateException shares code 2 with ConnectException, so getMsg reports it as
            // "Server error: ".
            ex = new UrlException(2, e.getMessage());
        } else {
            ex = new UrlException(12, e.getMessage());
        }
        throw ex;
    }

    /**
     * Returns the errorCode.
     */
    public final int getCode() {
        return this.code;
    }

    /**
     * Appends the stored message to a prefix chosen by code; a null message appends "null". Codes
     * without a case, such as 7 or 12, fall to "Unknown error: ". Example: code 4 with message "x"
     * gives "Client protocol error: x".
     */
    public final String getMsg() {
        StringBuilder builder = null;
        switch (this.code) {
            case 2:
                builder = new StringBuilder("Server error: ");
                break;
            case 3:
                builder = new StringBuilder("Server read error: ");
                break;
            case 5:
                builder = new StringBuilder("Request method not allowed: ");
                break;
            case 1:
                builder = new StringBuilder("Unsupported parameter encoding: ");
                break;
            case 4:
                builder = new StringBuilder("Client protocol error: ");
                break;
            case 9:
                // This prefix has no trailing colon or space, so the message follows directly
                // after it.
                builder = new StringBuilder("Illegal paramters");
                break;
            case 6:
            case 8:
                builder = new StringBuilder("No peer certificate: ");
                break;
            default:
                builder = new StringBuilder("Unknown error: ");
                break;
        }
        return builder.append(message).toString();
    }
}
