/*
 * Network helpers. encodeQs builds a form or query string from KeyValuePair lists, readStream
 * drains an InputStream into a byte array, and isCertificateAvailable inspects the default trust
 * store. The one-argument encodeQs uses the library's default parameter encoding and returns null
 * for an unsupported encoding.
 */
package com.netease.ntunisdk.core.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Utils {

    /**
     * Form-encodes the pairs as name=value joined by &; a null value is sent empty. A null or empty
     * list gives null, so no body or query is added.
     */
    public static String encodeQs(ArrayList<KeyValuePair> pairs, String encoding) throws UnsupportedEncodingException {
        if (pairs == null || pairs.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (KeyValuePair pair : pairs) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Example: pairs a=1 and b=null with UTF-8 give "a=1&b="; URLEncoder turns spaces into
            // +.
            builder.append(URLEncoder.encode(pair.getName(), encoding)).append('=')
                    .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), encoding));
        }
        return builder.toString();
    }

    public static String encodeQs(ArrayList<KeyValuePair> pairs) {
        try {
            // An unsupported encoding gives null, the same result as an empty list.
            return encodeQs(pairs, NetConst.DEFAULT_PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until read returns -1. The stream is not closed here, so the
        // caller closes it.
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * True when the device's default trust store holds at least one trusted certificate.
     */
    public static boolean isCertificateAvailable() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the platform's default trust anchors.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager && ((X509TrustManager) manager).getAcceptedIssuers().length > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
