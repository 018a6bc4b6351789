/*
 * Single-instance balance query, reached through UserAuthBiz.INIT. It posts appId and accountId to
 * the balance address. After the base ResponseCallback handling, it passes the answer, parsed as
 * UserAuthBean, to the caller's callback.
 */
package com.lenovo.payplus.biz;

import android.app.Activity;

import com.lenovo.game.utility.SDKUtility;
import com.lenovo.payplus.bean.UserAuthBean;
import com.lenovo.payplus.callback.UserInfoCallBack;

import app.game.sdk.http.ApiClient;
import app.game.sdk.http.ApiResponse;
import app.game.sdk.http.ResponseCallback;
import app.pay.PayUrls;

/**
 * The pay server's balance query.
 */
public enum UserAuthBiz {
    INIT;

    public void getUserAuth(Activity activity, String accountId, final UserInfoCallBack callBack) {
        ApiClient.post(PayUrls.getBalanceUrl(activity))
                .param("appId", SDKUtility.getAppID(activity))
                .param("accountId", accountId)
                .execute(new ResponseCallback<UserAuthBean>(UserAuthBean.class) {
                    @Override
                    public void onSuccess(ApiResponse<UserAuthBean> response) {
                        super.onSuccess(response);
                        // getResult gives the parsed UserAuthBean; the caller reads the balance
                        // through its userBean.
                        callBack.onSuccess(response, response.getResult());
                    }

                    @Override
                    public void onError(ApiResponse<UserAuthBean> response) {
                        super.onError(response);
                        // On error only the response reaches the caller; there is no parsed model.
                        callBack.onError(response);
                    }
                });
    }
}
