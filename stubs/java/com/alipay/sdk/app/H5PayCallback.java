/*
 * Stand-in for the Alipay SDK's H5PayCallback (billing, not rebuilt; see PayTask): hears the
 * outcome of an H5 pay page that PayTask took over.
 */
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {

    void onPayResult(H5PayResultModel result);
}
