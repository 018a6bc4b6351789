/*
 * Gson-mapped entry of the init answer's voucher list; any missing key leaves null, 0 or false.
 */
package com.lenovo.payplus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One of the user's vouchers: its id, the amount it still covers (cents), and whether it is
 * limited (not usable for this pay).
 */
public class VoucherBean implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("availableAmount")
    public int availableAmount;
    @SerializedName("vbIsLimit")
    public boolean vbIsLimit;
}
