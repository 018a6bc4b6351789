/*
 * Two single-instance server calls, reached through PayInitBiz.INIT. Each posts the app id from
 * SDKUtility plus its own params to a PayUrls address, then hands the answer to the caller's
 * callback. In both success and error, the base ResponseCallback handling runs first; then the
 * caller gets the response and, on success, its parsed result. No state is kept between calls, so
 * they can run in any order.
 */
package com.lenovo.payplus.biz;

import android.app.Activity;

import com.lenovo.game.utility.SDKUtility;
import com.lenovo.payplus.bean.InitInfo;
import com.lenovo.payplus.bean.UserInitBean;
import com.lenovo.payplus.callback.InitInfoCallBack;
import com.lenovo.payplus.callback.InitUserCallBack;

import app.game.sdk.http.ApiClient;
import app.game.sdk.http.ApiResponse;
import app.game.sdk.http.ResponseCallback;
import app.pay.PayUrls;

/**
 * The pay server's init calls: the app's (merchant, goods, pay channels) and the user's (balance,
 * vouchers).
 */
public enum PayInitBiz {
    INIT;

    /**
     * Posts appId and accountId to the app init address; the InitInfo.class token names the type
     * the answer is read into.
     */
    public void initSdk(Activity activity, String accountId, final InitInfoCallBack callBack) {
        ApiClient.post(PayUrls.getInitAppUrl(activity))
                .param("appId", SDKUtility.getAppID(activity))
                .param("accountId", accountId)
                .execute(new ResponseCallback<InitInfo>(InitInfo.class) {
                    @Override
                    public void onSuccess(ApiResponse<InitInfo> response) {
                        // The base handling runs before the caller's callback sees the response.
                        super.onSuccess(response);
                        callBack.onSuccess(response, response.getResult());
                    }

                    @Override
                    public void onError(ApiResponse<InitInfo> response) {
                        super.onError(response);
                        callBack.onError(response);
                    }
                });
    }

    /**
     * Same pattern as initSdk, adding realm and userId; the answer is read into UserInitBean.
     */
    public void getUserInfo(Activity activity, String realm, String userId, String accountId, final InitUserCallBack callBack) {
        ApiClient.post(PayUrls.getInitUserUrl(activity))
                .param("appId", SDKUtility.getAppID(activity))
                .param("realm", realm)
                .param("userId", userId)
                .param("accountId", accountId)
                .execute(new ResponseCallback<UserInitBean>(UserInitBean.class) {
                    @Override
                    public void onSuccess(ApiResponse<UserInitBean> response) {
                        super.onSuccess(response);
                        callBack.onSuccess(response, response.getResult());
                    }

                    @Override
                    public void onError(ApiResponse<UserInitBean> response) {
                        super.onError(response);
                        callBack.onError(response);
                    }
                });
    }
}
