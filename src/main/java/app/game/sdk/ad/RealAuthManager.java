/*
 * Runs real-name verification against the server. checkRealAuth sends a signed request and, from
 * the reply, reports success, a minor-user failure or a server failure, or opens
 * RegistRealAuthDialog through startRealAuth and showRealAuthDialog when the server's config says
 * this entry point needs verifying. submitRealAuth sends the decrypted identity number and name in
 * a signed request and reports success only when certificationStatus is 1. Both report to the
 * caller's OnAuthVerifyListener. checkRealAuth derives the realm from headType, while
 * submitRealAuth takes it from the caller.
 */
package app.game.sdk.ad;

import android.app.Activity;
import android.content.Context;

import com.lenovo.game.bean.RegistAuthResult;
import com.lenovo.game.listener.OnAuthVerifyListener;
import com.lenovo.game.listener.OnLoginAuthenListener;
import com.lenovo.game.ui.RegistRealAuthDialog;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;

import app.game.sdk.http.ApiClient;
import app.game.sdk.http.ApiResponse;
import app.game.sdk.http.RequestParams;
import app.game.sdk.http.ResponseCallback;
import app.channel.DeviceInfoProvider;
import app.channel.ServerConfig;

/**
 * 实名验证管理类
 *
 */
public enum RealAuthManager {
    INIT;

