/*
 * Stand-in for the pay server and its H5 pay gateway page (billing stand-in, unpaid): answers the
 * paths PayUrls and PayPlusClient build, in the JSON the pay beans read. The app's init gives a
 * merchant (its private key withheld: ""), no goods, and the pay channels (channelListOther for
 * emulators); the user's init and the balance query give the balance and vouchers kept per account
 * (none until a test adds them); the phone-card list is the three carriers' cards. The pay page
 * (mobile_pay_choose_voucher.xhtml) sends an Alipay channel on to Alipay's cashier page and a
 * WeChat channel to the WeChat app, and shows a scan-code channel's code (ali_sc, wx_sc) for
 * another phone; it never takes a payment itself, and no order is ever paid.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PayServer implements HttpHandler {

    static final Gson GSON = new Gson();

    /** Balance in cents per account id. */
    public final Map<String, Integer> balances = new ConcurrentHashMap<>();
    /** Vouchers per account id, in the JSON form VoucherBean reads. */
    public final Map<String, List<Map<String, Object>>> vouchers = new ConcurrentHashMap<>();

    public void addVoucher(String accountId, String id, int availableAmount, boolean limited) {
        Map<String, Object> voucher = new LinkedHashMap<>();
        voucher.put("id", id);
        voucher.put("availableAmount", availableAmount);
        voucher.put("vbIsLimit", limited);
        vouchers.computeIfAbsent(accountId, key -> new CopyOnWriteArrayList<>()).add(voucher);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String path = exchange.getRequestURI().getPath();
        String accountId = params.get("accountId");
        switch (path) {
            case "/mobile_init_for_app.xhtml": {
                String appId = params.get("appId");
                if (isEmpty(appId)) {
                    send(exchange, 400, "{\"message\":\"appId missing\"}");
                    return;
                }
                Map<String, Object> channel = new LinkedHashMap<>();
                channel.put("merchantId", "mch-" + appId);
                channel.put("appId", appId);
                channel.put("privateKey", "");
                channel.put("notifyUrl", "https://notify.game.example/pay");
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("channel", channel);
                body.put("goodsList", new ArrayList<>());
                body.put("channelList", Arrays.asList(payType(40, "支付宝", "ali_mb", 1),
                        payType(45, "微信支付", "wx_mb", 2), payType(51, "话费充值卡", "szf", 3)));
                body.put("channelListOther", Arrays.asList(payType(42, "支付宝扫码", "ali_sc", 1),
                        payType(47, "微信扫码", "wx_sc", 2)));
                send(exchange, 200, GSON.toJson(Map.of("body", body)));
                return;
            }
            case "/mobile_init_for_user.xhtml":
            case "/mobile_check_balance.xhtml": {
                if (isEmpty(accountId)) {
                    send(exchange, 400, "{\"message\":\"accountId missing\"}");
                    return;
                }
                Map<String, Object> user = Map.of("balance", balances.getOrDefault(accountId, 0));
                if (path.equals("/mobile_check_balance.xhtml")) {
                    send(exchange, 200, GSON.toJson(Map.of("user", user)));
                } else {
                    Map<String, Object> body = new LinkedHashMap<>();
                    body.put("userInfo", user);
                    body.put("voucher", vouchers.getOrDefault(accountId, new ArrayList<>()));
                    send(exchange, 200, GSON.toJson(Map.of("body", body)));
                }
                return;
            }
            case "/mobile_szf_recharge.xhtml": {
                List<String> limits = Arrays.asList("10", "20", "30", "50", "100");
                send(exchange, 200, GSON.toJson(Map.of("payway", "szf", "list", Arrays.asList(
                        Map.of("cardType", "CMJFK", "cardName", "移动充值卡", "cardLimit", limits),
                        Map.of("cardType", "LTJFK", "cardName", "联通充值卡", "cardLimit", limits),
                        Map.of("cardType", "DXJFK", "cardName", "电信充值卡", "cardLimit", limits)))));
                return;
            }
            case "/mobile_pay_choose_voucher.xhtml": {
                String order = params.get("exorderno");
                String next = null;
                if (!isEmpty(order) && !isEmpty(params.get("fee"))) {
                    if ("ali_mb".equals(params.get("payType"))) {
                        next = "https://mclient.alipay.example/cashier/h5pay.htm?out_trade_no=" + order
                                + "&total_fee=" + params.get("fee");
                    } else if ("wx_mb".equals(params.get("payType"))) {
                        next = "weixin://wap/pay?prepayid=wx" + order;
                    } else if ("ali_sc".equals(params.get("payType")) || "wx_sc".equals(params.get("payType"))) {
                        // the scan-code page: the code for another phone's app, which nothing here scans
                        send(exchange, 200, "<html><body><p>扫码支付</p><pre id=\"code\">https://pay.example/qr/"
                                + params.get("payType") + "?out_trade_no=" + order + "&amp;total_fee=" + params.get("fee")
                                + "</pre></body></html>");
                        return;
                    }
                }
                if (next == null) {
                    send(exchange, 400, "<html><body>unsupported pay</body></html>");
                } else {
                    send(exchange, 200, "<html><body><a id=\"pay\" href=\"" + next + "\">pay</a>"
                            + "<script>location.href=document.getElementById('pay').href;</script></body></html>");
                }
                return;
            }
            default:
                send(exchange, 404, "{\"message\":\"not found\"}");
        }
    }

    static Map<String, Object> payType(int type, String name, String productCode, int order) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("type", type);
        bean.put("name", name);
        bean.put("productCode", productCode);
        bean.put("order", order);
        bean.put("visible", 1);
        return bean;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** The query's parameters and, for a form POST, the body's. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
        }
        return params;
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                into.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        AdServer.send(exchange, status, (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8",
                body.getBytes(StandardCharsets.UTF_8));
    }
}
