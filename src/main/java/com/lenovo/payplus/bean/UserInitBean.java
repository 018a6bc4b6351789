/*
 * Gson maps the nested "body" object into BodyBean, whose userInfo and voucher list come from the
 * user's init answer.
 */
package com.lenovo.payplus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The pay server's answer to the user's pay init: the user's balance and vouchers.
 */
public class UserInitBean implements Serializable {
    @SerializedName("body")
    public BodyBean body;

    public static class BodyBean implements Serializable {
        @SerializedName("userInfo")
        public UserDataBean userInfo;
        @SerializedName("voucher")
        public List<VoucherBean> voucher;
    }
}
