package com.lenovo.payplus.bean;

import shaded.json.mapping.annotation.JsonKey;

import java.io.Serializable;

/**
 * The user's pay account: the balance, in cents.
 */
public class UserBean implements Serializable {
    @JsonKey("balance")
    public int balance;
}
