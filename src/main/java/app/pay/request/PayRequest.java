/*
 * Holds the fields of one pay and turns them into the signed parameters of the pay page. The
 * constructor takes the game's values, prepare copies the user, notify URL and channel from
 * PaySdk.INIT, and isValid checks the result. toParams and getPayPageUrl build the request from
 * the current state. prepare must run first: before it, userId and payType are null and isValid is
 * false.
 */
package app.pay.request;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.payplus.bean.VoucherBean;

import app.channel.DeviceInfoProvider;
import app.game.sdk.http.ApiClient;
import app.game.sdk.http.RequestParams;
import app.pay.PaySdk;
import app.pay.PayUrls;

/**
 * One pay of the game: its app id, ware id, order number, price in cents, notify URL and private
 * info. PaySdk.initSdk prepares it (the signed-in user and the selected pay channel) and hands it
 * to DoPayCallback.doStartPay; getPayPageUrl is then the pay page for that channel.
 */
public class PayRequest {

    public final String appId;
    public final int waresId;
    public final String exOrderNo;
    public final int price;
    public final String cpPrivateInfo;
    public String notifyUrl;
    public String userId;
    /** The selected channel's product code (ProductCode), set by prepare. */
    public String payType;

    public PayRequest(String appId, int waresId, String exOrderNo, int price, String notifyUrl, String cpPrivateInfo) {
        this.appId = appId;
        this.waresId = waresId;
        this.exOrderNo = exOrderNo;
        this.price = price;
        this.notifyUrl = notifyUrl;
        this.cpPrivateInfo = cpPrivateInfo;
    }

    /**
     * Fills in what the pay init gave: the signed-in user (PaySdk.accountId), the merchant's notify
     * URL when the game gave none, and the selected pay channel.
     */
    public void prepare() {
        PaySdk sdk = PaySdk.INIT;
        userId = sdk.accountId;
        // Only a null or empty game URL is replaced; a URL the game gave is kept.
        if (TextUtils.isEmpty(notifyUrl)) {
            notifyUrl = sdk.notifyUrl;
        }
        // With no selected channel payType is empty, and isValid rejects that.
        payType = sdk.selectedPayType != null ? sdk.selectedPayType.getPayPlusType() : "";
    }

    /**
     * A pay needs the app, the order, a user, a price and a channel.
     */
    public boolean isValid() {
        // E.g. a price of 0, or an empty payType, fails even when the app and order are set.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(exOrderNo) && !TextUtils.isEmpty(userId)
                && price > 0 && !TextUtils.isEmpty(payType);
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The pay page's parameters with the device's, the selected voucher's id if any, and the
     * signature PayUrls.buildSignedParams makes.
     */
    public RequestParams toParams(Context context) {
        // Device values are read again on each call, and the TreeMap sorts the keys whatever order
        // they are put in.
        RequestParams params = new RequestParams()
                .put("terminalID", DeviceInfoProvider.getDeviceId(context))
                .put("osType", "android")
                .put("imei", DeviceInfoProvider.getImei(context))
                .put("imsi", DeviceInfoProvider.getImsi(context))
                .put("macId", "")
                .put("feeID", String.valueOf(waresId))
                .put("fee", String.valueOf(price))
                .put("appId", appId)
                .put("exorderno", exOrderNo)
                .put("notifyurl", notifyUrl)
                .put("cpprivateinfo", cpPrivateInfo)
                .put("userId", userId)
                .put("payType", payType);
        VoucherBean voucher = PaySdk.INIT.selectedVoucher;
        if (voucher != null) {
            // Put before the sign, so the voucher id is covered by the signature.
            params.put("voucherId", voucher.id);
        }
        // The sign is computed from every entry put so far and is added last, so it is not part of
        // its own input.
        params.put("sign", PayUrls.buildSignedParams(params));
        return params;
    }

    /**
     * The pay server's page for this pay on the selected channel, to be opened in PayH5Activity.
     */
    public String getPayPageUrl(Context context) {
        // Encodes the signed parameters, sign included, as the query; each call builds and signs
        // them anew.
        return PayUrls.getPayVoucherUrl(context) + "?" + ApiClient.encode(toParams(context).params);
    }
}
