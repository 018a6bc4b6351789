package com.netease.ntunisdk.aas.net;

import com.netease.ntunisdk.antiaddiction.GameEventStore;

/**
 * Reply to a game event (enter, timing, quit, check enter). Times are in seconds. The real-name
 * status parsed from "rm" is kept under each name its readers use: 0 and 3 are not verified, 4
 * must verify.
 */
public final class EventResponse extends GameEventStore {
    public int serverNow;
    public String status;
    public String roleEnterSN;
    public int onlineTimeLimit;
    public int onlineTimeSum;
    public int onlineTimeLeft;
    public String onlineMsg;
    public String msgTip;
    public String message;
    public String warning;
    public String curfewStartTime;
    public String curfewEndTime;
    public int dateType;
    public int nextTimingTime;
    public int realNameStatus;
    public int realnameType;
    public int messageType;

    /**
     * Seconds until the next timing report.
     */
    public long getTimingInterval() {
        return nextTimingTime;
    }

    /**
     * Play seconds that the next timing report counts: the interval the server gave.
     */
    public long getSeconds() {
        return nextTimingTime;
    }
}
