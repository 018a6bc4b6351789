/*
 * Stand-in for the real-name certification server (sign-in stand-in): answers realname/check and
 * realname/identify in the JSON RegistAuthResult reads (code 10000 when the call went through).
 * It keeps the certification per session token. identify certifies the token when the ID number
 * has a valid form (18 characters: 17 digits and a check digit that matches them, a real birth
 * date) and a name is given; the age comes from the birth date. check answers: certified adult
 * (status 1, age, pi); certified minor (status 2, minors true); not certified (status 0) with the
 * verify config asking for the dialog (loginVerify / cashierVerify: 0 none, 1 may be closed,
 * 2 forced).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CertificationServer implements HttpHandler {

    public static final int OK = 10000;
    public static final int BAD_TOKEN = 20001;
    public static final int BAD_IDENTITY = 20002;

    static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    static final String CHECK_DIGITS = "10X98765432";

    public volatile int loginVerify = 1;
    public volatile int cashierVerify = 2;
    /** Per token: the certified person's birth date and pi. */
    public final Map<String, String[]> certified = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = PayServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        String token = params.get("token");
        if (!path.endsWith("/realname/check") && !path.endsWith("/realname/identify")) {
            PayServer.send(exchange, 404, "{\"message\":\"not found\"}");
            return;
        }
        if (PayServer.isEmpty(token)) {
            answer(exchange, BAD_TOKEN, "无效的登录凭证", null);
            return;
        }
        if (path.endsWith("/realname/identify")) {
            LocalDate birth = birthDate(params.get("idNumber"));
            if (birth == null || PayServer.isEmpty(params.get("name"))) {
                answer(exchange, BAD_IDENTITY, "身份证号码或姓名有误", null);
                return;
            }
            String pi = UUID.nameUUIDFromBytes(params.get("idNumber").getBytes(StandardCharsets.UTF_8)).toString();
            certified.put(token, new String[] {birth.toString(), pi});
            answer(exchange, OK, "认证成功", data(1, age(birth), pi, age(birth) < 18));
            return;
        }
        String[] person = certified.get(token);
        if (person == null) {
            Map<String, Object> data = data(0, 0, "", false);
            data.put("verifyConfigStatus", Map.of("login", loginVerify, "cashier", cashierVerify));
            answer(exchange, OK, "未实名认证", data);
        } else {
            int age = age(LocalDate.parse(person[0]));
            boolean minor = age < 18;
            answer(exchange, OK, minor ? "未成年用户" : "已实名认证", data(minor ? 2 : 1, age, person[1], minor));
        }
    }

    /** The birth date of a valid 18-character resident ID number, else null. */
    static LocalDate birthDate(String idNumber) {
        if (idNumber == null || !idNumber.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_DIGITS.charAt(sum % 11) != idNumber.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idNumber.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    static int age(LocalDate birth) {
        return Period.between(birth, LocalDate.now()).getYears();
    }

    static Map<String, Object> data(int status, int age, String pi, boolean minors) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("certificationStatus", status);
        data.put("args", age);
        data.put("pi", pi);
        data.put("minors", minors);
        return data;
    }

    static void answer(HttpExchange exchange, int code, String message, Map<String, Object> data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        PayServer.send(exchange, 200, PayServer.GSON.toJson(body));
    }
}
