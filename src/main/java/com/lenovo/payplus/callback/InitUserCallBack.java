/*
 * PayInitBiz.getUserInfo calls onSuccess with the response and its parsed UserInitBean, or onError
 * with the failed response.
 */
package com.lenovo.payplus.callback;

import com.lenovo.payplus.bean.UserInitBean;

import app.game.sdk.http.ApiResponse;

/**
 * Hears the pay server's answer to the user's pay init (balance, vouchers), on the main thread.
 */
public interface InitUserCallBack {

    void onSuccess(ApiResponse<UserInitBean> response, UserInitBean model);

    void onError(ApiResponse<UserInitBean> error);
}
