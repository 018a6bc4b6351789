/*
 * Host stand-in: the game's SDK framework that loads a channel plug-in is not rebuilt. This plain stand-in
 * holds only the members the plug-in calls and overrides: props, features, login state, the host auths, and
 * the done-callbacks, which are logged and recorded in doneCalls where the host example can read them.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SdkBase {

    private static final String TAG = "SdkBase";

    protected Context myCtx;

    private final Map<String, String> props = new ConcurrentHashMap<String, String>();
    private final Map<String, Boolean> features = new HashMap<String, Boolean>();
    private final Map<String, String> jfSauths = new HashMap<String, String>();
    private int loginStat;

    /** "loginDone:<code>", "checkOrderDone:<orderId>:<status>", "exitDone", "extendFuncCall:<json>", "exit". */
    public final List<String> doneCalls = new CopyOnWriteArrayList<String>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener callback);

    public abstract void login();

    public abstract void logout();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract void openManager();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void upLoadUserInfo();

    public abstract boolean openExitView();

    public abstract String getChannel();

    public abstract String getSDKVersion();

    public abstract String getUniSDKVersion();

    public void exit() {
        record("exit");
    }

    public void setFeature(String name, boolean enabled) {
        features.put(name, enabled);
    }

    public String getPropStr(String name) {
        return props.get(name);
    }

    public void setPropStr(String name, String value) {
        if (value == null) {
            props.remove(name);
        } else {
            props.put(name, value);
        }
    }

    public void setPropInt(String name, int value) {
        props.put(name, String.valueOf(value));
    }

    public boolean hasLogin() {
        return loginStat == 1;
    }

    public void setLoginStat(int stat) {
        loginStat = stat;
    }

    /** Clears what a login set: the user's props, the login state and the auths. */
    public void resetCommonProp() {
        props.remove("UIN");
        props.remove("SESSION");
        loginStat = 0;
        jfSauths.clear();
    }

    public void setJFSauth(String key, String value, boolean overwrite) {
        if (overwrite || !jfSauths.containsKey(key)) {
            jfSauths.put(key, value);
        }
    }

    public String getJFSauth(String key) {
        return jfSauths.get(key);
    }

    public void saveClientLog(OrderInfo orderInfo, String extraJson) {
        UniSdkUtils.d(TAG, "clientLog " + (orderInfo == null ? "" : orderInfo.getOrderId() + " ") + extraJson);
    }

    public void loginDone(int code) {
        record("loginDone:" + code);
    }

    public void checkOrderDone(OrderInfo orderInfo) {
        record("checkOrderDone:" + orderInfo.getOrderId() + ":" + orderInfo.getOrderStatus());
    }

    public void exitDone() {
        record("exitDone");
    }

    public void extendFuncCall(String json) {
        record("extendFuncCall:" + json);
    }

    private void record(String call) {
        UniSdkUtils.i(TAG, call);
        doneCalls.add(call);
    }
}
