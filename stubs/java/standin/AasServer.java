/*
 * Anti-addiction server replacement (small working replacement, not the real service): serves the
 * paths the anti-addiction module calls under its base URL (StandInServer's "/aas/"), in the JSON
 * its parsers read. It keeps each account's play time for the day from the enter, timing and quit
 * reports and answers from it against a daily limit; accounts are guests (not real-named) until
 * the server's own setRealNamed call marks them. A real-named adult has no limit.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AasServer implements HttpHandler {

    /** Play seconds a limited account gets each day. */
    public volatile int dailyLimitSeconds = 3600;
    /** Seconds between two timing reports that the server asks for. */
    public volatile int timingIntervalSeconds = 60;
    /** Tip for the countdown toast; "%@" stands for the minutes left. */
    public volatile String tipText = "Play time left today: %@ min.";
    /** Every request as "METHOD /path query-or-body", in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final Map<String, Account> accounts = new HashMap<>();

    private static final class Account {
        boolean realNamed;
        boolean adult;
        int played;
        LocalDate day;
        String sessionSn;
    }

    /** Marks the account real-named; an adult then plays without a limit. */
    public synchronized void setRealNamed(String sdkUid, boolean adult) {
        Account account = account(sdkUid);
        account.realNamed = true;
        account.adult = adult;
    }

    /** Ends the account's play session, as a login elsewhere would. */
    public synchronized void kick(String sdkUid) {
        account(sdkUid).sessionSn = null;
    }

    public synchronized int playedSeconds(String sdkUid) {
        return account(sdkUid).played;
    }

    private Account account(String sdkUid) {
        Account account = accounts.get(sdkUid);
        if (account == null) {
            account = new Account();
            accounts.put(sdkUid, account);
        }
        if (!LocalDate.now().equals(account.day)) {
            account.day = LocalDate.now();
            account.played = 0;
        }
        return account;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " /" + path + " " + (query != null ? query : body));
        JSONObject reply;
        try {
            JSONObject input = "POST".equals(exchange.getRequestMethod()) ? new JSONObject(body) : queryToJson(query);
            reply = answer(path, input);
        } catch (JSONException e) {
            reply = null;
        }
        AdServer.send(exchange, reply != null ? 200 : 404, "application/json",
                (reply != null ? reply.toString() : "{}").getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject answer(String path, JSONObject in) throws JSONException {
        if ("get_sdk_aas_config".equals(path)) {
            JSONObject config = new JSONObject()
                    .put("aas_switch", new JSONObject().put("show_countdown", 2).put("show_detail", 2))
                    .put("aas", new JSONObject().put("rules_detail", "").put("invalid_realname_rule_header", ""));
            return result(200, 0, "").put("config", config);
        }
        String sdkUid = in.optString("sdkuid");
        if (sdkUid.isEmpty()) {
            return result(400, 0, "sdkuid is missing");
        }
        Account account = account(sdkUid);
        String rm = account.realNamed ? "11" : "0";
        int left = dailyLimitSeconds - account.played;
        switch (path) {
            case "client_query_aas":
                return result(200, 0, "").put("aas_guide", account.adult ? 1 : account.realNamed ? 2 : 0)
                        .put("age_range", account.adult ? 4 : account.realNamed ? 2 : -1);
            case "is_need_realname":
                return result(200, 0, "").put("force_realname", !account.realNamed);
            case "check_enter":
                if (account.adult || left > 0) {
                    return result(200, 0, "").put("rm", rm);
                }
                return result(405, account.realNamed ? 4 : 3, "No play time left today.").put("rm", rm);
            case "client_quit":
                if (in.optString("role_enter_sn").equals(account.sessionSn)) {
                    account.sessionSn = null;
                }
                account.played += Math.max(0, in.optInt("online_time"));
                return result(200, 0, "").put("rm", rm);
            case "client_enter":
            case "client_enter_huawei":
            case "client_timing":
            case "client_timing_huawei":
                break;
            default:
                return null;
        }
        boolean enter = path.startsWith("client_enter");
        if (!enter && (account.sessionSn == null || !account.sessionSn.equals(in.optString("role_enter_sn")))) {
            return result(411, 1, "Your play session has ended. Please log in again.").put("rm", rm);
        }
        if (account.adult) {
            return result(200, 4, "Real-named adult: no play time limit.").put("rm", rm);
        }
        // The HW channel reports the play time it keeps itself.
        int played = in.optInt("duration", -1) >= 0 ? in.optInt("duration") : account.played + Math.max(0, in.optInt("online_time"));
        account.played = played;
        left = dailyLimitSeconds - played;
        if (left <= 0) {
            account.sessionSn = null;
            return enter ? result(405, account.realNamed ? 4 : 3, "No play time left today.").put("rm", rm)
                    : result(200, 2, "No play time left today.").put("rm", rm);
        }
        if (enter) {
            account.sessionSn = UUID.randomUUID().toString();
        }
        return result(200, 0, "Play time today is limited to " + dailyLimitSeconds / 60 + " min.")
                .put("rm", rm).put("role_enter_sn", account.sessionSn).put("server_now", (int) (System.currentTimeMillis() / 1000))
                .put("online_time_limit", dailyLimitSeconds).put("online_time_sum", played).put("online_time_left", left)
                .put("next_timing_time", timingIntervalSeconds).put("msg_tip", tipText);
    }

    private static JSONObject result(int code, int subcode, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("subcode", subcode).put("msg", msg);
    }

    private static JSONObject queryToJson(String query) {
        Map<String, String> params = new HashMap<>();
        PayServer.parse(query, params);
        return new JSONObject(params);
    }
}
