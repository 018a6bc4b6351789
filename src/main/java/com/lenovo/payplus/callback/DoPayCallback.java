/*
 * Callers must implement both methods, since either outcome can end a pay start.
 */
package com.lenovo.payplus.callback;

import app.pay.request.PayRequest;

/**
 * Hears how PaySdk.initSdk ends: doStartPay with the prepared request when the pay can start, or
 * onPayFailed with the message (a string-resource name) the player confirmed when it cannot.
 * Exactly one of the two is called.
 */
public interface DoPayCallback {

    void doStartPay(PayRequest request);

    void onPayFailed(String message);
}
