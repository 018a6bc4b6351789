/*
 * Connects a Lenovo game SDK to the SdkBase contract, covering startup, automatic login, real-name
 * checking, payment and the exit dialog. Login runs in two asynchronous stages. doAutoLogin stores
 * the session token in the UIN and SESSION props. doCheckRealAuth then records the real-name
 * result and reports loginDone. checkOrder turns an OrderInfo into a GamePayRequest, and the pay
 * callback settles the order through checkOrderDone. At each start and finish point a JSON record
 * with func, step and usually unisdk_code is saved through saveClientLog. Every Lenovo call casts
 * myCtx to Activity.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.lsf.gamesdk.GamePayRequest;
import com.lenovo.lsf.gamesdk.IAuthResult;
import com.lenovo.lsf.gamesdk.IPayResult;
import com.lenovo.lsf.gamesdk.LenovoGameApi;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLenovo extends SdkBase
{
    // Log标识
    private static final String TAG = "SdkLenovo";

    // Lenovo_Open默认值
    private static final String CHANNEL = "lenovo_open";
    private static final String SDK_VERSION = "3.2.3";
    private static final String UNISDK_VERSION = SDK_VERSION;

    /**
     * The context is handed to SdkBase. Later methods cast myCtx to Activity, so those calls throw
     * ClassCastException unless it is one.
     */
    public SdkLenovo(Context ctx)
    {
        super(ctx);
        UniSdkUtils.d(TAG, "SdkLenovo constructed");
    }

    // Lenovo_Open初始化
    @Override
    public void init(OnFinishInitListener callback)
    {
        UniSdkUtils.d(TAG, "init");
        // The united-login and exit-view features are set before the Lenovo SDK is initialised.
        setFeature("FEATURE_NEED_UNITED_LOGIN", true);
        setFeature("FEATURE_EXIT_VIEW", true);

        final String appId = getPropStr("APPID");
        UniSdkUtils.d(TAG, "init...appId=" + appId);
        // APPID comes from the prop store. The same value is sent again as the appid pay parameter
        // in checkOrder.
        LenovoGameApi.doInit((Activity) myCtx, appId);
        LenovoGameApi.isLimitLoginTime(true);

        // finishInit(0) runs as soon as doInit returns, with no callback from the Lenovo SDK. Init
        // is therefore always reported as successful.
        callback.finishInit(0);

        JSONObject extraJson = new JSONObject();
        try
        {
            extraJson.putOpt("step", "onInitDone");
            extraJson.putOpt("func", "init");
            extraJson.putOpt("unisdk_code", 0);
        }
        catch (JSONException e)
        {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
    };

    // Lenovo_OpenLogin过程
    @Override
    public void login() {
        UniSdkUtils.d(TAG, "login");
        // The login_start record below is saved after doAutoLogin returns. If the SDK calls
        // onFinished synchronously, the loginDone record is written before it.
        LenovoGameApi.doAutoLogin((Activity) myCtx, new IAuthResult() {
            @Override
            public void onFinished(final boolean ret, final String data) {
                UniSdkUtils.d(TAG, "doAutoLogin onFinished, ret=" + ret + ", data=" + data);
                JSONObject extraJson = new JSONObject();
                try
                {
                    extraJson.putOpt("func", "doAutoLogin.onFinished");
                    extraJson.putOpt("step", "loginDone");
                    extraJson.putOpt("raw_msg", "ret=" + ret + ", data=" + data);
                }
                catch (JSONException e)
                {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }

                // On success loginDone is not called here. The call is deferred to
                // doCheckRealAuth, whose two callbacks each finish the login.
                if (ret) {
                    UniSdkUtils.d(TAG, "login success");
                    // UIN is fixed at "0" and the token from data becomes SESSION. getLoginUid and
                    // getLoginSession return these values once logged in.
                    setPropStr("UIN", "0");
                    setPropStr("SESSION", data);
                    setLoginStat(1);
                    setJFSauth("deviceid", getPropStr("DEVICE_ID"), false);

                    try
                    {
                        extraJson.putOpt("unisdk_code", "0");
                    }
                    catch (JSONException e)
                    {
                        UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                    }
                    // The session token just stored is passed to the real-name check.
                    doCheckRealAuth(data);
                }
                else {
                    UniSdkUtils.e(TAG, "login failed");
                    // Common props are reset before the failure is reported, so a failed attempt
                    // leaves no state from an earlier login.
                    resetCommonProp();
                    int status = 10;
                    // Example: data "USS-0101" gives status 2. Any other value, including null,
                    // gives 10, because equals is called on the literal.
                    if ("USS-0100".equals(data) || "USS-0101".equals(data) || "USS-0103".equals(data)) {
                        status = 2;
                    }
                    try
                    {
                        extraJson.putOpt("unisdk_code", "" + status);
                    }
                    catch (JSONException e)
                    {
                        UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                    }
                    loginDone(status);
                }
                // On success this record is saved after the real-name request has been started. On
                // failure it is saved after loginDone.
                saveClientLog(null, extraJson.toString());
            }
        });
        JSONObject extraJson = new JSONObject();
        try
        {
            extraJson.putOpt("func", "LenovoGameApi.doAutoLogin");
            extraJson.putOpt("step", "login_start");
        }
        catch (JSONException e)
        {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
    }

    @Override
    public void logout() {}

    // Lenovo_Open获取Session
    @Override
    public String getLoginSession() {
        // The not-logged-in sentinel here is "not_login", while getLoginUid returns an empty
        // string in the same state.
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    // Lenovo_Open获取UID
    @Override
    public String getLoginUid() {
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }

    @Override
    public void openManager() {}

    // Lenovo_Open订单检查
    @Override
    public void checkOrder(final OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "checkOrder");

        String payCallback = getPropStr("PAY_CB_URL");
        // A missing callback URL is sent as an empty notifyurl instead of null.
        if (payCallback == null) {
            payCallback = "";
        }
        String appId = getPropStr("APPID");
        String appKey = getPropStr("APP_KEY");

        // The channel-specific product id is looked up under "lenovo_open". It falls back to the
        // generic product id when the lookup is empty or missing.
        String productID = (String) orderInfo.getSdkPids().get(this.getChannel());
        if(TextUtils.isEmpty(productID)) {
            productID = orderInfo.getProductId();
        }
        int waresid;
        try {
            // Lenovo needs a numeric ware id. For example, "1001" parses, while "gold_60" fails:
            // the order is closed with status 3 and no pay request is sent.
            waresid = Integer.parseInt(productID);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "not Integer productID");
            orderInfo.setOrderErrReason("not Integer productID");
            orderInfo.setOrderStatus(3);
            checkOrderDone(orderInfo);
            return;
        }

        String orderID = orderInfo.getOrderId();
        // Amount in cents for the whole order, rounded to the nearest cent. For example, price 6.0
        // and count 2 give 1200, and price 4.99 gives 499.
        int amount = Math.round(orderInfo.getProductCurrentPrice() * orderInfo.getCount() * 100.f);
        String etc = orderInfo.getOrderEtc();

        UniSdkUtils.d(TAG, "payCallback=" + payCallback);
        UniSdkUtils.d(TAG, "appId=" + appId);
        UniSdkUtils.d(TAG, "productID=" + productID);
        UniSdkUtils.d(TAG, "waresid=" + waresid);
        UniSdkUtils.d(TAG, "orderID=" + orderID);
        UniSdkUtils.d(TAG, "amount=" + amount);
        UniSdkUtils.d(TAG, "etc=" + etc);

        // The order's etc string is sent as private info when it is non-empty. Otherwise the order
        // id is sent, so the field is never blank unless both are.
        String cpPrivateInfo = TextUtils.isEmpty(etc) ? orderID : etc;

        GamePayRequest request = new GamePayRequest();
        request.addParam("notifyurl", payCallback);
        request.addParam("appid", appId);
        request.addParam("waresid", waresid);
        request.addParam("exorderno", orderID);
        request.addParam("price", amount);
        request.addParam("cpprivateinfo", cpPrivateInfo);

        // Status 1 marks the order as in progress before doPay. Only the pay callback moves it to
        // 2 or 3.
        orderInfo.setOrderStatus(1);
        // The app key is passed to doPay separately and is not included among the request
        // parameters.
        LenovoGameApi.doPay((Activity) myCtx, appKey, request, new IPayResult() {

            @Override
            public void onPayResult(final int resultCode, final String signValue, final String resultInfo)
            {
                UniSdkUtils.d(TAG, "doPay, onPayResult, resultCode=" + resultCode + ", signValue=" + signValue + ", resultInfo=" + resultInfo);

                // 1001: 支付成功, 1003: 用户取消
                if(1001 == resultCode) {
                    UniSdkUtils.d(TAG, "pay success");
                    orderInfo.setOrderStatus(2);
                } else if(1003 == resultCode) {
                    UniSdkUtils.w(TAG, "pay canceled");
                    orderInfo.setOrderStatus(3);
                    orderInfo.setOrderErrReason("用户已取消购买");
                } else {
                    // Any code other than 1001 or 1003, for example 1002, ends as status 3 with a
                    // generic failure reason.
                    UniSdkUtils.e(TAG, "pay failed");
                    orderInfo.setOrderStatus(3);
                    orderInfo.setOrderErrReason("购买失败");
                }
                JSONObject extraJson = new JSONObject();
                try
                {
                    extraJson.putOpt("func", "IPayResult.onPayResult");
                    extraJson.putOpt("step", "checkOrderDone");
                    extraJson.putOpt("unisdk_code", "" + orderInfo.getOrderStatus());
                    extraJson.putOpt("raw_code", "" + resultCode);
                }
                catch (JSONException e)
                {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                // The record's unisdk_code mirrors the final order status. It is saved before
                // checkOrderDone hands the order back.
                saveClientLog(orderInfo, extraJson.toString());
                checkOrderDone(orderInfo);
            }
        });

        // This Check_start record is written after doPay returns, so its order relative to the
        // callback's record depends on when the SDK responds.
        JSONObject extraJson = new JSONObject();
        try
        {
            extraJson.putOpt("func", "LenovoGameApi.doPay");
            extraJson.putOpt("step", "Check_start");
        }
        catch (JSONException e)
        {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(orderInfo, extraJson.toString());
    }

    @Override
    public void upLoadUserInfo() {}

    // Lenovo_Open退出游戏view
    @Override
    public boolean openExitView() {
        UniSdkUtils.d(TAG, "openExitView");

        // exitDone is reported only when doQuit finishes with ret true. Otherwise nothing is
        // reported and the game keeps running.
        LenovoGameApi.doQuit((Activity) myCtx, new IAuthResult() {

            @Override
            public void onFinished(boolean ret, String data) {
                UniSdkUtils.i("demo", "onFinished：" + data);
                if (ret) {
                    UniSdkUtils.d(TAG, "doQuit onFinished, data=" + data);
                    JSONObject extraJson = new JSONObject();
                    try
                    {
                        extraJson.putOpt("step", "openExitViewDone");
                        extraJson.putOpt("func", "IAuthResult.onFinished");
                    }
                    catch (JSONException e)
                    {
                        UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                    }
                    saveClientLog(null, extraJson.toString());
                    exitDone();
                }
            }
        });

        JSONObject extraJson = new JSONObject();
        try
        {
            extraJson.putOpt("step", "openExitView_start");
            extraJson.putOpt("func", "LenovoGameApi.doQuit");
        }
        catch (JSONException e)
        {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());

        // Returning true tells the caller this channel shows its own exit view. The value is
        // returned immediately, before the user answers.
        return true;
    }

    @Override
    public void exit() {
        UniSdkUtils.d(TAG, "exit");
        // super.exit runs only when the activity is already finishing. Otherwise the call only
        // logs, and exiting is left to the doQuit flow.
        if (null != myCtx) {
            if (((Activity) myCtx).isFinishing()) {
                super.exit();
            }
        }
    }

    // lenovo_open渠道提供实名认证服务: check status
    private void doCheckRealAuth(String session) {
        // Both callbacks end with loginDone(0), so login succeeds whatever the check returns. Only
        // the stored real-name status differs.
        LenovoGameApi.doCheckRealAuth((Activity) myCtx, session, new OnAuthVerifyListener() {

            @Override
            public void onBackSuccess(boolean isAuthened, int age, String pi) {
                UniSdkUtils.d(TAG, "doCheckRealAuth.onBackSuccess, isAuthened=" + isAuthened + ", age=" + age + ", pi=" + pi);

                int verifyStatus;
                // Examples: a verified user aged 20 gives 2, a verified user aged 16 gives 3, and
                // an unverified user gives 0 at any age. Age 18 counts as adult here and in
                // uni2jfRealnameType.
                if(isAuthened) {
                    if(age < 18) {
                        verifyStatus = 3;

                    } else {
                        verifyStatus = 2;
                    }
                } else {
                    verifyStatus = 0;
                }

                JSONObject json = new JSONObject();
                try {
                    json.put("age", age);
                    json.put("pi", pi);
                    // This type uses a separate numbering from verifyStatus. An adult who is
                    // verified gets 0 here but 2 in REAL_NAME_VERIFIED.
                    json.put("realname_type", uni2jfRealnameType(isAuthened, age));
                    UniSdkUtils.i(TAG, "realname json:" + json.toString());
                    setJFSauth("realname", json.toString(), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The prop is stored before extendFuncCall sends the same status, so a handler of
                // that call can read it back.
                setPropInt("REAL_NAME_VERIFIED", verifyStatus);
                JSONObject data = new JSONObject();
                try {
                    data.put("methodId", "getRealnameStatus");
                    data.put("channel", CHANNEL);
                    data.put("status", verifyStatus);
                    // The status goes out as a getRealnameStatus call tagged with this channel's
                    // name.
                    extendFuncCall(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONObject extraJson = new JSONObject();
                try
                {
                    extraJson.putOpt("func", "doCheckRealAuth.onBackSuccess");
                    extraJson.putOpt("step", "realNameVerified");
                    extraJson.putOpt("unisdk_code", "" + verifyStatus);
                }
                catch (JSONException e)
                {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJson.toString());
                loginDone(0);
            }

            @Override
            public void onBackFailed(int errCode, String msg) {
                // On failure neither REAL_NAME_VERIFIED nor the realname auth is written. Any
                // earlier values remain, and the login is still reported as successful.
                UniSdkUtils.d(TAG, "doCheckRealAuth.onBackFailed, code=" + errCode + ", message=" + msg);

                JSONObject extraJson = new JSONObject();
                try
                {
                    extraJson.putOpt("func", "doCheckRealAuth.onBackFailed");
                    extraJson.putOpt("step", "realNameVerified");
                    extraJson.putOpt("unisdk_code", 0);
                    extraJson.putOpt("raw_code", errCode);
                    extraJson.putOpt("raw_msg", msg);
                }
                catch (JSONException e)
                {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJson.toString());
                loginDone(0);
            }
        });
    }

    /**
     * Maps the check result to 0 for a verified adult, 1 for a verified minor and 2 for an
     * unverified user.
     */
    private int uni2jfRealnameType(boolean isAuthened, int age) {
        if(isAuthened) {
            return age >= 18 ? 0 : 1;
        } else {
            return 2;
        }
    }

    @Override
    public String getChannel() {
        // This name also serves as the key for the channel-specific product ids in checkOrder and
        // as the channel in the realname call.
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getUniSDKVersion() {
        return "3.2.3(1)";
    }
}
