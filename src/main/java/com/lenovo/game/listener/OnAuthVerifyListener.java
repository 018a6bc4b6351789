/*
 * Result of a real-name check: the certification on success, or a failure code and text.
 */
package com.lenovo.game.listener;

public interface OnAuthVerifyListener {
    /**
     * @param real whether the user is certified
     * @param args the user's age
     * @param pi the certified user's identifier
     */
    void onBackSuccess(boolean real, int args, String pi);

    void onBackFailed(int code, String errorMsg);
}
