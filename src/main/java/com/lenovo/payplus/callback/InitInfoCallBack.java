/*
 * onSuccess receives both the raw response and its parsed InitInfo; onError receives only the
 * failed response.
 */
package com.lenovo.payplus.callback;

import com.lenovo.payplus.bean.InitInfo;

import app.game.sdk.http.ApiResponse;

/**
 * Hears the pay server's answer to the app's pay init, on the main thread.
 */
public interface InitInfoCallBack {

    void onSuccess(ApiResponse<InitInfo> response, InitInfo initInfo);

    void onError(ApiResponse<InitInfo> error);
}
