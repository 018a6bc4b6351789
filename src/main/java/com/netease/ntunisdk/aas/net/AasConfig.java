package com.netease.ntunisdk.aas.net;

import com.netease.ntunisdk.antiaddiction.GameEventStore;

/**
 * 防沉迷配置
 */
public final class AasConfig extends GameEventStore {

    /**
     * 是否展示防沉迷倒计时
     */
    public boolean countdownEnabled;

    /**
     * 是否展示防沉迷规则详情
     */
    public boolean detailEnabled;

    /**
     * 实名无效时的规则提示文案
     */
    public String realnameRuleHeader;

    /**
     * 防沉迷规则详情
     */
    public String rulesDetail;
}
