/*
 * Groups string constants under two nested holders, ApiResults and ApiArgs, plus small integer
 * code sets with helpers that turn a flag or a style number into a value. Nothing here holds state
 * or needs calls in a set order; callers reach every constant through the nested class name.
 * Several texts appear in both holders, such as "account", "token", "user_id", "version", "code",
 * "debug_mode" and "country_codes_hash", so a constant from either holder yields the same string.
 * AppMode turns a debug flag into the text "0" or "1", and ChannelHomeStyle tests a style number
 * against the large style.
 */
package com.netease.ntunisdk.core.model;

public class ApiConsts {

    /**
     * A static nested holder, so its constants need no ApiConsts instance. Each value is the exact
     * text every reference sees: changing a value changes what all users match, while renaming a
     * constant only changes the Java identifier.
     */
    public static final class ApiResults {

        /**
         * Most values below are the constant name in lower case, but several are not, as the notes
         * further down show. Check the value itself rather than deriving it from a constant's
         * name.
         */
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String AGE_STATUS = "age_status"; //whether user age valid
        public static final String MINOR_STATUS = "minor_status"; //whether its minor user
        public static final String AGE_TIPS = "age_tips";       //tips for age status
        /**
         * AGE_LEVEL's value differs from AGE_STATUS and AGE_TIPS only in the suffix, so a typo
         * here gives a different string silently instead of a compile error.
         */
        public static final String AGE_LEVEL = "age_level";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String LOGIN_STYLE = "login_style";
        public static final String USER = "user";
        public static final String API_LOGOUT = "api_logout";
        public static final String URL = "url";
        public static final String ACCOUNT = "account";
        public static final String MOBILE = "mobile";
        public static final String COUNTRY_CODES = "country_codes";
        public static final String COUNTRY_CODES_HASH = "country_codes_hash";
        public static final String VERSION = "version";
        public static final String CHANNEL_ICON = "channel_icon";
        public static final String FORCE_SHOW = "force_show";
        public static final String AGREEMENT = "agreement";
        public static final String REALNAME_TYPE = "realname_type";
        public static final String TAB = "tab";
        public static final String NICKNAME = "nickname";
        public static final String RULES_DETAIL = "rules_detail";
        public static final String ENABLE = "enable";
        public static final String VERIFY_URL = "verify_url";
        public static final String BACKGROUND = "background";
        public static final String BIND_TEXT = "bind_text";
        public static final String BIND_USER_DESCRIPTION = "bind_user_description";
        /**
         * BOUND_ACCOUNTS, BOUND_ACCOUNT_IDS and BOUND_ACCOUNT_TYPES are three distinct strings
         * that share a prefix. Picking the wrong constant still compiles and yields a different
         * string.
         */
        public static final String BOUND_ACCOUNTS = "bound_accounts";
        public static final String ENTRANCE = "entrance";
        public static final String SECURITY_EMAIL = "security_email";
        public static final String GAME_CONFIG = "game_config";
        public static final String CONFIRM_MESSAGE = "confirm_message";
        public static final String API_TYPE = "api_type";
        public static final String NOTIFY_GUEST_BIND = "notify_guest_bind";
        public static final String PRIORITY = "priority";
        public static final String UNKNOWN_BIND_GUIDE = "unknown_bind_guide";
        public static final String BOUND_ACCOUNT_IDS = "bound_account_ids";
        public static final String BOUND_ACCOUNT_TYPES = "bound_account_types";
        /**
         * UNBIND_ACCOUNT and ApiArgs.BIND_USER differ in both prefix and suffix from the bind
         * strings above, so none of them can be derived from another.
         */
        public static final String UNBIND_ACCOUNT = "unbind_account";
        public static final String OWNERSHIP_CONFIRM = "ownership_confirm";
        public static final String SERVER_LIST = "server_list";
        public static final String SWITCH_ACCOUNT_DESCRIPTION = "switch_account_description";
        public static final String ID = "id";
        public static final String INTRO_URL = "intro_url";
        public static final String HELP_URL = "help_url";
        public static final String NEED_AAS = "need_aas";
        public static final String SDK_TOKEN = "sdk_token";
        public static final String GUEST = "guest";

