/*
 * Each constant carries the lowercase wire value that getType returns; PayPlusClient sends SZF's
 * value as productCode.
 */
package com.lenovo.payplussdk.api;

/**
 * The pay channels of the pay gateway: WeChat and Alipay in the app (MB) or by QR code (SC), and
 * phone recharge cards (SZF).
 */
public enum ProductCode {
    WX_MB("wx_mb"),
    WX_SC("wx_sc"),
    ALI_MB("ali_mb"),
    ALI_SC("ali_sc"),
    SZF("szf");

    public final String type;

    ProductCode(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
