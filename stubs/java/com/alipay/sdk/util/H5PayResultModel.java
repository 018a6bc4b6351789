/*
 * Stand-in for the Alipay SDK's H5PayResultModel (billing, not rebuilt; see PayTask): the result
 * code of an H5 pay ("9000" paid, "6001" cancelled by the player) and the page to go back to.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {

    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
