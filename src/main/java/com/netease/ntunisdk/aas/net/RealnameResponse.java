package com.netease.ntunisdk.aas.net;

import com.netease.ntunisdk.antiaddiction.GameEventStore;

/**
 * 是否需要实名认证的返回结果
 */
public final class RealnameResponse extends GameEventStore {
    /**
     * 是否需要强制实名认证
     */
    public boolean forceRealname;

    /**
     * 提示消息
     */
    public String msg;
}
