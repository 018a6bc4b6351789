package com.lenovo.payplus.bean;

import shaded.json.mapping.annotation.JsonKey;

import java.io.Serializable;

/**
 * One of the game's goods as the pay server lists them, by fee id (the game's ware id).
 */
public class GoodsListBean implements Serializable {
    @JsonKey("feeID")
    public String feeID;
}
