/*
 * Same shape as UserBean, read from the "userInfo" object in the body of the init answer.
 */
package com.lenovo.payplus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's pay account at pay init: the balance, in cents.
 */
public class UserDataBean implements Serializable {
    @SerializedName("balance")
    public int balance;
}
