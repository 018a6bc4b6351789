/*
 * Callback interface through which the anti-addiction module pushes its results to the game:
 * remaining play time, check results, error codes with messages, logout, real-name prompts and
 * timeouts.
 */
package com.netease.ntunisdk.antiaddiction;

/**
 * What the game hears from the anti-addiction module. Calls may come from a background thread.
 */
public interface AASCallback {
    /**
     * @param enabled  whether play time is limited for the role
     * @param leftTime seconds of play left (Integer.MAX_VALUE without a limit)
     */
    void onAASLeftTime(boolean enabled, long leftTime);

    void onCheckResult(boolean result, boolean detail);

    void onError(int code, String msg);

    void onLogout();

    void onRefillRealname(boolean required, boolean forced);

    void onRefreshRealname();

    void onTimeOut();
}
