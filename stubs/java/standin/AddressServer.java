/*
 * Stand-in for the address server (part of the sign-in stand-in): answers addr/1.0/query?sid=... in
 * the XML that ServerAddresses.cacheAddressFromResponse reads, giving this stand-in server's own
 * base URL for every server id, so that every channel server call comes back to this machine.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class AddressServer implements HttpHandler {

    /** How long, in seconds, the client may keep an address. */
    public static final int TTL_SECONDS = 3600;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String sid = PayServer.params(exchange).get("sid");
        int status = 200;
        String body;
        if (!exchange.getRequestURI().getPath().equals("/addr/1.0/query")) {
            status = 404;
            body = "<Error><Code>404</Code></Error>";
        } else if (sid == null || sid.isEmpty()) {
            status = 400;
            body = "<Error><Code>400</Code></Error>";
        } else {
            String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/";
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ServerInfo><Sid>" + sid + "</Sid><Address>" + base
                    + "</Address><TTL>" + TTL_SECONDS + "</TTL></ServerInfo>";
        }
        AdServer.send(exchange, status, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
