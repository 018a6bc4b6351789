/*
 * Stand-in for the account server (sign-in stand-in): answers the paths LenovoIdServerApi calls
 * under authen/ and accounts/ in the XML that TicketParser reads. It knows the accounts a caller
 * adds (addAccount) or that sign in by SMS code, gives a TGT for the right password (sent as
 * md5(md5(password))) and a service ticket (ST) per realm for a valid TGT, and answers the USS
 * error codes: USS-0103 unknown account, USS-0101 wrong password, USS-0120 invalid TGT, USS-0121
 * no realm, USS-0140 wrong captcha or SMS code, USS-0701 (with the address of its confirmation
 * page) for a realm in confirmRealms that the account has not confirmed yet. No SMS goes out and
 * the captcha is a drawn number: what a user would read on the phone or in the image is kept in
 * sentCodes and captchas.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class AccountServer implements HttpHandler {

    public static final int TGT_TTL_SECONDS = 30 * 24 * 3600;
    public static final int ST_TTL_SECONDS = 24 * 3600;

    /** Seven-segment digits: bit 64 is the top bar, then clockwise, 1 the middle bar. */
    private static final int[] SEGMENTS = { 0x7E, 0x30, 0x6D, 0x79, 0x33, 0x5B, 0x5F, 0x70, 0x7F, 0x7B };
    private static final int[][] BARS = { { 3, 2, 14, 3 }, { 16, 3, 3, 14 }, { 16, 19, 3, 14 }, { 3, 32, 14, 3 },
            { 1, 19, 3, 14 }, { 1, 3, 3, 14 }, { 3, 17, 14, 3 } };

    public static final class Account {
        public final String name;
        public final String userId;
        public volatile String password;
        public final Set<String> confirmedRealms = Collections.synchronizedSet(new HashSet<String>());

        Account(String name, String userId, String password) {
            this.name = name;
            this.userId = userId;
            this.password = password;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Valid TGTs and their account's name. */
    public final Map<String, String> tgts = new ConcurrentHashMap<>();
    /** Issued STs and their realm. */
    public final Map<String, String> serviceTickets = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone or account. */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The text of each captcha image, by its serial key. */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Realms whose ST an account gets only after confirming on the web page. */
    public final Set<String> confirmRealms = Collections.synchronizedSet(new HashSet<String>());
    /** The path of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final Random random = new Random();

    public Account addAccount(String name, String password) {
        Account account = new Account(name, String.valueOf(10000000 + accounts.size()), password);
        accounts.put(name, account);
        return account;
    }

    /** How many requests came for the path (without query). */
    public int count(String path) {
        synchronized (requests) {
            return Collections.frequency(requests, path);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/";
        String name = params.containsKey("msisdn") ? params.get("msisdn") : params.get("email");
        Account account = name != null ? accounts.get(name) : null;
        Account owner = params.containsKey("lpsutgt") ? accounts.get(String.valueOf(tgts.get(params.get("lpsutgt"))))
                : null;
        switch (path) {
            case "/authen/1.2/tgt/user/get":
            case "/authen/1.2/tgt/user/get2":
                String secret = path.endsWith("2") ? params.get("onekpass") : params.get("password");
                if (account == null) {
                    error(exchange, "USS-0103");
                } else if (account.password == null || !md5(md5(account.password)).equalsIgnoreCase(secret)) {
                    error(exchange, "USS-0101");
                } else {
                    ticket(exchange, account, true);
                }
                break;
            case "/authen/1.2/tgt/renew":
                if (owner == null) {
                    error(exchange, "USS-0120");
                } else {
                    tgts.remove(params.get("lpsutgt"));
                    ticket(exchange, owner, false);
                }
                break;
            case "/authen/1.2/st/getbycredential":
                String realm = params.get("realm");
                if (owner == null) {
                    error(exchange, "USS-0120");
                } else if (realm == null || realm.isEmpty()) {
                    error(exchange, "USS-0121");
                } else if (confirmRealms.contains(realm) && !owner.confirmedRealms.contains(realm)) {
                    answer(exchange, 403, "<Error><Code>USS-0701</Code><url>" + base + "authen/1.2/st/confirm</url></Error>");
                } else {
                    answer(exchange, 200, "<TicketInfo><Name>lpsust</Name><Value>" + newSt(realm) + "</Value><TTL>"
                            + ST_TTL_SECONDS + "</TTL></TicketInfo>");
                }
                break;
            case "/authen/1.2/st/confirm":
                Account confirming = accounts.get(String.valueOf(tgts.get(params.get("ticket"))));
                if (confirming == null) {
                    error(exchange, "USS-0120");
                } else if (params.containsKey("confirm")) {
                    confirming.confirmedRealms.add(params.get("realm"));
                    exchange.getResponseHeaders().set("Location", base + "authen/1.2/st/confirm/done?st="
                            + newSt(params.get("realm")) + "&ttl=" + ST_TTL_SECONDS);
                    answer(exchange, 302, "");
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    answer(exchange, 200, "<html><body><p>" + confirming.name + " / " + params.get("realm")
                            + "</p><a href=\"" + base + "authen/1.2/st/confirm?" + exchange.getRequestURI().getRawQuery()
                            + "&amp;confirm=1\">OK</a></body></html>");
                }
                break;
            case "/authen/1.2/clientlogout":
                if (params.get("lpsutgt") == null || tgts.remove(params.get("lpsutgt")) == null) {
                    error(exchange, "USS-0120");
                } else {
                    done(exchange);
                }
                break;
            case "/accounts/1.4/getUid":
                if (account == null) {
                    error(exchange, "USS-0103");
                } else {
                    answer(exchange, 200, "<Result><Code>200</Code><Userid>" + account.userId + "</Userid></Result>");
                }
                break;
            case "/accounts/1.4/sendSmsCode":
                String text = captchas.remove(String.valueOf(params.get("serialKey")));
                if (text == null || !text.equals(params.get("code"))) {
                    error(exchange, "USS-0140");
                } else {
                    sendCode(exchange, name);
                }
                break;
            case "/accounts/1.5/sendSmsCode":
                String to = owner != null ? owner.name : params.get("phone");
                if (to == null) {
                    error(exchange, "USS-0135");
                } else if (!accounts.containsKey(to)) {
                    error(exchange, "USS-0103");
                } else {
                    sendCode(exchange, to);
                }
                break;
            case "/accounts/1.4/regLogin":
                if (name == null || params.get("code") == null || !params.get("code").equals(sentCodes.get(name))) {
                    error(exchange, "USS-0140");
                } else {
                    sentCodes.remove(name);
                    ticket(exchange, account != null ? account : addAccount(name, null), true);
                }
                break;
            case "/accounts/1.5/mpwd":
                Account changing = accounts.get(String.valueOf(params.get("username")));
                if (changing == null) {
                    error(exchange, "USS-0103");
                } else if (params.get("verifycode") == null || !params.get("verifycode").equals(sentCodes.get(changing.name))) {
                    error(exchange, "USS-0140");
                } else {
                    sentCodes.remove(changing.name);
                    changing.password = params.get("newpassword");
                    done(exchange);
                }
                break;
            case "/accounts/1.2/v/gotoverify":
                if (owner == null) {
                    error(exchange, "USS-0120");
                } else {
                    done(exchange);
                }
                break;
            case "/accounts/1.4/captcha":
                captcha(exchange, params.get("serialKey"));
                break;
            default:
                answer(exchange, 404, "<Error><Code>USS-0404</Code></Error>");
        }
    }

    private String newSt(String realm) {
        String st = "ST-" + Long.toHexString(random.nextLong());
        serviceTickets.put(st, realm);
        return st;
    }

    private void ticket(HttpExchange exchange, Account account, boolean withName) throws IOException {
        String tgt = "TGT-" + Long.toHexString(random.nextLong());
        tgts.put(tgt, account.name);
        answer(exchange, 200, "<TicketInfo><Value>" + tgt + "</Value><TTL>" + TGT_TTL_SECONDS + "</TTL><Userid>"
                + account.userId + "</Userid>" + (withName ? "<Username>" + account.name + "</Username>" : "")
                + "</TicketInfo>");
    }

    private void sendCode(HttpExchange exchange, String to) throws IOException {
        sentCodes.put(to, String.format("%06d", random.nextInt(1000000)));
        done(exchange);
    }

    private void captcha(HttpExchange exchange, String serialKey) throws IOException {
        if (serialKey == null) {
            error(exchange, "USS-0135");
            return;
        }
        String text = String.format("%04d", random.nextInt(10000));
        captchas.put(serialKey, text);
        BufferedImage image = new BufferedImage(92, 38, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(new Color(0x1A237E));
        for (int i = 0; i < text.length(); i++) {
            int segments = SEGMENTS[text.charAt(i) - '0'];
            for (int bar = 0; bar < BARS.length; bar++) {
                if ((segments & (64 >> bar)) != 0) {
                    graphics.fillRect(4 + i * 22 + BARS[bar][0], BARS[bar][1], BARS[bar][2], BARS[bar][3]);
                }
            }
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, 200, png.toByteArray());
    }

    private static void done(HttpExchange exchange) throws IOException {
        answer(exchange, 200, "<Result><Code>200</Code></Result>");
    }

    private static void error(HttpExchange exchange, String code) throws IOException {
        answer(exchange, 400, "<Error><Code>" + code + "</Code></Error>");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        }
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        PayServer.parse(form, values);
        return values;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
