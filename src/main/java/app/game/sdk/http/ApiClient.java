/*
 * Builds and sends one HTTP request with HttpURLConnection. The factories fix the method and URL,
 * and the chained setters fill params, headers, json and secure. execute runs call on
 * BackgroundExecutor, then posts the response to onSuccess or onError on the main thread. call
 * encodes the params, adds cookies from the shared session and writes any body. It then reads the
 * answer as UTF-8 text, stores new cookies and lets the callback parse a 2xx body.
 */
package app.game.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.game.utility.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's HTTP client: get(url) or post(url), then params, headers and a body, then execute.
 * The request runs on the background executor and the callback comes on the main thread.
 * Parameters go in the query of a GET, and in the form body of a POST unless a JSON body is set.
 * Cookies that servers set are kept for later calls until clearSession.
 */
public class ApiClient {

    public static final String TAG = "ApiClient";
    /**
     * Used for both connect and read, so each phase may wait up to 15 seconds.
     */
    public static final int TIMEOUT_MS = 15000;
    /**
     * Shared by all instances; the default CookieManager policy keeps only cookies from the server
     * that set them.
     */
    public static final CookieManager session = new CookieManager();

    public final String method;
    public final String url;
    public final RequestParams params = new RequestParams();
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public String json;
    public boolean secure;

    public ApiClient(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static ApiClient get(String url) {
        return new ApiClient("GET", url);
    }

    public static ApiClient post(String url) {
        return new ApiClient("POST", url);
    }

    /**
     * Forgets the cookies of earlier calls.
     */
    public static void clearSession() {
        session.getCookieStore().removeAll();
    }

    public ApiClient param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ApiClient header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Copies the entries in; a key already present takes the new value.
     */
    public ApiClient body(RequestParams body) {
        params.params.putAll(body.params);
        return this;
    }

    public ApiClient json(String body) {
        json = body;
        return this;
    }

    /**
     * Keeps the parameter values out of the log (personal data).
     */
    public ApiClient secure() {
        secure = true;
        return this;
    }

    public <T> void execute(final ResponseCallback<T> callback) {
        // Tied to the main looper, so execute may be called from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.getInstance().execute(TaskPriority.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Blocks the worker thread, and callback.parse runs here too, off the main thread.
                final ApiResponse<T> response = call(callback);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        });
    }

    public <T> ApiResponse<T> call(ResponseCallback<T> callback) {
        String query = encode(params.params);
        // A form body is sent only for POST without json; otherwise the params go in the URL.
        boolean formBody = "POST".equals(method) && json == null;
        String target = url;
        if (!formBody && query.length() > 0) {
            // E.g. url "p?x=1" with params {a=1} becomes "p?x=1&a=1".
            target = url + (url.contains("?") ? "&" : "?") + query;
        }
        // Logs the URL without the appended query; secure leaves out the parameter map.
        LogUtil.d(TAG, method + " " + url + (secure ? "" : " " + params.params));
        HttpURLConnection connection = null;
        ApiResponse<T> response;
        try {
            URI uri = new URI(target);
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            for (Map.Entry<String, List<String>> cookie : session.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
                for (String value : cookie.getValue()) {
                    connection.addRequestProperty(cookie.getKey(), value);
                }
            }
            // These come after the cookies, and setRequestProperty replaces, so a Cookie header
            // given here overrides the session's.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            String body = formBody ? query : json;
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it wins over a Content-Type given through
                // header().
                connection.setRequestProperty("Content-Type", formBody
                        ? "application/x-www-form-urlencoded; charset=utf-8" : "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // Stores this response's Set-Cookie headers, error statuses included.
            session.put(uri, connection.getHeaderFields());
            // getErrorStream may return null; that gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response = new ApiResponse<T>(status, in == null ? "" : new String(readBytes(in), "UTF-8"));
        } catch (Exception e) {
            // A failure to build the URI, connect or read gives status -1 and no body; finally
            // still disconnects before this return.
            response = new ApiResponse<T>(-1, null);
            response.error = e;
            return response;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (response.isSuccess()) {
            try {
                // Parsed only on 2xx; a parse failure sets error, which isSuccess turns into an
                // error result.
                response.result = callback.parse(response.rawBody);
            } catch (Exception e) {
                response.error = e;
            }
        }
        return response;
    }

    /**
     * Keys come in the map's order, which is sorted for RequestParams. E.g. {a="x y", b=null}
     * gives "a=x+y&b=", because URLEncoder writes a space as +.
     */
    public static String encode(Map<String, String> values) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /**
     * Reads 4 KB at a time to the end and closes the stream even when a read fails.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
