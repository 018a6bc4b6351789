/*
 * Holds the channel-server addresses and the request signing. Every URL is built from the address
 * that ServerAddresses resolves for a named server plus a fixed API path. signParams turns a
 * parameter map into one canonical string before signing it, so the server side can rebuild the
 * same string.
 */
package app.channel;

import android.content.Context;

import app.account.server.ServerAddresses;
import do_.if_.for_.new_.crypto.AesUtil;
import do_.if_.for_.new_.crypto.RsaSigner;

import java.util.Map;
import java.util.TreeMap;

/**
 * Addresses of the channel servers, taken from the address server (ServerAddresses), and the
 * signing of the requests sent to them.
 */
public class ServerConfig {

    /**
     * Version of the key pair the requests are signed with; the server picks its public key by it.
     */
    public static final String KEY_VERSION = "1";

    /**
     * The private key the requests are signed with: withheld, so signatures come out null.
     */
    public static final String SIGN_KEY = "YOUR_RSA_PRIVATE_KEY";

    /**
     * ApiUrls has only static methods; this instance just gives them a second way to be reached.
     */
    public static final ApiUrls apiUrls = new ApiUrls();

    /**
     * The pay server, which also serves the user-core API; ends with "/".
     */
    public static String getPayServerUrl(Context context) {
        return ServerAddresses.resolveServerUrl(context, "pay");
    }

    public static String getKeyVersion(Context context) {
        return KEY_VERSION;
    }

    /**
     * Signs the parameters, sorted by name and joined as "a=1&b=2", with RSA.
     */
    public static String signParams(Context context, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap sorts by name, and values go in without URL encoding: {b=2, a=1} gives
        // "a=1&b=2". A null value is written as "null".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // Signs the canonical string with SIGN_KEY, using UTF-8 as the charset.
        return RsaSigner.sign(builder.toString(), SIGN_KEY, "utf-8");
    }

    /**
     * Decrypts a value the SDK's screens hand over encrypted; one that does not decrypt comes back
     * as it is.
     */
    public static String decryptWithKey(Context context, String value) {
        return AesUtil.decrypt(value);
    }

    /**
     * The channel servers' API addresses.
     */
    public static class ApiUrls {

        public static String getCertificationUrl(Context context) {
            // The pay server URL ends with "/", so each API path is appended directly.
            return getPayServerUrl(context) + "game-ms-user-core/api/realname/check";
        }

        public static String getIdentifyCertUrl(Context context) {
            return getPayServerUrl(context) + "game-ms-user-core/api/realname/identify";
        }

        public static String getBusinessChannelBallUrl(Context context) {
            return getPayServerUrl(context) + "game-ms-user-core/api/ball/init";
        }

        public static String getRemindBallUrl(Context context) {
            return getPayServerUrl(context) + "game-ms-user-core/api/ball/remind";
        }

        public static String getAdwordUrl(Context context) {
            return getAdServerUrl(context) + "adword/query";
        }

        public static String getAdwordOneUrl(Context context) {
            return getAdServerUrl(context) + "adword/event";
        }

        public static String getVbCodeBindUrl(Context context) {
            return getAdServerUrl(context) + "adword/vcoin/bind";
        }

        public static String getActivationBindUrl(Context context) {
            return getAdServerUrl(context) + "adword/activation/bind";
        }

        /**
         * The app server, which serves the ads; ends with "/".
         */
        public static String getAdServerUrl(Context context) {
            // Resolved under the server name "rapp001", to which the ad paths above are appended.
            return ServerAddresses.resolveServerUrl(context, "rapp001");
        }
    }
}