        /**
         * TYPE holds "type", the same text as ApiArgs.LOGIN_TYPE, so both constants give one
         * identical string even though their names differ.
         */
        public static final String TYPE = "type";
        public static final String LOGIN_PRIORITY = "login_priority";
        public static final String VERIFY_STATUS = "verify_status";
        public static final String DEVICE = "device";
        public static final String EXPIRE = "expire";
        public static final String QUICK_LOGIN_ENABLE = "quick_login_enable";
        public static final String ROLE = "role";
        public static final String TOKEN = "token";
        public static final String PERMISSIONS = "permissions";
        public static final String ALLOW_OVERSEA = "allow_oversea";
        public static final String QUICK_LOGIN = "quick_login";
        public static final String USER_ID = "user_id";
        /**
         * LOGIN_TOKEN, LOGIN_URL and LOGIN_CODE each follow the lower-case rule. LOGIN_CODE is
         * also repeated with the same value in ApiArgs.
         */
        public static final String LOGIN_TOKEN = "login_token";
        public static final String LOGIN_URL = "login_url";
        public static final String STATUS = "status";
        public static final String HOST = "host";
        public static final String ICON_URL = "icon_url";
        public static final String ICON = "icon";
        /**
         * Unlike its neighbours, ICON_SMALL is just "small", without the "icon_" prefix that
         * ICON_URL, ICON_DISABLED and ICON_PRESSED carry in their values.
         */
        public static final String ICON_SMALL = "small";
        public static final String ICON_DISABLED = "icon_disabled";
        public static final String ICON_PRESSED = "icon_pressed";
        public static final String COLOR = "color";
        public static final String LINE = "line";
        public static final String OPEN_METHOD = "open_method";
        public static final String PERSISTENCE = "persistence";
        public static final String ALERT_TYPE = "alert_type";
        public static final String ALERT_MSG = "alert_msg";
        /**
         * DEBUG_MODE has the same value as ApiArgs.DEBUG_MODE, so either constant can be used
         * wherever the string "debug_mode" is expected.
         */
        public static final String DEBUG_MODE = "debug_mode";
        public static final String SHOW_HOST = "show_host";
        public static final String TEXT = "text";
        public static final String MIGRATE_CODE = "migrate_code";
        public static final String LOGIN_CODE = "login_code";
        public static final String WECHAT = "wechat";
        public static final String QQ = "qq";
        public static final String TWITTER = "twitter";
        public static final String GOOGLE = "google";
        public static final String FACEBOOK = "facebook";
        public static final String USER_CENTER = "user_center";

        public static final String NEEDED = "needed";
        public static final String KEY = "key";
        public static final String DOMAINS = "domains";
        public static final String LOGIN_PAGE_STYLE = "login_page_style";
        public static final String GUIDE_TEXT = "guide_text";
        public static final String SWITCH_OTHER_ACCOUNTS = "switch_other_accounts";
        public static final String SWITCH_RECENT_ACCOUNTS = "switch_recent_accounts";
        public static final String JSBRIDGE_WHITELIST = "jsbridge_whitelist";
        public static final String RESTORE_TYPE = "restore_type";
        public static final String UNABLE_PROMPT = "unable_prompt";
        /**
         * The value is "urlscheme_whitelist", with no underscore between "url" and "scheme",
         * although the constant name has one.
         */
        public static final String URL_SCHEME_WHITELIST = "urlscheme_whitelist";
        public static final String IDS = "ids";
        public static final String REDIRECT_URL = "redirect_url";
        public static final String LOAD_USER_CONFIRM = "load_user_confirm";
        /**
         * This is the only lower-case constant name in the holder, referenced as ApiResults.name,
         * and its value is "name".
         */
        public static final String name = "name";
    }

    /**
     * Unlike the other nested classes this one is not static. Its members are compile-time String
     * constants, so code still reaches them as ApiConsts.ApiArgs without any ApiConsts instance. A
     * static member added here that is not a compile-time constant can fail to compile, because
     * inner classes restrict static members.
     */
    public final class ApiArgs {
        public static final String OPEN_ID = "openid";
        public static final String DMM_TOKEN = "dmm_token";
        public static final String API_BIND = "api_bind";
        public static final String LOGIN = "login";
        /**
         * CHANNEL_LOGIN holds "login_bind", not "channel_login", so the constant name does not
         * predict the value.
         */
        public static final String CHANNEL_LOGIN = "login_bind";
        public static final String BIND_USER_TOKEN = "bind_user_token";
        /**
         * BIND_USER_TOKEN and BIND_USER_ID share the "bind_user" prefix with BIND_USER below, yet
         * are separate strings.
         */
        public static final String BIND_USER_ID = "bind_user_id";
        public static final String ACCOUNT_TOKEN = "account_token";

        public static final String APP_CHANNEL = "app_channel";
        public static final String TIME_OFFSET = "time_offset";
        public static final String TIME_ZONE = "time_zone";
        public static final String DEVICE_NAME = "device_name";
        public static final String SYSTEM_NAME = "system_name";
        public static final String SYSTEM_VERSION = "system_version";
        public static final String DEVICE_MODEL = "device_model";
        public static final String DEBUG_MODE = "debug_mode";
        /**
         * DEVICE_UUID is "uuid" and SDK_LANGUAGE is "lang", both shorter than their constant
         * names.
         */
        public static final String DEVICE_UUID = "uuid";
        public static final String SDK_LANGUAGE = "lang";
        public static final String DEVICE_TYPE = "device_type";

