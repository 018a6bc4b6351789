package com.lenovo.payplus.bean;

import shaded.json.mapping.annotation.JsonKey;

import java.io.Serializable;

/**
 * The pay server's answer to a balance query.
 */
public class UserAuthBean implements Serializable {
    @JsonKey("user")
    public UserBean userBean;
}
