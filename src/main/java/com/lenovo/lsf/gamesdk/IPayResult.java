/*
 * Result codes, and the callback through which doPay reports each pay exactly once.
 */
package com.lenovo.lsf.gamesdk;

/**
 * The game's pay callback.
 */
public interface IPayResult {

    /** 支付成功 */
    int PAY_SUCCESS = 1001;

    /** 支付失败 */
    int PAY_FAILED = 1002;

    /** 用户取消 */
    int PAY_CANCELED = 1003;

    void onPayResult(int resultCode, String signValue, String resultInfo);
}
