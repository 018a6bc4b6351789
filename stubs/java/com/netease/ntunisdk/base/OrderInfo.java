/*
 * Host stand-in: the game's SDK framework's order (see SdkBase), with the members the plug-in and the host
 * example use.
 */
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {

    private final String productId;
    private final Map<String, String> sdkPids = new HashMap<String, String>();
    private String orderId;
    private float productCurrentPrice;
    private int count = 1;
    private String orderEtc;
    private int orderStatus;
    private String orderErrReason;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public Map<String, String> getSdkPids() {
        return sdkPids;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public float getProductCurrentPrice() {
        return productCurrentPrice;
    }

    public void setProductCurrentPrice(float productCurrentPrice) {
        this.productCurrentPrice = productCurrentPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }
}
