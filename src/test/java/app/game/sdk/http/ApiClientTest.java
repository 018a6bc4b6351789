/*
 * Tests ApiClient against a local HTTP server whose /echo/ handler answers with a JSON description
 * of the request it got. The call helper runs a request, polls the main looper until onSuccess or
 * onError records an outcome, and returns the response. Tests check the JSON-to-bean mapping, the
 * error paths, where params and bodies end up in GET and POST, and the session cookie.
 */
package app.game.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.payplus.bean.PayTypeBean;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private StandInServer server;
    private String url;
    /**
     * Set by whichever callback fires; call clears it first and waits for it to become non-null.
     */
    private String outcome;
    /**
     * Records whether the last callback ran on the main looper's thread.
     */
    private boolean onMainThread;

    @Before
    public void startServer() throws Exception {
        // answers with what it was sent; ?status=N answers N, path .../login sets a session cookie
        server = new StandInServer().handle("/echo/", this::echo).start();
        url = server.baseUrl() + "echo/";
        // The session cookie lives in ApiClient, not in one request, so it is cleared before each
        // test to keep a login cookie from an earlier test out.
        ApiClient.clearSession();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mapsTheAnswerToTheBeanByItsJsonKeysOnTheMainThread() {
        ApiResponse<PayTypeBean> response = call(ApiClient.get(url).param("name", "微信支付"), PayTypeBean.class);

        assertEquals("success", outcome);
        assertTrue(onMainThread);
        // The echo answers with a "type" key, so payType reaching 45 shows that fields map by
        // their JSON keys rather than by their Java names.
        assertEquals(45, response.getResult().payType);
        assertEquals("微信支付", response.getResult().name);
    }

    @Test
    public void failuresGoToOnError() {
        // A 500 answer goes to onError while still carrying its status code.
        ApiResponse<String> failed = call(ApiClient.get(url).param("status", "500"), String.class);
        assertEquals("error", outcome);
        assertEquals(500, failed.getStatusCode());
        assertTrue(onMainThread);

        // The body "not json" cannot be mapped to PayTypeBean, so a 200 answer still ends in
        // onError.
        call(ApiClient.get(url + "?raw=1"), PayTypeBean.class);
        assertEquals("error", outcome);

        server.stop();
        // With no server listening there is no HTTP status, and the response reports -1.
        assertEquals(-1, call(ApiClient.post(url), String.class).getStatusCode());
        assertEquals("error", outcome);
    }

    @Test
    public void paramsGoInTheQueryOfAGetAndTheBodyOfAPostUnlessItCarriesJson() throws Exception {
        RequestParams params = new RequestParams();
        params.put("b", "2");
        JSONObject get = echoed(ApiClient.get(url).param("a", "1 2").body(params));
        JSONObject form = echoed(ApiClient.post(url).param("a", "1 2").header("X-App", "demo"));
        JSONObject json = echoed(ApiClient.post(url).param("a", "1").json("{\"k\":1}"));

        // On a GET both the param and the RequestParams body go into the query, the space becomes
        // '+', and the request body is empty.
        assertEquals("GET a=1+2&b=2 ", get.getString("method") + " " + get.getString("query") + " " + get.getString("body"));
        // On a plain POST the params move to a form-encoded body, leaving the query empty, and the
        // custom header arrives.
        assertEquals("POST  a=1+2 demo", form.getString("method") + " " + form.getString("query") + " "
                + form.getString("body") + " " + form.getString("app"));
        // When a JSON body is set, the params go in the query and the JSON is sent as the body.
        assertEquals("a=1 {\"k\":1}", json.getString("query") + " " + json.getString("body"));
    }

    @Test
    public void keepsTheSessionCookieUntilCleared() throws Exception {
        echoed(ApiClient.post(url + "login"));
        // The cookie set by the login answer is sent back on a later request to the same server.
        assertEquals("session=42", echoed(ApiClient.get(url)).getString("cookie"));

        ApiClient.clearSession();
        // After clearing, no Cookie header is sent, which the echo reports as an empty string.
        assertEquals("", echoed(ApiClient.get(url)).getString("cookie"));
    }

    private JSONObject echoed(ApiClient request) throws Exception {
        return new JSONObject(call(request, String.class).getResult());
    }

    /**
     * Waits up to ten seconds; if neither callback fires by then, the response returned is null.
     */
    private <T> ApiResponse<T> call(ApiClient request, Class<T> type) {
        outcome = null;
        // A one-slot array, because the anonymous callback cannot assign a local variable.
        final Object[] response = new Object[1];
        request.execute(new ResponseCallback<T>(type) {
            @Override
            public void onSuccess(ApiResponse<T> answer) {
                record("success", answer);
            }

            @Override
            public void onError(ApiResponse<T> answer) {
                record("error", answer);
            }

            private void record(String what, ApiResponse<T> answer) {
                outcome = what;
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                response[0] = answer;
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (outcome == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        @SuppressWarnings("unchecked")
        ApiResponse<T> answer = (ApiResponse<T>) response[0];
        return answer;
    }

    private void echo(HttpExchange exchange) throws IOException {
        // getRawQuery is null when the URL has no query, which would break the contains checks
        // below.
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String app = exchange.getRequestHeaders().getFirst("X-App");
        String answer;
        try {
            // raw=1 answers a body that is not JSON. Otherwise the answer echoes the method, the
            // raw query, the body, the cookie and the X-App header beside the fixed type and name
            // fields.
            answer = query.contains("raw=1") ? "not json" : new JSONObject().put("type", 45).put("name", "微信支付")
                    .put("method", exchange.getRequestMethod()).put("query", query).put("body", body)
                    .put("cookie", cookie == null ? "" : cookie).put("app", app == null ? "" : app).toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
        // Only paths ending in /login set the cookie, so the session test can tell login from
        // later calls.
        if (exchange.getRequestURI().getPath().endsWith("/login")) {
            exchange.getResponseHeaders().add("Set-Cookie", "session=42; Path=/");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        // status=500 in the query gives a 500 status over the same JSON body.
        exchange.sendResponseHeaders(query.contains("status=500") ? 500 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
