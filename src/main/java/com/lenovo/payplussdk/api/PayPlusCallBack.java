/*
 * Every method does nothing by default, so an event without an override is dropped silently.
 * onSzfRechange's raw list holds the RechargeBean items that PayPlusClient reads.
 */
package com.lenovo.payplussdk.api;

import java.util.List;

/**
 * Hears the pay gateway: the phone recharge cards it takes, and how an H5 pay ended. onSucess
 * carries the pay page's result code (from the Alipay SDK: "9000" paid, "6001" cancelled), onFailed
 * a page that could not be shown. Override what you need.
 */
public abstract class PayPlusCallBack {

    public void onSzfRechange(String payway, List cards) {
    }

    public void onSucess(String orderId, String code, String msg) {
    }

    public void onFailed(String orderId, String code, String msg) {
    }
}
