/*
 * Performs one blocking HTTP exchange per request with HttpURLConnection. fetch checks a
 * UrlRequest, hands its method, url, headers, body bytes and timeouts to connect, then logs the
 * request, status, body and elapsed milliseconds. connect writes a body only when bytes exist,
 * reads the success or the error stream into a UrlResponse, and copies the response headers. It
 * converts any exception into a UrlException carrying a numeric code, and its finally block
 * releases the stream and connection on every path.
 */
package com.netease.ntunisdk.core.network;

import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class UrlClient {

    /**
     * Returns a filled UrlResponse or throws UrlException. Both timeouts are in milliseconds as
     * HttpURLConnection expects.
     */
    protected UrlResponse connect(UrlMethod method, String url, HashMap<String, String> headers, byte[] bytes, int cntTimeout, int sktTimeout) throws UrlException {
        UrlResponse response = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL connUrl = new URL(url);
            conn = (HttpURLConnection) connUrl.openConnection();
            // Accept-Charset is set before the caller headers. addRequestProperty appends rather
            // than replaces, so a caller-supplied Accept-Charset becomes an extra value.
            conn.setRequestProperty(NetConst.HEADER_ACCEPT_CHARSET, NetConst.DEFAULT_PARAMS_ENCODING);
            conn.setConnectTimeout(cntTimeout);
            conn.setReadTimeout(sktTimeout);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setRequestMethod(method.value);

            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    conn.addRequestProperty(key, headers.get(key));
                }
            }
            // Output is enabled only for a non-null body. UrlRequest turns an empty body into
            // null, so an empty body sends no payload.
            if (bytes != null) {
                conn.setDoOutput(true);
                DataOutputStream dos = null;
                dos = new DataOutputStream(conn.getOutputStream());
                dos.write(bytes);
                dos.close();
            }


            response = new UrlResponse();

            response.code = conn.getResponseCode();
            // getResponseCode gives -1 when the reply is not valid HTTP. Throwing IOException
            // routes that case to code 3 in throwUrlException.
            if (response.code == -1) {
                throw new IOException(
                        "Could not retrieve response code from HttpUrlConnection.");
            }

            // error responses carry their body on the error stream
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                is = conn.getErrorStream();
            }

            // content stays null when neither stream is available.
            if (is != null)
                response.content = Utils.readStream(is);
            // getHeaderField returns only the last value of a repeated header, so the map keeps
            // one value per name.
            response.headers = new HashMap<String, String>();
            Iterator<String> it = conn.getHeaderFields().keySet().iterator();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                response.headers.put(key, conn.getHeaderField(key));
            }
            return response;
        } catch (Exception e) {
            // Translates every caught exception, including the IOException raised above, into a
            // UrlException. The finally block then closes resources before that exception
            // propagates.
            UrlException.throwUrlException(e);
        } finally {
            // Close failures are swallowed so they cannot replace the response or the UrlException
            // already on its way out.
            if (is != null)
                try {
                    is.close();
                } catch (Exception e) {
                }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Needed only for the compiler: throwUrlException always throws, so this line is never
        // reached at run time.
        return response;
    }

    public UrlResponse fetch(UrlRequest req) throws UrlException {
        // Rejects a null request, an empty url or a null method before any network work, using
        // code 4 so getMsg prefixes "Client protocol error: ".
        if (req == null || TextUtils.isEmpty(req.url) || req.method == null) {
            // 4: client protocol error
            throw new UrlException(4, "the host is null!!!");
        }
        long start = System.currentTimeMillis();
        UrlResponse response = connect(req.method, req.url, req.headers, req.bodyBytes, req.connectTimeout, req.readTimeout);
        // Logs only after connect returns, so failed requests are not logged here. The cost is
        // wall-clock milliseconds measured from just before connect.
        LoggingCore.detail(req.toString() + " \n " + response.code + " : " + new String(response.content) + "\n" + "cost:" + (System.currentTimeMillis() - start));
        return response;
    }
}
