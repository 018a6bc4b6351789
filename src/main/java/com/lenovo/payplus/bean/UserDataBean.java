package com.lenovo.payplus.bean;

import shaded.json.mapping.annotation.JsonKey;

import java.io.Serializable;

/**
 * The user's pay account at pay init: the balance, in cents.
 */
public class UserDataBean implements Serializable {
    @JsonKey("balance")
    public int balance;
}
