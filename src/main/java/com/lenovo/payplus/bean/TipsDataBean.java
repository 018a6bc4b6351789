/*
 * Gson-mapped model of the tips answer: each @SerializedName binds a JSON key to a field, and the
 * nested static classes mirror the nested objects, most of them ending in a TipsBean that holds a
 * list of tip lines. Fields absent from the JSON keep their Java defaults (null, 0, false).
 */
package com.lenovo.payplus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" of the pay server's tips answer: what the player gets before and after paying, the
 * descriptions, and the tip shown when a payment is cancelled.
 */
public class TipsDataBean implements Serializable {
    @SerializedName("afterPay")
    public AfterPayBean afterPay;
    @SerializedName("beforePay")
    public BeforePayBean beforePay;
    @SerializedName("desc")
    public DescBean desc;
    @SerializedName("cancelTip")
    public String cancelTip;
    @SerializedName("cancelTipFlag")
    public int cancelTipFlag;

    /**
     * Returns an empty string in place of a missing cancelTip, so callers can show or test it
     * without a null check.
     */
    public String cancelTip() {
        return cancelTip == null ? "" : cancelTip;
    }

    public int cancelTipFlag() {
        return cancelTipFlag;
    }

    /**
     * Shared leaf of the tips tree: every before-pay, after-pay and desc entry ends in one of
     * these lists of lines.
     */
    public static class TipsBean implements Serializable {
        @SerializedName("tips")
        public List<String> tips;
    }

    /**
     * Unlike BeforePayBean, its vipLevel is a full VipLevelBean with level-up data and the
     * experience gained, not just a tip list.
     */
    public static class AfterPayBean implements Serializable {
        @SerializedName("vipLevel")
        public VipLevelBean vipLevel;
        @SerializedName("consumeBackActivity")
        public TipsBean consumeBackActivity;
        @SerializedName("consumeBackVip")
        public TipsBean consumeBackVip;
    }

    public static class VipLevelBean implements Serializable {
        @SerializedName("levelUpData")
        public LevelUpDataBean levelUpData;
        /**
         * Read as a double, so a fractional experience gain keeps its fraction.
         */
        @SerializedName("vipExpInc")
        public double vipExpInc;
        @SerializedName("tips")
        public TipsBean tips;
    }

    public static class LevelUpDataBean implements Serializable {
        @SerializedName("canBackVip")
        public boolean canBackVip;
        @SerializedName("backVipTips")
        public TipsBean backVipTips;
        @SerializedName("afterPay")
        public VipLevelUpBean afterPay;
        @SerializedName("beforePay")
        public VipLevelUpBean beforePay;
    }

    public static class BeforePayBean implements Serializable {
        @SerializedName("vipLevel")
        public TipsBean vipLevel;
        @SerializedName("consumeBackActivity")
        public TipsBean consumeBackActivity;
        @SerializedName("consumeBackVip")
        public TipsBean consumeBackVip;
    }

    public static class DescBean implements Serializable {
        @SerializedName("activities")
        public TipsBean activities;
        @SerializedName("consumeBackActivity")
        public TipsBean consumeBackActivity;
        @SerializedName("consumeBackVip")
        public TipsBean consumeBackVip;
    }
}
