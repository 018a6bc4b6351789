/*
 * UserAuthBiz.getUserAuth calls onSuccess with the response and its parsed UserAuthBean, or
 * onError with the failed response.
 */
package com.lenovo.payplus.callback;

import com.lenovo.payplus.bean.UserAuthBean;

import app.game.sdk.http.ApiResponse;

/**
 * Hears the pay server's answer to a balance query, on the main thread.
 */
public interface UserInfoCallBack {

    void onSuccess(ApiResponse<UserAuthBean> response, UserAuthBean model);

    void onError(ApiResponse<UserAuthBean> error);
}
