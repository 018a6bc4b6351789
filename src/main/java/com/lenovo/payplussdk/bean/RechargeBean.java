/*
 * Gson-mapped entry of RechargeList.list; cardLimit arrives as strings, so callers parse them
 * before doing any arithmetic.
 */
package com.lenovo.payplussdk.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A phone recharge card the pay gateway takes: its type, name and face values (yuan).
 */
public class RechargeBean implements Serializable {
    @SerializedName("cardType")
    public String cardType;
    @SerializedName("cardName")
    public String cardName;
    @SerializedName("cardLimit")
    public List<String> cardLimit;
}
