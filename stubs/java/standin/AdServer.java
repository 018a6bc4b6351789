/*
 * Stand-in for the ad server (ad stand-in; ad services are not rebuilt). It keeps a list of configured
 * ads and answers the SDK's calls from the request it gets: adword/query gives the ads whose adwordid is
 * among the asked ones ("1-2-5") and whose version is the asked one, with appAdwordId made from the
 * asking app's id, image URLs on this server and "times", the popup's daily cap; adword/event records
 * the event; adword/vcoin/bind pays an ad's V-coins once per user and activity (resultCode 19 after);
 * adword/activation/bind hands each user one activation code per ad. Answers are in the JSON that
 * HttpJsonAdvertiseParser reads. Signatures are taken as they come (the signing key is withheld).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer implements HttpHandler {

    /** A 1x1 PNG served for every ad image. */
    static final byte[] IMAGE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** How many times a day the image popup may show. */
    public volatile int timesPerDay = 3;
    /** The ads, with the fields the parser reads; "key" names the ad within its app. */
    public final List<JsonObject> ads = new CopyOnWriteArrayList<>();
    /** Events received, as "type:noticeWordId". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** V-coin claims, "authName|vbActivityId" to the amount paid. */
    public final Map<String, String> vcoinClaims = new ConcurrentHashMap<>();
    /** Activation codes handed out, "authName|appAdwordId" to the code. */
    public final Map<String, String> activationCodes = new ConcurrentHashMap<>();

    public AdServer() {
        long now = System.currentTimeMillis();
        JsonObject popup = ad("popup", "2", "1", now);
        popup.addProperty("weburl", "https://ads.example/popup");
        JsonObject quit = ad("quit", "5", "1", now);
        quit.addProperty("app", "[{\"name\":\"示例游戏\",\"packageName\":\"com.example.game\",\"versioncode\":1}]");
        JsonObject vcoin = ad("vcoin", "6", "3", now);
        vcoin.addProperty("title", "登录送V币");
        vcoin.addProperty("html", "<b>每日登录</b>领取V币");
        vcoin.addProperty("buttonName", "领取");
        vcoin.addProperty("showButton", "1");
        vcoin.addProperty("loginadType", 1);
        vcoin.addProperty("vbActivityId", "vb-100");
        vcoin.addProperty("cashBackAmount", "500");
        ads.add(popup);
        ads.add(quit);
        ads.add(vcoin);
    }

    /** A new ad for the slot adwordid, shown from an hour ago for a day. */
    public static JsonObject ad(String key, String adwordid, String version, long now) {
        JsonObject ad = new JsonObject();
        ad.addProperty("key", key);
        ad.addProperty("adwordid", adwordid);
        ad.addProperty("version", version);
        ad.addProperty("adwordtype", "1");
        ad.addProperty("beginTime", now - 3600_000L);
        ad.addProperty("endTime", now + 86_400_000L);
        return ad;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/adword/img/")) {
            send(exchange, 200, "image/png", IMAGE);
            return;
        }
        Map<String, String> params = form(exchange);
        JsonObject answer;
        switch (path) {
            case "/adword/query":
                answer = query(params, "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/");
                break;
            case "/adword/event":
                events.add(params.get("type") + ":" + params.get("noticeWordId"));
                answer = new JsonObject();
                answer.addProperty("code", 100);
                break;
            case "/adword/vcoin/bind":
                answer = vcoinBind(params);
                break;
            case "/adword/activation/bind":
                answer = activationBind(params);
                break;
            default:
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        sendJson(exchange, answer);
    }

    JsonObject query(Map<String, String> params, String base) {
        JsonObject answer = new JsonObject();
        String appId = params.get("appid");
        String slots = params.get("adwordid");
        if (appId == null || appId.isEmpty() || slots == null) {
            answer.addProperty("code", 400);
            answer.addProperty("message", "appid and adwordid are required");
            return answer;
        }
        List<String> asked = List.of(slots.split("-"));
        JsonArray body = new JsonArray();
        for (JsonObject ad : ads) {
            if (asked.contains(ad.get("adwordid").getAsString())
                    && ad.get("version").getAsString().equals(params.get("version"))) {
                JsonObject item = ad.deepCopy();
                item.addProperty("appAdwordId", appId + "-" + ad.get("key").getAsString());
                item.addProperty("imgurl", base + "adword/img/" + ad.get("key").getAsString() + ".png");
                body.add(item);
            }
        }
        answer.addProperty("code", 100);
        answer.addProperty("times", timesPerDay);
        answer.add("body", body);
        return answer;
    }

    JsonObject vcoinBind(Map<String, String> params) {
        JsonObject ad = findAd(params.get("appAdwordId"), 1);
        String user = params.get("authName");
        String activity = params.get("vbActivityId");
        JsonObject answer = new JsonObject();
        if (ad == null || !ad.get("vbActivityId").getAsString().equals(activity)) {
            answer.addProperty("resultCode", 1);
        } else if (user == null || user.isEmpty()) {
            answer.addProperty("resultCode", 2);
        } else if (vcoinClaims.putIfAbsent(user + "|" + activity, ad.get("cashBackAmount").getAsString()) != null) {
            answer.addProperty("resultCode", 19);
        } else {
            answer.addProperty("resultCode", 0);
            JsonObject body = new JsonObject();
            body.addProperty("cashBackAmount", ad.get("cashBackAmount").getAsString());
            answer.add("body", body);
        }
        return answer;
    }

    JsonObject activationBind(Map<String, String> params) {
        String appAdwordId = params.get("appAdwordId");
        JsonObject ad = findAd(appAdwordId, 2);
        String user = params.get("authName");
        JsonObject answer = new JsonObject();
        if (ad == null || user == null || user.isEmpty()) {
            answer.addProperty("resultCode", 1);
            return answer;
        }
        String code = activationCodes.computeIfAbsent(user + "|" + appAdwordId,
                k -> ad.get("key").getAsString().toUpperCase() + "-" + (1000 + activationCodes.size()));
        answer.addProperty("resultCode", 0);
        JsonObject body = new JsonObject();
        body.addProperty("activecode", code);
        answer.add("body", body);
        return answer;
    }

    /** The ad of this loginadType whose appAdwordId (app id + "-" + key) is the given one. */
    JsonObject findAd(String appAdwordId, int loginAdType) {
        for (JsonObject ad : ads) {
            if (appAdwordId != null && appAdwordId.endsWith("-" + ad.get("key").getAsString())
                    && ad.has("loginadType") && ad.get("loginadType").getAsInt() == loginAdType) {
                return ad;
            }
        }
        return null;
    }

    /** The query's and the form body's parameters. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : new String[] {query, contentType != null && contentType.contains("form") ? body : null}) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            PayServer.parse(part, params);
        }
        if (contentType != null && contentType.contains("json")) {
            params.put("", body);
        }
        return params;
    }

    static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
