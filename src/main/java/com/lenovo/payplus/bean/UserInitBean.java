package com.lenovo.payplus.bean;

import shaded.json.mapping.annotation.JsonKey;

import java.io.Serializable;
import java.util.List;

/**
 * The pay server's answer to the user's pay init: the user's balance and vouchers.
 */
public class UserInitBean implements Serializable {
    @JsonKey("body")
    public BodyBean body;

    public static class BodyBean implements Serializable {
        @JsonKey("userInfo")
        public UserDataBean userInfo;
        @JsonKey("voucher")
        public List<VoucherBean> voucher;
    }
}
