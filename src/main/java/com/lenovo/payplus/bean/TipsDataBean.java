package com.lenovo.payplus.bean;

import shaded.json.mapping.annotation.JsonKey;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" of the pay server's tips answer: what the player gets before and after paying, the
 * descriptions, and the tip shown when a payment is cancelled.
 */
public class TipsDataBean implements Serializable {
    @JsonKey("afterPay")
    public AfterPayBean afterPay;
    @JsonKey("beforePay")
    public BeforePayBean beforePay;
    @JsonKey("desc")
    public DescBean desc;
    @JsonKey("cancelTip")
    public String cancelTip;
    @JsonKey("cancelTipFlag")
    public int cancelTipFlag;

    public String cancelTip() {
        return cancelTip == null ? "" : cancelTip;
    }

    public int cancelTipFlag() {
        return cancelTipFlag;
    }

    public static class TipsBean implements Serializable {
        @JsonKey("tips")
        public List<String> tips;
    }

    public static class AfterPayBean implements Serializable {
        @JsonKey("vipLevel")
        public VipLevelBean vipLevel;
        @JsonKey("consumeBackActivity")
        public TipsBean consumeBackActivity;
        @JsonKey("consumeBackVip")
        public TipsBean consumeBackVip;
    }

    public static class VipLevelBean implements Serializable {
        @JsonKey("levelUpData")
        public LevelUpDataBean levelUpData;
        @JsonKey("vipExpInc")
        public double vipExpInc;
        @JsonKey("tips")
        public TipsBean tips;
    }

    public static class LevelUpDataBean implements Serializable {
        @JsonKey("canBackVip")
        public boolean canBackVip;
        @JsonKey("backVipTips")
        public TipsBean backVipTips;
        @JsonKey("afterPay")
        public VipLevelUpBean afterPay;
        @JsonKey("beforePay")
        public VipLevelUpBean beforePay;
    }

    public static class BeforePayBean implements Serializable {
        @JsonKey("vipLevel")
        public TipsBean vipLevel;
        @JsonKey("consumeBackActivity")
        public TipsBean consumeBackActivity;
        @JsonKey("consumeBackVip")
        public TipsBean consumeBackVip;
    }

    public static class DescBean implements Serializable {
        @JsonKey("activities")
        public TipsBean activities;
        @JsonKey("consumeBackActivity")
        public TipsBean consumeBackActivity;
        @JsonKey("consumeBackVip")
        public TipsBean consumeBackVip;
    }
}
