package com.netease.ntunisdk.aas.net;

import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.core.network.UrlMethod;

/**
 * 检查进入游戏的请求
 */
public final class CheckEnterRequest extends GameEventRequest {
    /**
     * @param baseUrl   base url
     * @param gameId    The game id
     * @param gameEvent 进入游戏事件
     */
    public CheckEnterRequest(String baseUrl, String gameId, GameEvent gameEvent) {
        // POST; the signature here also covers the JSON text from createJSONData, appended after
        // the path.
        super(baseUrl, gameId, "/check_enter", gameEvent);
    }

    /**
     * 请求方式：POST 方式
     */
    @Override
    public final UrlMethod getMethod() {
        return UrlMethod.POST;
    }
}
