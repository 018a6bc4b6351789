/*
 * Callers implement both outcomes: a failure code alone, or a success code with the minutes.
 */
package com.netease.ntunisdk.aas.hw;

/**
 * Answer of {@link HWChannelApi#getPlayerDuration}: the player's play time in minutes, or the
 * failure code.
 */
public interface GetPlayerDurationCallback {
    void onFailure(int errorCode);

    void onSuccess(int code, int minutes);
}