    //启动实名认证
    public void checkRealAuth(final Activity activity, String st, int headType, final OnAuthVerifyListener authListener) {
        // Any exception while building or sending the request is caught and printed, and
        // authListener is then never called.
        try{
            LogUtil.d("verification", "--doCheckRealAuth: ");
            RequestParams params = new RequestParams();
            params.put("appId",ServerConfig.getKeyVersion(activity));
            params.put("openAppId", SDKUtility.getAppID(activity));
            params.put("sign_type", "RSA2");
            // The signature covers appId, openAppId and sign_type as they stand at this point;
            // params put after this line, including "sign" itself, are not part of the computed
            // value.
            String sign = ServerConfig.signParams(activity, params.params);
            params.put("sign", sign);

            String appId = SDKUtility.getAppID(activity);
            // headType 2 uses the fixed realm; any other value, 1 included, uses the app id, so
            // headType 0 sends a realm equal to openAppId.
            String realm = headType == 2 ? "cashier.example" : appId;

            // Only headType 1 counts as the login flow; it is passed to the dialog as isLogin.
            boolean isLogin = headType == 1;
            ApiClient.post(ServerConfig.ApiUrls.getCertificationUrl(activity))
                    .param("realm", realm)
                    .param("token", st)
                    .body(params)
                    .execute(new ResponseCallback<RegistAuthResult>(RegistAuthResult.class) {
                        // Holds the last response code this callback saw, so onError reports 0
                        // unless onSuccess ran first.
                        public int code = 0;

                        @Override
                        public void onSuccess(ApiResponse<RegistAuthResult> apiResponse) {
                            super.onSuccess(apiResponse);
                            // With no parsed result, onSuccess calls no listener at all.
                            if (apiResponse.getResult() != null){
                                RegistAuthResult authResult = apiResponse.getResult();
                                // A normal reply is code 10000 with non-null data; checks then run
                                // in this order: status 1 succeeds, then a minor gets
                                // onBackFailed(1001, message), then the verify config is
                                // consulted.
                                code = authResult.code;
                                //【10000】正常返回
                                if (code == 10000 && authResult.data != null) {
                                   if (authListener != null) {
                                       //【1】已通过
                                       if (authResult.data.certificationStatus == 1) {
                                           //【通过实名验证】
                                           authListener.onBackSuccess(true, authResult.data.args, authResult.data.pi);
                                       } else {
                                           //用户判断是否需要验证
                                           if (authResult.data.minors) {
                                               //当前为未成年用户
                                               authListener.onBackFailed(1001, authResult.message);
                                           } else {
                                               //成年用户判断认证的配置
                                               RegistAuthResult.DataBean.VerifyConfigStatusBean configStatusBean = authResult.data.verifyConfigStatus;
                                               // A null config counts as no verification needed and
                                               // reports success; otherwise isNeedVerify and
                                               // isForceVerify are both evaluated for this
                                               // headType, and the second becomes the dialog's
                                               // isForced flag.
                                               if (configStatusBean != null && configStatusBean.isNeedVerify(headType)) {
                                                   //需要实名认证并弹框
                                                   boolean isForced = configStatusBean.isForceVerify(headType);
                                                   // The dialog gets the same token and realm as this
                                                   // request, and its success reaches authListener
                                                   // through showRealAuthDialog.
                                                   startRealAuth(RealAuthManager.this, activity, st, realm, isForced, isLogin, authListener);
                                               } else {
                                                   authListener.onBackSuccess(true, authResult.data.args, authResult.data.pi);
                                               }
                                           }

                                       }

                                   }

                                } else {
                                    // Also runs when the code is 10000 but data is null, with the
                                    // server's code and message; for example, code 20001 gives
                                    // onBackFailed(20001, message).
                                    if (authListener != null)
                                        authListener.onBackFailed(authResult.code,authResult.message);
                                }
                            }
                        }

                        @Override
                        public void onError(ApiResponse<RegistAuthResult> response) {
                            // code is this callback's field, not a value taken from the error
                            // response.
                            super.onError(response);
                            if (authListener != null) {
                                authListener.onBackFailed(code, "");
                            }
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used from the callback; it only forwards to showRealAuthDialog.
     */
    public static void startRealAuth(RealAuthManager manager, Activity activity, String st, String realm,
                                     boolean isForced, boolean isLogin, final OnAuthVerifyListener authListener) {
        manager.showRealAuthDialog(activity, st, realm, isForced, isLogin, authListener);
    }

    //提交实名信息
    public void submitRealAuth(Context context, String st, String identity, String realName, String realm, final OnAuthVerifyListener callBack) {
       RequestParams params = new RequestParams();
        params.put("appId", ServerConfig.getKeyVersion(context));
        params.put("deviceModel",DeviceInfoProvider.getDeviceModel(context));
        // identity and realName arrive encrypted and are decrypted here, before signing, so the
        // signature covers the plain values.
        params.put("idNumber",ServerConfig.decryptWithKey(context,identity));
        params.put("name",ServerConfig.decryptWithKey(context,realName));

        // Every field up to sign_type goes into the map passed to signParams; "sign" is added
        // after the signature is computed.
        params.put("openAppId", SDKUtility.getAppID(context));
        params.put("osVersion", DeviceInfoProvider.getOsVersion(context));
        params.put("sdkVersion", "V3.2.3");
        params.put("sign_type", "RSA2");

       String sign = ServerConfig.signParams(context, params.params);
	   params.put("sign", sign);

       // secure() is set on this request, which carries the identity number and name, and not on
       // the request in checkRealAuth.
       ApiClient.get(ServerConfig.ApiUrls.getIdentifyCertUrl(context))
                .param("realm", realm)
                .param("token", st)
                .body(params)
                .secure()
                .execute(new ResponseCallback<RegistAuthResult>(RegistAuthResult.class) {
                    // Values reported by onError when onSuccess has not set them; a network error
                    // before any reply gives onBackFailed(0, "error").
                    public int code = 0;
                    public String message = "error";
                    public boolean certified = false;

                    @Override
                    public void onSuccess(ApiResponse<RegistAuthResult> apiResponse) {
                        super.onSuccess(apiResponse);
                        if (apiResponse.getResult() != null) {
                            RegistAuthResult response = apiResponse.getResult();
                            code = response.code;
                            message = response.message;
                            if (response.code == 10000 && response.data != null) {
                                if (callBack != null) {
                                    // Only status 1 counts as certified; any other status is
                                    // reported as a failure with the reply's code and message, so
                                    // code 10000 with status 0 gives onBackFailed(10000, message).
                                    certified = (response.data.certificationStatus == 1);
                                    if (certified) {
                                        callBack.onBackSuccess(certified, response.data.args, response.data.pi);
                                    } else {
                                        callBack.onBackFailed(code, message);
                                    }
                                }
                            } else {
                                if (callBack != null)
                                    callBack.onBackFailed(code, message);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiResponse<RegistAuthResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onBackFailed(code, message);
                        }
                    }
                });
    }
    /**
     * 显示实名认证弹框
     */
    public final void showRealAuthDialog(Activity activity, String st, String realm, boolean isForced, boolean isLogin, final OnAuthVerifyListener authListener) {
        // Wraps authListener: dialog success is forwarded, dialog failures are not passed on, and
        // an account switch is forwarded only when authListener also implements
        // OnLoginAuthenListener. authListener is used without a null check, so the success path
        // needs a non-null listener.
        OnLoginAuthenListener authenListener = new OnLoginAuthenListener() {
            @Override
            public void onBackSuccess(boolean real, int args, String pi) {
                authListener.onBackSuccess(real, args, pi);
            }

            @Override
            public void onBackFailed(int code, String errorMsg) {

            }

            @Override
            public void onSwichAccount() {
                if (authListener instanceof OnLoginAuthenListener) {
                    ((OnLoginAuthenListener) authListener).onSwichAccount();
                }
            }
        };
        RegistRealAuthDialog dialog = new RegistRealAuthDialog(activity, st, realm,
                isForced, isLogin, authenListener);
        dialog.showDialog();
     }
}
