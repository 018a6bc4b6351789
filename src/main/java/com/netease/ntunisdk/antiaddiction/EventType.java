package com.netease.ntunisdk.antiaddiction;

/**
 * 事件类型
 */
public enum  EventType {

    /** 初始化*/
    INIT,
    /** 检测进入游戏*/
    CHECK_ENTER,
    /** 检查查询*/
    CHECK_QUERY,
    /** 进入游戏*/
    ENTER,
    /** 在线 */
    TIMING,
    /** 退出游戏*/
    QUIT,
    /** 查询*/
    QUERY,
    /** 检查是否需要实名*/
    IS_NEED_REALNAME;

}
