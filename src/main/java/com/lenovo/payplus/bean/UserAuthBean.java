/*
 * Gson reads the JSON key "user" into userBean; the balance sits one level down, inside it.
 */
package com.lenovo.payplus.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The pay server's answer to a balance query.
 */
public class UserAuthBean implements Serializable {
    @SerializedName("user")
    public UserBean userBean;
}
