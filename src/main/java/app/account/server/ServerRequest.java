/*
 * Sends form-style requests to the account servers over HttpURLConnection and wraps the answer as
 * an Apache HttpResponse for the parsers. send checks for a live network, then hands off to
 * sendRequest. sendRequest builds the URL or body from name-value pairs, copies the status,
 * headers and whole body into memory, and disconnects. The parse methods then read that response.
 */
package app.account.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

import app.game.sdk.http.ApiClient;

/**
 * Calls to the account servers. The answer, error statuses included, comes back as an
 * HttpResponse that the parsers read; a call that gets no answer throws AccountException.
 */
public class ServerRequest {

    public enum HttpMethod {
        GET, POST
    }

    /**
     * Used as both the connect and the read timeout.
     */
    public static final int TIMEOUT_MS = 15000;

    /**
     * Joins name, value, name, value... into a URL query: "a=1&b=2".
     */
    public static String buildQuery(String[] keyValues) {
        StringBuilder builder = new StringBuilder();
        try {
            // Pairs are read two at a time, and a trailing odd name is skipped: {"a","1","b"}
            // gives "a=1".
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=');
                // A null value still writes its name: {"a", null} gives "a=".
                if (keyValues[i + 1] != null) {
                    builder.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * Sends params (name, value pairs) to baseUrl + path: in the query of a GET, as the form body
     * of a POST. The path may carry a query of its own.
     */
    public static HttpResponse send(Context context, HttpMethod method, String baseUrl, String path,
            String[] params, Map headers) throws AccountException {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        // With no active connected network the call fails before any connection is opened.
        if (network == null || !network.isConnected()) {
            throw new AccountException("no network");
        }
        return sendRequest(method, baseUrl, path, params, headers);
    }

    /**
     * The same call as send, without the network check.
     */
    public static HttpResponse sendRequest(HttpMethod method, String baseUrl, String path, String[] params,
            Map headers) throws AccountException {
        // Null params give an empty query, so a POST then sends an empty body.
        String query = params != null ? buildQuery(params) : "";
        String target = baseUrl + path;
        if (method == HttpMethod.GET && query.length() > 0) {
            target += (target.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new TrustingSocketFactory().sslContext.getSocketFactory());
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            if (headers != null) {
                for (Object key : headers.keySet()) {
                    // The raw Map's keys and values go through String.valueOf, so a null value is
                    // sent as "null".
                    connection.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
                }
            }
            // A POST carries the encoded query as its body, and the URL stays without it.
            if (method == HttpMethod.POST) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Sends the request and blocks until the status arrives or a timeout fires.
            int status = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status,
                    connection.getResponseMessage()));
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line shows up under a null key in getHeaderFields and is skipped.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.addHeader(header.getKey(), value);
                    }
                }
            }
            // Bodies of 400 and up come from the error stream, so error answers still reach the
            // parsers; a null stream becomes an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayEntity entity = new ByteArrayEntity(in != null ? ApiClient.readBytes(in) : new byte[0]);
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
            return response;
        } catch (Exception e) {
            // Any failure, including a malformed URL or a timeout, becomes an AccountException,
            // which callers read as "no answer".
            throw new AccountException(e);
        } finally {
            if (connection != null) {
                // The body has already been read into memory, so the returned response stays
                // usable after the disconnect.
                connection.disconnect();
            }
        }
    }

    public static int parseStatusCode(HttpResponse response) {
        return response.getStatusLine().getStatusCode();
    }

    /**
     * The answer's body as text; null when it can't be read.
     */
    public static String parseBody(HttpResponse response) {
        try {
            // Reads the buffered entity as UTF-8 text.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The error code of the answer ("USS-0140"), or its HTTP status ("200") when it names none.
     */
    public static String parseVerifyCode(HttpResponse response) {
        String code = TicketParser.parseCodeResponse(response);
        // A null or empty code falls back to the status as text, such as "200".
        return TextUtils.isEmpty(code) ? Integer.toString(parseStatusCode(response)) : code;
    }
}
