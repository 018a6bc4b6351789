/*
 * Builds pay-server endpoint URLs, signs request parameters and checks whether a package is
 * installed. Each URL method appends a fixed path to ServerConfig.getPayServerUrl.
 * buildSignedParams turns seven named parameters into a fixed-order string with buildSignString
 * and signs it with RsaSigner, signKey and UTF-8. ensureWeChatInstalled pairs the install check
 * with a toast shown through PaySdk.
 */
package app.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.game.utility.LogUtil;

import app.channel.ServerConfig;
import app.game.sdk.http.RequestParams;
import do_.if_.for_.new_.crypto.RsaSigner;

public class PayUrls {

    /**
     * Base and path are joined as they are, with no slash inserted between them.
     */
    public static String getInitUserUrl(Context context) {
        return ServerConfig.getPayServerUrl(context) + "mobile_init_for_user.xhtml";
    }

    public static String getInitAppUrl(Context context) {
        return ServerConfig.getPayServerUrl(context) + "mobile_init_for_app.xhtml";
    }

    public static String getBalanceUrl(Context context) {
        return ServerConfig.getPayServerUrl(context) + "mobile_check_balance.xhtml";
    }

    public static String getPayVoucherUrl(Context context) {
        return ServerConfig.getPayServerUrl(context) + "mobile_pay_choose_voucher.xhtml";
    }

    public static String getChargeVoucherUrl(Context context) {
        return ServerConfig.getPayServerUrl(context) + "mobile_charge_choose_voucher.xhtml";
    }

    public static String getQueryOrderUrl(Context context) {
        return ServerConfig.getPayServerUrl(context) + "mobile_query_order.xhtml";
    }

    public static String getTipsUrl(Context context) {
        return ServerConfig.getPayServerUrl(context) + "game-ms-user-core/api/tips";
    }

    /**
     * 对请求参数签名的工具方法
     */
    public static String buildSignedParams(RequestParams params) {
        final String signatureMaterial = buildSignString(params);
        LogUtil.i("doPay", "---doChargePay getSignStr----:" + signatureMaterial);
        return RsaSigner.sign(signatureMaterial, signKey, "utf-8");
    }

    public static String signKey = "YOUR_RSA_PRIVATE_KEY";

    public static String buildSignString(RequestParams params) {

        final String terminalID = params.get("terminalID");
        final String osType = params.get("osType");
        final String imei = params.get("imei");
        final String imsi = params.get("imsi");
        final String macId = params.get("macId");
        final String feeID = params.get("feeID");
        final String fee = params.get("fee");

        // Keys and order are fixed whatever params holds: string fields are quoted, feeID and fee
        // are not, osType is written under the key oSType, and a missing key appears as null. For
        // example, feeID 12 and fee 600 end the string with ,feeID:12,fee:600.
        String stringRet = "terminalID:\"" + terminalID + "\"";
        stringRet += ",oSType:\"" + osType + "\"";
        stringRet += ",imei:\"" + imei + "\"";
        stringRet += ",imsi:\"" + imsi + "\"";
        stringRet += ",macId:\"" + macId + "\"";
        stringRet += ",feeID:" + feeID;
        stringRet += ",fee:" + fee;
        return stringRet;

    }

    /**
     * 通用判断是否安装
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            // The flag also matches packages removed with their data kept; only
            // NameNotFoundException counts as not installed.
            pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 确认是否微信已安装
     */
    public static boolean ensureWeChatInstalled(final Context context) {
        boolean isInstalled = true;
        // A non-Activity context skips the check and reports true, since the toast needs an
        // Activity.
        if (context instanceof Activity) {
            isInstalled = PayUrls.isPackageInstalled(context, "com.tencent.mm");
            if (!isInstalled) {
                PaySdk.INIT.showToastWithIcon((Activity) context, "com_lenovo_lsf_pay_weixin_needinstall_text", false,
                        null);
            }
        }
        return isInstalled;
    }
}