        /**
         * COUNTRY_CODE is singular while COUNTRY_CODES_HASH, which repeats the ApiResults value,
         * uses the plural "codes".
         */
        public static final String COUNTRY_CODE = "country_code";
        public static final String COUNTRY_CODES_HASH = "country_codes_hash";
        public static final String ISO_CODE = "iso_code";
        public static final String ACCOUNT = "account";
        public static final String TOKEN = "token";
        public static final String USER_ID = "user_id";
        /**
         * PASSWORD is stored as "passwd", not "password".
         */
        public static final String PASSWORD = "passwd";
        public static final String VERIFY_CODE = "verify_code";
        public static final String BIRTHDAY = "birthday";
        /**
         * REAL_NAME is "realname" with no underscore, while ID_NUM keeps its underscore as
         * "id_num".
         */
        public static final String REAL_NAME = "realname";
        public static final String ID_NUM = "id_num";
        public static final String ROLE_ID = "role_id";
        public static final String ROLE_INFO = "role_info";
        public static final String WRITABLE = "writable";

        public static final String UID = "uid";
        public static final String ID_REGION = "id_region";
        public static final String MOBILE_NUM = "mobile_num";
        public static final String EMAIL = "email";
        public static final String ID_TOKEN = "id_token";
        public static final String AUTH_CODE = "auth_code";
        public static final String ORIGIN_USER_ID = "origin_user_id";
        public static final String GOODS_NAME = "goods_name";
        public static final String GOODS_ID = "goods_id";
        public static final String GOODS_COUNT = "goods_count";
        public static final String CURRENCY = "currency";
        public static final String GV_ID = "gv_id";

        public static final String PAY_METHOD = "pay_method";
        public static final String PRICE = "price";
        public static final String UN = "un";
        public static final String CV = "cv";
        public static final String GV = "gv";
        public static final String GAME_ID = "game_id";
        public static final String SCENE = "scene";
        public static final String CODE = "code";
        public static final String REFRESH = "refresh";

        /**
         * SUPPORT_ACCOUNT_TYPES and ACCOUNT_TYPE differ only in prefix and plural. ACCOUNT_TYPE
         * repeats the ApiResults value "account_type".
         */
        public static final String SUPPORT_ACCOUNT_TYPES = "support_account_types";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String ERROR_CODE = "error_code";
        public static final String SWITCH_ACCOUNT = "switch_account";
        public static final String AUTO_LOGIN = "auto_login";
        public static final String BIND_USER = "bind_user";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String OP_TYPE = "op_type";
        /**
         * QUICK_LOGIN_ENABLE has the same value as the ApiResults constant of the same name.
         */
        public static final String QUICK_LOGIN_ENABLE = "quick_login_enable";

        public static final String CONSENT_URL = "consent_url";
        /**
         * LOGIN_TYPE is just "type", the same text as ApiResults.TYPE, not "login_type".
         */
        public static final String LOGIN_TYPE = "type";
        public static final String ORDERS = "orders";

        public static final String CI = "ci";
        public static final String QUERY = "query";

        public static final String LINE_VER = "line_ver";
        public static final String LINE_GAME_VER = "line_game_ver";
        public static final String MCOUNT_APP_KEY = "mcount_app_key";
        public static final String MCOUNT_TRANSACTION_ID = "mcount_transaction_id";
        public static final String VERSION = "version";
        /**
         * LOGIN_CODE and VERSION repeat the ApiResults values "login_code" and "version".
         */
        public static final String LOGIN_CODE = "login_code";
        public static final String AUTH_CREDENTIAL = "auth_credential";

        public static final String DEVICE_BRAND = "device_brand";
        public static final String DEVICE_ID = "device_id";
        public static final String GAME_ORDER_ID = "game_order_id";
        public static final String GAME_ORDER_INFO = "game_order_info";

        public static final String CP = "cp";

    }

    /**
     * Integer app modes: RELEASE is 0 and DEBUG is 1.
     */
    public static class AppMode {
        public final static int RELEASE = 0;
        public final static int DEBUG = 1;

        /**
         * Concatenation with an empty string yields decimal text: get(true) returns "1" and
         * get(false) returns "0". The result is never null.
         */
        public static String get(boolean debug) {
            return (debug ? DEBUG : RELEASE) + "";
        }

    }

    /**
     * Two login style codes, 1 and 2. No helper here checks that a given number is one of them.
     */
    public static class LoginStyle {
        public static final int LOGIN_DEFAULT = 1;
        public static final int LOGIN_CHANNEL = 2;
    }

    /**
     * Two home style codes, 1 for normal and 2 for large. isLargeStyle is the only check offered.
     */
    public static class ChannelHomeStyle {
        public static final int HOME_STYLE_NORMAL = 1;
        public static final int HOME_STYLE_LARGE = 2;

        /**
         * Returns true only for exactly 2. A value of 1 and any unlisted number, such as 0 or 3,
         * count as not large.
         */
        public static boolean isLargeStyle(int style) {
            return style == HOME_STYLE_LARGE;
        }
    }
}
