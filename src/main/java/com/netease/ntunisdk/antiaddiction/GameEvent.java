/*
 * Describes one anti-addiction event with the login and role identifiers it concerns, converts it
 * to and from JSON and builds the signed request sent for it. The constructors take identity from
 * another event, a GameRole or explicit values, and each stamps a fresh key from the
 * elapsed-realtime clock, while copy() keeps the key. INIT, QUERY or CHECK_QUERY and
 * IS_NEED_REALNAME map to fixed request classes, and every other type goes through the config's
 * channel stub.
 */
package com.netease.ntunisdk.antiaddiction;

import android.os.SystemClock;

import com.netease.ntunisdk.aas.net.ConfigRequest;
import com.netease.ntunisdk.aas.net.EventResponse;
import com.netease.ntunisdk.aas.net.QueryAasRequest;
import com.netease.ntunisdk.aas.net.RealnameRequest;
import com.netease.ntunisdk.aas.net.SignedRequest;
import com.netease.ntunisdk.aas.wigdet.AasLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷事件的封装，可与JSON互转并生成对应的请求。
 */
public class GameEvent {

    /**
     * Copies identity, online time, roleEnterSN and timestamp, but not quitReason, sdkVersion or
     * appChannel, and gives the new event its own key.
     */
    public GameEvent(EventType e, GameEvent copy) {
        this.type = e;
        this.loginChannel = copy.loginChannel;
        this.loginSN = copy.loginSN;

        this.udid = copy.udid;
        this.aid = copy.aid;
        this.sdkUid = copy.sdkUid;
        this.hostId = copy.hostId;
        this.roleId = copy.roleId;
        this.onlineTime = copy.onlineTime;
        this.roleEnterSN = copy.roleEnterSN;
        this.timeStamp = copy.timeStamp;

        this.platform = copy.platform;
        this.username = copy.username;

        // Keys are milliseconds since boot, so two events made in the same millisecond share a
        // key.
        key = String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * A null role leaves all identity fields unset with platform "ad"; loginSN comes from the
     * role's clientLoginSN.
     */
    public GameEvent(EventType e, GameRole role) {
        this.type = e;
        if (role != null) {
            this.loginChannel = role.loginChannel;
            this.loginSN = role.clientLoginSN;

            this.udid = role.udid;
            this.aid = role.aid;
            this.sdkUid = role.sdkUid;
            this.hostId = role.hostId;
            this.roleId = role.roleId;

            this.platform = role.platform;
            this.username = role.username;
        }

        key = String.valueOf(SystemClock.elapsedRealtime());
    }

    public GameEvent(EventType e, String udid, String sdkuid, String loginChannel, String loginSn, String platform, String username) {
        this.type = e;
        this.udid = udid;
        this.sdkUid = sdkuid;
        this.loginChannel = loginChannel;
        this.loginSN = loginSn;
        this.platform = platform;
        this.username = username;

        key = String.valueOf(SystemClock.elapsedRealtime());
    }

    /**
     * Used by copy and fromJson, which set the key themselves.
     */
    private GameEvent(){

    }

    public long onlineTime = 0L;
    public String sdkVersion;
    public String appChannel;
    /**
     * Starts as QUIT_OTHERS.
     */
    public int quitReason = -1;
    private String key;
    public String udid;
    public int aid;
    public String sdkUid;
    public int hostId;
    public String roleId;
    public String username;
    public String loginSN;
    public String roleEnterSN;
    public EventType type;
    public long timeStamp;
    public String loginChannel;
    public String platform = "ad";

    public static final int QUIT_OTHERS = -1;
    public static final int QUIT_LAST = 1;
    public static final int QUIT_NO_TIME_LEFT = 2;
    public static final int QUIT_CURFEW = 3;
    public static final int QUIT_GUEST_BIND = 4;
    public static final int QUIT_SWITCH_ACCOUNT = 5;
    public static final int QUIT_ROLE_QUIT = 6;
    public static final int QUIT_FOREGROUND = 7;
    public static final int QUIT_REALNAME = 8;

    public boolean fromHistory = false;

    public SignedRequest generateAASRequest() {
        AASConfig config = AntiAddiction.getInstance().getConfig();

        switch (type) {
            case INIT:
                return new ConfigRequest(config.getMainApiPrefix(), config.gameId,
                        loginChannel, appChannel, sdkVersion, platform);
            case CHECK_QUERY:
            case QUERY:
                return new QueryAasRequest(config.getMainApiPrefix(), config.gameId,
                        this.loginSN, this.sdkUid, this.loginChannel, this.platform, this.username);
            case IS_NEED_REALNAME:
                return new RealnameRequest(config.getMainApiPrefix(), config.gameId,
                        this.udid, this.sdkUid, this.loginChannel, this.platform);

            default:
                // Any other type, such as ENTER, TIMING, QUIT or CHECK_ENTER, is built by the
                // channel stub.
                return config.channelStub.generateRequest(config, this);
        }
    }

    /**
     * Unlike the copying constructor, keeps the same key and quitReason; sdkVersion, appChannel
     * and fromHistory are not carried over.
     */
    public GameEvent copy() {
        GameEvent copy = new GameEvent();
        copy.type =  this.type;
        copy.loginChannel = this.loginChannel;
        copy.loginSN = this.loginSN;

        copy.udid = this.udid;
        copy.aid = this.aid;
        copy.sdkUid = this.sdkUid;
        copy.hostId = this.hostId;
        copy.roleId = this.roleId;
        copy.onlineTime = this.onlineTime;
        copy.roleEnterSN = this.roleEnterSN;
        copy.timeStamp = this.timeStamp;
        copy.quitReason = this.quitReason;

        copy.platform = this.platform;
        copy.key = this.key;
        copy.username = this.username;

        return copy;
    }

    /**
     * 更新RoleEnterSN。
     */
    public boolean update(GameEvent otherEvent, EventResponse resp) {
        // Only ENTER, TIMING and QUIT events take the response's roleEnterSN, and only when sdkUid
        // matches; otherEvent.sdkUid and resp must be non-null.
        if (otherEvent == null) return false;
        if ((type != EventType.ENTER) && (type != EventType.TIMING) && (type != EventType.QUIT)) {
            return false;
        }

        if (!otherEvent.sdkUid.equals(this.sdkUid)) return false;

        this.roleEnterSN = resp.roleEnterSN;

        return true;
    }

    public String toJson() {

        JSONObject jo = new JSONObject();
        try {
            jo.put("client_login_sn", this.loginSN);
            jo.put("role_enter_sn", this.roleEnterSN);
            jo.put("login_channel", this.loginChannel);

            jo.put("udid", this.udid);
            jo.put("aid", this.aid);
            jo.put("sdkuid", this.sdkUid);
            jo.put("hostid", this.hostId);
            jo.put("roleid", this.roleId);

            jo.put("online_time", this.onlineTime);
            jo.put("quit_reason", this.quitReason);

            // The type is stored by ordinal, so reading stored events back depends on EventType
            // keeping its order.
            jo.put("type", this.type.ordinal());
            jo.put("key", this.key);

            jo.put("platform", this.platform);
            jo.put("username", this.username);
        } catch (JSONException e) {
            AasLogger.printError(e);
        }


        return jo.toString();
    }

    public static GameEvent fromJson(String json) {
        GameEvent ret = new GameEvent();
        try {
            JSONObject jo = new JSONObject(json);

            ret.loginChannel = jo.optString("login_channel");
            ret.loginSN = jo.optString("client_login_sn");
            ret.roleEnterSN = jo.optString("role_enter_sn");

            ret.udid = jo.optString("udid");
            ret.aid = jo.optInt("aid");
            ret.sdkUid = jo.optString("sdkuid");
            ret.hostId = jo.optInt("hostid");
            ret.roleId = jo.optString("roleid");

            ret.onlineTime = jo.optLong("online_time");
            ret.quitReason = jo.optInt("quit_reason");

            // Falls back to "ad" like the field default.
            ret.platform = jo.optString("platform", "ad");

            ret.username = jo.optString("username");

            // A missing type is read back as QUIT.
            int typeOrd = jo.optInt("type", EventType.QUIT.ordinal());
            ret.type = EventType.values()[typeOrd];
            ret.key = jo.optString("key");
        } catch (JSONException e) {
            AasLogger.printError(e);
        }

        return ret;
    }

    public String getKey() {
        return key;
    }

    public boolean isRelevant(GameEvent otherEvent) {
        if (otherEvent == null) return false;
        // This event's loginSN and sdkUid must be non-null.
        return this.loginSN.equals(otherEvent.loginSN) &&
                this.sdkUid.equals(otherEvent.sdkUid);
    }

    public void setOnlineTime(long onlineTime) {
        // Negative times are clamped, e.g. -5 becomes 0.
        this.onlineTime = onlineTime < 0 ? 0 : onlineTime;
    }

    public void setQuitReason(int reason) {
        this.quitReason = reason;
    }

    public void setRoleEnterSN(String roleEnterSN) {
        this.roleEnterSN = roleEnterSN;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isRelyOnRoleSN() {
        return EventType.TIMING == this.type || EventType.QUIT == this.type;
    }

}
