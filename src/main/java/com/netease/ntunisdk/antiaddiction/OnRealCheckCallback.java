/*
 * Single-method callback for the check's result; it passes a real-name status code along with the
 * reason.
 */
package com.netease.ntunisdk.antiaddiction;

/**
 * Outcome of the pre-entry check: limited is true when the role may not enter, with the reason
 * code and message.
 */
public interface OnRealCheckCallback {
    void onFinish(boolean limited, int responseCode, int realNameStatus, String message);
}
