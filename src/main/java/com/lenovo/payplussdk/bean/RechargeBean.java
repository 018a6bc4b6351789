package com.lenovo.payplussdk.bean;

import shaded.json.mapping.annotation.JsonKey;

import java.io.Serializable;
import java.util.List;

/**
 * A phone recharge card the pay gateway takes: its type, name and face values (yuan).
 */
public class RechargeBean implements Serializable {
    @JsonKey("cardType")
    public String cardType;
    @JsonKey("cardName")
    public String cardName;
    @JsonKey("cardLimit")
    public List<String> cardLimit;
}
