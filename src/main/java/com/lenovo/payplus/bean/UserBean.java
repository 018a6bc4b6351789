/*
 * Gson fills balance from the "balance" key; an answer without that key leaves it at 0.
 */
package com.lenovo.payplus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's pay account: the balance, in cents.
 */
public class UserBean implements Serializable {
    @SerializedName("balance")
    public int balance;
}
