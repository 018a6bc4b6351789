/*
 * Gson maps the JSON key feeID onto the field, and the class is Serializable so it can be
 * serialized as part of InitInfo.
 */
package com.lenovo.payplus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One of the game's goods as the pay server lists them, by fee id (the game's ware id).
 */
public class GoodsListBean implements Serializable {
    @SerializedName("feeID")
    public String feeID;
}
