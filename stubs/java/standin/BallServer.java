/*
 * Stand-in for the floating ball's server (ad stand-in; not rebuilt). It answers from the request it gets:
 * game-ms-user-core/api/ball/init tells a signed-in caller (one that sends a token) whether the ball shows
 * and which page it opens for the asking app (header openAppId); .../ball/remind compares, for each kind of
 * reminder the caller sends ("urs": type and the newest id it saw), that id with the newest one kept here
 * and answers each kind's newest id with showRemind when it is newer. No token: an error with no data.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BallServer implements HttpHandler {

    /** Whether the ball shows for signed-in players. */
    public volatile boolean ballShown = true;
    /** The newest id of each kind of reminder. */
    public final Map<String, Integer> newestIds = new ConcurrentHashMap<>(Map.of("voucher", 2, "sdkad", 1, "giftbat", 0));

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = AdServer.form(exchange);
        JsonObject answer = new JsonObject();
        String token = params.get("token");
        if (!path.endsWith("/ball/init") && !path.endsWith("/ball/remind")) {
            AdServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (token == null || token.isEmpty()) {
            answer.addProperty("code", 401);
            answer.addProperty("message", "token required");
        } else if (path.endsWith("/ball/init")) {
            JsonObject data = new JsonObject();
            data.addProperty("type", ballShown ? 1 : 0);
            data.addProperty("url", "http://127.0.0.1:" + exchange.getLocalAddress().getPort()
                    + "/game-ms-user-core/api/ball/page?openAppId=" + exchange.getRequestHeaders().getFirst("openAppId"));
            answer.addProperty("code", 10000);
            answer.add("data", data);
        } else {
            JsonObject request = JsonParser.parseString(params.getOrDefault("", "{}")).getAsJsonObject();
            JsonArray urs = new JsonArray();
            if (request.has("urs")) {
                for (JsonElement element : request.getAsJsonArray("urs")) {
                    JsonObject seen = element.getAsJsonObject();
                    String type = seen.get("type").getAsString();
                    int newest = newestIds.getOrDefault(type, 0);
                    JsonObject item = seen.deepCopy();
                    item.addProperty("maxId", String.valueOf(newest));
                    item.addProperty("showRemind", newest > Integer.parseInt(seen.get("maxId").getAsString()));
                    urs.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("urs", urs);
            answer.addProperty("code", 10000);
            answer.add("data", data);
        }
        AdServer.sendJson(exchange, answer);
    }
}
