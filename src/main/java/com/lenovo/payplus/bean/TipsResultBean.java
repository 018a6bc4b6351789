/*
 * Gson-mapped response holding a code, a message and a nested data tree of payment tips. Each
 * accessor walks one path through that tree and checks every link for null, and every list for
 * emptiness. When the path is broken it returns a fixed default: an empty string for text, null
 * for level objects, 0 for numbers and true for afterCanBackVip. The after-pay accessors read
 * data.afterPay, the before-pay ones go through hasBefore and data.beforePay, and the des
 * accessors join whole tip lists from data.desc.
 */
package com.lenovo.payplus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TipsResultBean implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public TipsDataBean data;
    @SerializedName("message")
    public String message;

    /**
     * Defaults to true, not false, when any link down to levelUpData is missing.
     */
    public boolean afterCanBackVip() {
        if ((this.data != null) && (this.data.afterPay != null) && (this.data.afterPay.vipLevel != null) && (this.data.afterPay.vipLevel.levelUpData != null))
            return this.data.afterPay.vipLevel.levelUpData.canBackVip;
        return true;
    }

    public String afterCanBackVipTip() {
        if ((this.data != null) && (this.data.afterPay != null) && (this.data.afterPay.vipLevel != null) && (this.data.afterPay.vipLevel.levelUpData != null) && (this.data.afterPay.vipLevel.levelUpData.backVipTips != null) && (this.data.afterPay.vipLevel.levelUpData.backVipTips.tips != null) && (this.data.afterPay.vipLevel.levelUpData.backVipTips.tips.size() > 0))
            return this.data.afterPay.vipLevel.levelUpData.backVipTips.tips.get(0);
        return "";

    }

    public String afterConsumeBackAc() {
        if ((this.data != null) && (this.data.afterPay != null) && (this.data.afterPay.consumeBackActivity != null) && (this.data.afterPay.consumeBackActivity.tips != null) && (this.data.afterPay.consumeBackActivity.tips.size() > 0))
            return this.data.afterPay.consumeBackActivity.tips.get(0);
        return "";
    }

    public String afterConsumeBackVip() {
        if ((this.data != null) && (this.data.afterPay != null) && (this.data.afterPay.consumeBackVip != null) && (this.data.afterPay.consumeBackVip.tips != null) && (this.data.afterPay.consumeBackVip.tips.size() > 0))
            return this.data.afterPay.consumeBackVip.tips.get(0);
        return "";
    }

    public VipLevelUpBean afterPayVipLevel() {
        if ((this.data != null) && (this.data.afterPay != null) && (this.data.afterPay.vipLevel != null) && (this.data.afterPay.vipLevel.levelUpData != null))
            return this.data.afterPay.vipLevel.levelUpData.afterPay;
        return null;
    }

    /**
     * Returns 0 when data, afterPay or vipLevel is missing; otherwise vipExpInc is returned as it
     * is.
     */
    public double afterVipExpInc() {
        if ((this.data != null) && (this.data.afterPay != null) && (this.data.afterPay.vipLevel != null))
            return this.data.afterPay.vipLevel.vipExpInc;
        return 0;
    }

    /**
     * Here vipLevel's tips is an object holding its own tips list, hence tips.tips;
     * beforeVipLevelTip instead treats vipLevel.tips as the list itself.
     */
    public String afterVipExpIncTip() {
        if ((this.data != null) && (this.data.afterPay != null) && (this.data.afterPay.vipLevel != null) && (this.data.afterPay.vipLevel.tips != null) && (this.data.afterPay.vipLevel.tips.tips != null) && (this.data.afterPay.vipLevel.tips.tips.size() > 0))
            return this.data.afterPay.vipLevel.tips.tips.get(0);
        return "";

    }

    // Joins the first and second activity tips
    public String beforeConsumeBackAc() {
        // Concatenates without a separator: ["a", "b", "c"] gives "ab", a one-item list gives just
        // its first tip, and a missing list gives "".
        String first = "";
        String second = "";
        // hasBefore ensures data and beforePay are non-null before the deeper fields are read.
        if ((hasBefore()) && (this.data.beforePay.consumeBackActivity != null) && (this.data.beforePay.consumeBackActivity.tips != null) && (this.data.beforePay.consumeBackActivity.tips.size() > 0))
            first = this.data.beforePay.consumeBackActivity.tips.get(0);
        if ((hasBefore()) && (this.data.beforePay.consumeBackActivity != null) && (this.data.beforePay.consumeBackActivity.tips != null) && (this.data.beforePay.consumeBackActivity.tips.size() > 1))
            second = this.data.beforePay.consumeBackActivity.tips.get(1);
        return first + second;

    }

    public String beforeConsumeBackVip() {
        if ((hasBefore()) && (this.data.beforePay.consumeBackVip != null) && (this.data.beforePay.consumeBackVip.tips != null) && (this.data.beforePay.consumeBackVip.tips.size() > 0))
            return this.data.beforePay.consumeBackVip.tips.get(0);
        return "";
    }

    /**
     * Reads the beforePay snapshot inside afterPay's levelUpData, not data.beforePay, so it needs
     * the same chain as afterPayVipLevel and ignores hasBefore.
     */
    public VipLevelUpBean beforePayVipLevel() {
        if ((this.data != null) && (this.data.afterPay != null) && (this.data.afterPay.vipLevel != null) && (this.data.afterPay.vipLevel.levelUpData != null))
            return this.data.afterPay.vipLevel.levelUpData.beforePay;
        return null;
    }

    public String beforeVipLevelTip() {
        if ((hasBefore()) && (this.data.beforePay.vipLevel != null) && (this.data.beforePay.vipLevel.tips != null) && (this.data.beforePay.vipLevel.tips.size() > 0))
            return this.data.beforePay.vipLevel.tips.get(0);
        return "";
    }

    public String cancelTip() {
        // Delegates to TipsDataBean when data is present; otherwise returns "" here and 0 in
        // cancelTipFlag.
        if (this.data != null)
            return this.data.cancelTip();
        return "";
    }

    public int cancelTipFlag() {
        if (this.data != null)
            return this.data.cancelTipFlag();
        return 0;
    }

    /**
     * Appends a newline after every tip, so ["x", "y"] gives "x\ny\n" with a trailing newline, and
     * a missing or empty list gives "". desConsumeBackAc and desConsumeBackVip follow the same
     * rule.
     */
    public String desActivities() {
        StringBuffer buffer = new StringBuffer();
        if ((this.data != null) && (this.data.desc != null) && (this.data.desc.activities != null) && (this.data.desc.activities.tips != null)) {
            for (String tip : this.data.desc.activities.tips) {
                buffer.append(tip).append("\n");
            }
        }
        return buffer.toString();
    }

    public String desConsumeBackAc() {
        StringBuffer buffer = new StringBuffer();
        if ((this.data != null) && (this.data.desc != null) && (this.data.desc.consumeBackActivity != null) && (this.data.desc.consumeBackActivity.tips != null)) {
            for (String tip : this.data.desc.consumeBackActivity.tips) {
                buffer.append(tip).append("\n");
            }
        }
        return buffer.toString();
    }

    public String desConsumeBackVip() {
        StringBuffer buffer = new StringBuffer();
        if ((this.data != null) && (this.data.desc != null) && (this.data.desc.consumeBackVip != null) && (this.data.desc.consumeBackVip.tips != null)) {
            for (String tip : this.data.desc.consumeBackVip.tips) {
                buffer.append(tip).append("\n");
            }
        }
        return buffer.toString();
    }

    /**
     * Can return null; unlike the other accessors it does no checking.
     */
    public TipsDataBean getData() {
        return this.data;
    }

    /**
     * Guards the before-pay accessors, which still check each link below beforePay.
     */
    public boolean hasBefore() {
        return (this.data != null) && (this.data.beforePay != null);
    }

}
