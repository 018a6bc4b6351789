package com.lenovo.payplus.bean;

import java.io.Serializable;

/**
 * The VIP level before or after a payment, as the tips answer gives it.
 */
public class VipLevelUpBean implements Serializable {
}
