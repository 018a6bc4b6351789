/*
 * Real-name results at login, plus the user's choice to switch account.
 */
package com.lenovo.game.listener;

public interface OnLoginAuthenListener extends OnAuthVerifyListener {
    void onSwichAccount();
}
