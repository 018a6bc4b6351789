/*
 * Sends signed form requests to the advertising server and passes the parsed results back to
 * callers through listeners. Each request fills a RequestParams map and joins its entries into
 * key=value pairs separated by '&'. That string is hashed twice with MD5, with a key appended each
 * time, and the digest is added as the sign field before ApiClient posts the form.
 * HttpJsonAdvertiseParser parses every reply. The ad-list calls give an AdvertiseList, or null, to
 * an AdvertiseListener, while the V-coin and activation-code calls post their outcome to the main
 * thread before calling an OnAuthenListener.
 */
package com.lenovo.game.advertise;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;
import com.lenovo.game.utility.ToastUtils;

import app.game.sdk.http.ApiClient;
import app.game.sdk.http.ApiResponse;
import app.game.sdk.http.RequestParams;
import app.game.sdk.http.ResponseCallback;
import app.channel.DeviceInfoProvider;
import app.channel.ServerConfig;

import java.util.Iterator;
import java.util.Map;

public class AdvertiseServerApi {

    public static final String TAG = "GameAdvertiseServerApi";

    /**
     * changeVcoin compares this with the pay server URL to choose which signing key it uses.
     */
    public static final String HOST_PRODUCT = "https://vb.example/";

    /**
     * The screen type the ad server is asked for: "1" for an activity in portrait, else "0".
     */
    static String screenType(Context context) {
        String screenType =null;
        if(context instanceof Activity) {
            Configuration configuration = context.getResources().getConfiguration();
            int ori = configuration.orientation;
            switch (ori) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    screenType="0";
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    screenType="1";
                    break;
                default:
                    screenType="0";
                    break;
            }

        } else {
            // A context that is not an Activity always yields "0" without reading the
            // configuration.
            screenType="0";
        }
        return screenType;
    }

    /**
     * Requests the ads for one adword id and gives callback the parsed AdvertiseList, or null
     * after a network error or a rejected reply. callback is used without a null check.
     */
    public static void getAdvertiseInfo(final Context context, String appId, String adwordId, String userId,
            String version, AdvertiseListener callback) {
        LogUtil.d(TAG, "getAdvertiseInfo start!");
        String url = ServerConfig.apiUrls.getAdwordUrl(context);

        String screenType = screenType(context);

        RequestParams params = new RequestParams();
        params.put("adwordid", adwordId);
        params.put("adwordtype", "1");
        params.put("appid", appId);
        params.put("screentype", screenType);
        // userid is sent, and therefore signed, only when it is non-empty.
        if(!TextUtils.isEmpty(userId))
            params.put("userid", userId);
        params.put("version", version);

        String source = "";

        try {

            // The string to sign is built in whatever order params.params iterates. For example,
            // entries adwordid=7 and appid=9 visited in that order give "adwordid=7&appid=9&".
            Iterator it = params.params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                source += key + "=" + value + "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "getAdvertiseInfo start!" + e.getMessage());
        }
        // Drops the trailing '&' that the loop leaves after the last pair.
        source = source.substring(0, source.length() - 1);
        String key = "<SDK_ADWORD_SIGN_KEY>";
        // The digest is MD5(MD5(source + key) + key), with both rounds done by ToolApi.md5UTF8.
        // sign is added only after hashing, so it is not part of its own input.
        String encryCode = ToolApi.md5UTF8(source + key);
        encryCode = ToolApi.md5UTF8(encryCode + key);
        params.put("sign", encryCode);
        LogUtil.d(TAG, "getAdvertiseInfo requestRetryHttp!");

        ApiClient.post(url).body(params).execute(new ResponseCallback<String>(String.class) {
            @Override
            public void onSuccess(ApiResponse response) {
                super.onSuccess(response);
                // When the body is empty, callback is not invoked at all.
                if (!TextUtils.isEmpty(response.getRawBody())) {
                    AdvertiseList info = HttpJsonAdvertiseParser.parseAdvertiseInfo(context, response.getRawBody());
                    // callback also receives null when the parser rejects the reply, for example
                    // for an unexpected code or a missing required field.
                    callback.onCallBack(info);
                    if(info!=null){
                        LogUtil.d(TAG, "getAdvertiseInfo getinfo=" + ((info.adlist != null)?info.adlist.size():""));
                    }
                }
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
                // Transport and server errors are reported the same way as a parse failure, with
                // null.
                callback.onCallBack(null);
            }
        });
    }



    /**
     * Builds the same signed request as getAdvertiseInfo but with a fixed adword id and extra
     * device fields. The reply goes through the same parser and reaches callback under the same
     * null and empty-body rules.
     */
    public static void getAdvertiseInfo_richtext(final Context context, String appId, String userId, String version,
                                                 AdvertiseListener callback) {
        LogUtil.d(TAG, "getAdvertiseInfo richtext start");
        String url = ServerConfig.apiUrls.getAdwordUrl(context);

        String screenType = screenType(context);

        // The rich-text request always uses this fixed id instead of one supplied by the caller.
        String adwordId = "1-2-6";

        RequestParams params = new RequestParams();
        params.put("adwordid", adwordId);
        params.put("adwordtype", "1");
        params.put("appid", appId);
        params.put("screentype", screenType);
        if(!TextUtils.isEmpty(userId))
            params.put("userid", userId);
        params.put("version", version);

        String source = "";

        try {
            Iterator it = params.params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                source += key + "=" + value + "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "getAdvertiseInfo richtext start!" + e.getMessage());
        }
        source = source.substring(0, source.length() - 1);
        String key = "<SDK_ADWORD_SIGN_KEY>";
        String encryCode = ToolApi.md5UTF8(source + key);
        encryCode = ToolApi.md5UTF8(encryCode + key);
        params.put("sign", encryCode);
        // The device and SDK fields are added after sign is computed, so they are not part of the
        // signed string.
        params.put("imei", DeviceInfoProvider.getImei(context));
        params.put("devicemodel",DeviceInfoProvider.getDeviceModel(context));
        params.put("devicebrand",DeviceInfoProvider.getDeviceBrand(context));
        params.put("systemversion", DeviceInfoProvider.getSystemVersion(context));
        params.put("sdkversion", "V3.2.3");
        ApiClient.post(url).body(params).execute(new ResponseCallback<String>(String.class) {
            @Override
            public void onSuccess(ApiResponse response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response.getRawBody())) {
                    AdvertiseList info = HttpJsonAdvertiseParser.parseAdvertiseInfo(context, response.getRawBody());
                    callback.onCallBack(info);
                    if(info!=null){
                        LogUtil.d(TAG, "getAdvertiseInfo richtext getinfo=" + ((info.adlist != null)?info.adlist.size():""));
                    }
                }
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
                callback.onCallBack(null);
            }
        });


    }

    /**
     * Posts a type and a notice word id to the one-word URL without a sign field, and passes no
     * result back to the caller.
     */
    public static void sendAdvertiseInfo_event(final Context context, String type,String noticeWordId) {
        LogUtil.d(TAG, "sendAdvertiseInfo_event start");
        String url = ServerConfig.apiUrls.getAdwordOneUrl(context);

        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("noticeWordId", noticeWordId);

        ApiClient.post(url).body(params).execute(new ResponseCallback<String>(String.class) {
            @Override
            public void onSuccess(ApiResponse response) {
                super.onSuccess(response);
                TextUtils.isEmpty(response.getRawBody());
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
            }
        });
    }

    /**
     * Asks the server to bind a V-coin activity for authName and reports a localized success or
     * failure string to callback. appAdwordId, appid, authName and vbActivityId are all part of
     * the signed string.
     */
    public static void changeVcoin(final Context context, String appid, String authName,
                                   final String appAdwordId, final String vbActivityId, OnAuthenListener callback) {
        LogUtil.d(TAG, "changeVcoin start!");
        String url = ServerConfig.apiUrls.getVbCodeBindUrl(context);

        RequestParams params = new RequestParams();
        params.put("appAdwordId", appAdwordId);
        params.put("appid", appid);
        params.put("authName", authName);
        params.put("vbActivityId", vbActivityId);

        String source = "";

        try {

            Iterator it = params.params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                source += key + "=" + value + "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "changeVcoin start!" + e.getMessage());
        }
        String key;
        // The signing key depends on the configured pay server: when its URL equals HOST_PRODUCT
        // the mobile key is used, otherwise the SDK key that the other requests use.
        if (HOST_PRODUCT.equals(ServerConfig.getPayServerUrl(context))) {
            key = "<MOBILE_ADWORD_SIGN_KEY>";
        } else {
            key = "<SDK_ADWORD_SIGN_KEY>";
        }
        source = source.substring(0, source.length() - 1);
        String encryCode = ToolApi.md5UTF8(source + key);
        encryCode = ToolApi.md5UTF8(encryCode + key);
        params.put("sign", encryCode);
      LogUtil.d(TAG, "changeVcoin params：authName=" + authName + ",appid=" + appid + ",appAdwordId=" + appAdwordId
                + ",vbActivityId=" + vbActivityId + ",sign=" + encryCode);

        ApiClient.post(url).body(params).execute(new ResponseCallback<String>(String.class) {
            @Override
            public void onSuccess(ApiResponse response) {
                super.onSuccess(response);
                // As in the ad requests, an empty body leaves callback uncalled.
                if (!TextUtils.isEmpty(response.getRawBody())) {
                    // parseBindInfo returns the cash-back amount, the "RESULT_CODE_REPEAT" marker,
                    // or an empty string for any other result code or for a reply it cannot parse.
                    // It never returns null.
                    final String cashBackAmount = HttpJsonAdvertiseParser.parseBindInfo(response.getRawBody());
                    if (!TextUtils.isEmpty(cashBackAmount)) {
                        if (cashBackAmount.equals("RESULT_CODE_REPEAT")) {
                            //重复领取V币
                            AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin_repeat");
                            // The analytics event is recorded on the thread running onSuccess. The
                            // listener call is posted to the main looper so the listener can
                            // update the UI.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // 这里更新界面
                                    String strError = context.getResources().
                                            getString(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_repeat"));
                                    callback.onFinished(false, strError);
                                }
                            });
                        } else {
                            AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin_success");
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // 这里更新界面
                                    String strSuccess = context.getResources().getString(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_success"));
                                    // The success resource is a format pattern filled with the
                                    // amount after SDKUtility.vToRMB converts it.
                                    String word = String.format(strSuccess,
                                            SDKUtility.vToRMB(cashBackAmount));
                                    callback.onFinished(true, word);
                                }
                            });

                        }
                    } else{
                        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_vcoin_fail");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // 这里更新界面
                                String strError = context.getResources().getString(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_faile"));
                                // cashBackAmount is always empty in this branch, so any
                                // placeholder in the failure string is filled with an empty
                                // string.
                                String word = String.format(strError,
                                        cashBackAmount);
                                callback.onFinished(false, word);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
                // This failure is reported directly on the thread running onError instead of being
                // posted to the main looper.
                callback.onFinished(false, context.getResources().getString(ResourceProxy.getResource(context, "string", "com_lenovo_pop_vb_get_faile")));
            }
        });
    }

    /**
     * Requests an activation code for authName. On success the code is copied to the clipboard, a
     * toast is shown and the code is passed to callback, which may be null here. Only appAdwordId
     * and authName are signed, and always with the SDK key.
     */
    public static void getActiveCode(final Context context, String appid, String authName, final String appAdwordId,
                                     OnAuthenListener callback) {
        LogUtil.d(TAG, "getActiveCode start!");
        String url = ServerConfig.apiUrls.getActivationBindUrl(context);


        RequestParams params = new RequestParams();
        params.put("appAdwordId", appAdwordId);
        params.put("authName", authName);

        String source = "";

        try {

            Iterator it = params.params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                source += key + "=" + value + "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "getActiveCode start!" + e.getMessage());
        }
        String key = "<SDK_ADWORD_SIGN_KEY>";
        source = source.substring(0, source.length() - 1);
        String encryCode = ToolApi.md5UTF8(source + key);
        encryCode = ToolApi.md5UTF8(encryCode + key);
        params.put("sign", encryCode);
        ApiClient.post(url).body(params).execute(new ResponseCallback<String>(String.class) {
            @Override
            public void onSuccess(ApiResponse response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response.getRawBody())) {
                    final String activeCode = HttpJsonAdvertiseParser.parseActiveCode(response.getRawBody());
                    // parseActiveCode returns an empty string for any non-zero result code or
                    // parse failure, so every such reply ends up in this failure branch.
                    if (TextUtils.isEmpty(activeCode)) {
                        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_active_fail");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // 这里更新界面
                                ToastUtils.makeText(context, ResourceProxy.getResource(context, "string", "com_lenovo_pop_active_get_faile"), Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onFinished(false, context.getString(ResourceProxy.getResource(context, "string", "com_lenovo_pop_active_get_faile")));
                                }
                            }
                        });
                    } else{
                        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click_active_success");
                        // The clipboard write and the toast use UI services, which is why this
                        // work is posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // 这里更新界面
                                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                // 将文本内容放到系统剪贴板里。
                                cm.setText(activeCode);
                                ToastUtils.makeText(context, ResourceProxy.getResource(context, "string", "com_lenovo_pop_active_get_success"), Toast.LENGTH_SHORT).show();
                                if (callback != null) {
                                    callback.onFinished(true, activeCode);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
                // Unlike the empty-code branch, an error shows no toast; only the listener is
                // told.
                if (callback != null) {
                    callback.onFinished(false, context.getString(ResourceProxy.getResource(context, "string", "com_lenovo_pop_active_get_faile")));
                }
            }
        });
    }

}
