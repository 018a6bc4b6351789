package com.lenovo.payplus.bean;

import shaded.json.mapping.annotation.JsonKey;

import java.io.Serializable;

/**
 * One of the user's vouchers: its id, the amount it still covers (cents), and whether it is
 * limited (not usable for this pay).
 */
public class VoucherBean implements Serializable {
    @JsonKey("id")
    public String id;
    @JsonKey("availableAmount")
    public int availableAmount;
    @JsonKey("vbIsLimit")
    public boolean vbIsLimit;
}
