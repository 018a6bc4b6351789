/*
 * Holds a role's identity and its anti-addiction state: whether AAS still applies, the real-name
 * flags and the left time that server results set. createAASGameRole fills identity from its
 * arguments and takes udid and login channel from the shared config.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

/**
 * 游戏角色的简单封装信息。
 *
 */
public class GameRole {

    public String appChannel;
    public String loginChannel;
    public String clientLoginSN;
    public String udid;
    public int aid;
    public String sdkUid;
    public String username;
    public int hostId;
    public String roleId;
    public String platform = "ad";

    public boolean isNeedAAS = true;
    private boolean hasRealname = false;
    private int realNameStatus = 0; //0和3视为未实名
    /**
     * -1 means not set yet; 0 makes isTimeUp true.
     */
    private int leftTime = -1;

    /**
     * 获取一个游戏角色
     */
    public static GameRole createAASGameRole(String loginSN, int aid, String sdkUid, String role,
                                      int hostId, String platform, String username) {

        AASConfig config = AntiAddiction.getInstance().getConfig();
        GameRole ret = new GameRole();

        ret.clientLoginSN = loginSN;

        ret.sdkUid = sdkUid;
        ret.aid = aid;
        ret.roleId = role;
        ret.hostId = hostId;

        ret.udid = config.getUdid();
        ret.hasRealname = false;
        ret.loginChannel = config.getLoginChannel();
        // An empty platform keeps the default "ad".
        if (!TextUtils.isEmpty(platform)) {
            ret.platform = platform;
        }

        ret.username = username;

        ret.isNeedAAS = true;

        return ret;
    }

    final void setRealNameStatus(int status) {
        AasLogger.log("GameRole: setRealNameStatus = " + status);
        this.realNameStatus = status;
    }

    final void setHasRealname(boolean hasRealname) {
        AasLogger.log("GameRole: setHasRealname = " + hasRealname);
        this.hasRealname = hasRealname;
    }

    final boolean isRealNameValid() {
        // Valid when hasRealname is set or the status is anything but 0 or 3; e.g. status 4 counts
        // as valid while also making isRealNameRequired true.
        return this.hasRealname ||
                (realNameStatus != 0 &&
                        realNameStatus != 3);
    }

    final int getRealNameStatus() {
        return realNameStatus;
    }

    final void setLeftTime(int leftTime) {
        AasLogger.log("GameRole: setLeftTime = " + leftTime);
        this.leftTime = leftTime;
    }

    final boolean isRealNameRequired() {
        return realNameStatus == 4;
    }

    final int getLeftTime() {
        return leftTime;
    }

    final boolean isTimeUp() {
        return leftTime == 0;
    }
}
