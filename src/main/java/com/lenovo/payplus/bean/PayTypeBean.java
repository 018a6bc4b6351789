/*
 * Payment method entry that Gson fills from JSON, with the numeric "type" key stored in payType.
 * The constants 40, 42, 45, 47 and 51 drive every lookup here: getPayPlusType, getPayTypeIc and
 * getPayTypeName map them to a ProductCode type, a drawable id or a localized label through
 * ResourceProxy. Any other value gets an empty string or 0. The is* predicates group the same
 * constants: 40 and 45 in isMbType, 42 and 47 in isScType, and 51 alone in isSZF.
 */
package com.lenovo.payplus.bean;

import android.content.Context;

import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.payplussdk.api.ProductCode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayTypeBean implements Serializable {
    public static final int ALI_MB = 40;
    public static final int ALI_SC = 42;
    @SerializedName("discount")
    public int discount;
    @SerializedName("enName")
    public String enName;
    @SerializedName("feeRate")
    public int feeRate;
    public boolean isSelected;
    @SerializedName("minFee")
    public int minFee;
    @SerializedName("name")
    public String name;
    @SerializedName("order")
    public int order;
    @SerializedName("type")
    public int payType;
    @SerializedName("productCode")
    public String productCode;
    @SerializedName("twName")
    public String twName;
    @SerializedName("visible")
    public int visible;

    public static final int PHONE = 51;
    public static final long serialVersionUID = 1L;
    public static final String VB = "vb";
    public static final int WEIXIN_MB = 45;
    public static final int WEIXIN_SC = 47;

    public PayTypeBean() {

    }

    public PayTypeBean(int type) {
        this.payType = type;
    }

    /**
     * Resolves nameKey to a string resource id through ResourceProxy, then to its text in the
     * context's current locale, so name is fixed at construction and doesn't follow later locale
     * changes.
     */
    public PayTypeBean(Context context, String nameKey, int type) {
        this.name = context.getString(ResourceProxy.getString(context, nameKey));
        this.payType = type;
    }

    /**
     * Returns "" for any type outside the five constants, including 0 left by the no-argument
     * constructor.
     */
    public String getPayPlusType() {
        if (payType == WEIXIN_MB) {
            return ProductCode.WX_MB.getType();
        }
        if (payType == WEIXIN_SC) {
            return ProductCode.WX_SC.getType();
        }
        if (payType == ALI_MB) {
            return ProductCode.ALI_MB.getType();
        }
        if (payType == ALI_SC) {
            return ProductCode.ALI_SC.getType();
        }
        if (payType == PHONE) {
            return ProductCode.SZF.getType();
        }
        return "";
    }

    /**
     * Returns 0 for unknown types; 0 is never a valid Android resource id, so callers can test for
     * it before setting an image.
     */
    public int getPayTypeIc(Context context) {
        if (payType == WEIXIN_MB) {
            return ResourceProxy.getDrawable(context, "com_lenovo_pay_icon_weixin_mb");
        }
        if (payType == WEIXIN_SC) {
            return ResourceProxy.getDrawable(context, "com_lenovo_pay_icon_weixin_sc");
        }
        if (payType == ALI_MB) {
            return ResourceProxy.getDrawable(context, "com_lenovo_pay_icon_ali_mb");
        }
        if (payType == ALI_SC) {
            return ResourceProxy.getDrawable(context, "com_lenovo_pay_icon_ali_sc");
        }
        if (payType == PHONE) {
            return ResourceProxy.getDrawable(context, "com_lenovo_pay_icon_szf_mb");
        }
        return 0;
    }

    public String getPayTypeName(Context context) {
        if (payType == WEIXIN_MB) {
            return context.getString(ResourceProxy.getString(context, "com_lenovo_pay_type_weixin"));
        }
        if (payType == WEIXIN_SC) {
            return context.getString(ResourceProxy.getString(context, "com_lenovo_pay_type_weixin_qr"));
        }
        if (payType == ALI_MB) {
            return context.getString(ResourceProxy.getString(context, "com_lenovo_pay_type_ali"));
        }
        if (payType == ALI_SC) {
            return context.getString(ResourceProxy.getString(context, "com_lenovo_pay_type_ali_qr"));
        }
        if (payType == PHONE) {
            return context.getString(ResourceProxy.getString(context, "com_lenovo_pay_type_szf"));
        }
        return "";
    }

    public boolean isMbType() {
        return payType == WEIXIN_MB || payType == ALI_MB;
    }

    public boolean isSZF() {
        return payType == PHONE;
    }

    public boolean isScType() {
        return payType == ALI_SC || payType == WEIXIN_SC;
    }

    public boolean isWeiXinMB() {
        return payType == WEIXIN_MB;
    }
}
