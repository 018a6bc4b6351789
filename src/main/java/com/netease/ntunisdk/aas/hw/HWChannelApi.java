/*
 * Declares the one channel call that fetches a player's duration info and returns it through a
 * callback.
 */
package com.netease.ntunisdk.aas.hw;

import com.netease.ntunisdk.antiaddiction.Marker;

public interface HWChannelApi extends Marker {

    /**
     * 获取玩家时长信息
     */
    void getPlayerDuration(String requestId, int actionFrom, String uniSdkOpenId, String magicOpenId, int gameState, GetPlayerDurationCallback callback);

}
