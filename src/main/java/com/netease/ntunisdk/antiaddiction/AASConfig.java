/*
 * Holds the anti-addiction settings shared by the SDK: server prefix, API key, device and channel
 * identifiers, on/off status, countdown-float placement and dialog texts. init fills each identity
 * field only while it is still empty, so the first non-empty value supplied wins and later calls
 * cannot replace it. init also creates a channel stub if none was set and derives countDownAllowed
 * from it. setLoginChannelApi swaps the stub and recomputes that flag, while setAasMode can
 * override it directly, so whichever of these runs last decides it.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.channel.ChannelStub;
import com.netease.ntunisdk.aas.channel.StubFactory;
import com.netease.ntunisdk.aas.wigdet.AasLogger;

public class AASConfig {
    public static final long NETWORK_RETRY_TIME_OUT = 2 * 60 * 1000L;
    /**
     * Compared with EventResponse.onlineTimeLeft, which the log messages report in seconds, so the
     * countdown toast path starts below 900 seconds.
     */
    public static final long TOAST_SHOW_AT_TIME = 900L;  // 剩余时间低于该值时显示倒计时Toast
    public static final long UPDATE_FLOAT_TIME_INTERVAL = 3;
    public static final long RESTORE_REAL_NAME_WAIT_FOR_RESULT = 1000;
    public static final long RESTORE_REAL_NAME_WAIT_FOR_ON_PAUSE = 1000;
    public static final long NETWORK_ERROR_SLEEP = 10*1000L;
    public static final long NETWORK_FAILED_SLEEP = 10*1000L;
    /**
     * Used as the delay before the background quit task runs after the app goes to the background.
     */
    public static final long APP_KEEP_LIVE = 60;   //60 seconds
    /**
     * Passed as the interval to DotTimer during AntiAddiction.init.
     */
    public static final long DOT_TIME_INTERVAL = 10;
    public static final int TOAST_DURATION_TIME = 5000;  // Toast显示时间
    private String mainApiPrefix;
    private String apiKey;
    private boolean hasFetchConfig;
    /**
     * isAASClose treats only 0 as closed; any other value, including unexpected ones, counts as
     * open.
     */
    private int status = 1;  // 0：关闭， 1：开启。 默认1
    /**
     * Overwritten by init, setLoginChannelApi and setAasMode; showCountDown also needs
     * realNameDialogEnabled.
     */
    private boolean countDownAllowed = false;
    boolean aasEnabled = true;
    // 默认true，接入方可调用 setAutoTimeoutAlert 修改
    boolean autoTimeoutAlert = true;
    /**
     * The default 0 fails isFloatGravityValid, which accepts only 1 to 3 on each axis, until
     * updateAasCountdownPosition stores real values.
     */
    int floatXGravity = 0;
    int floatYGravity = 0;
    int floatXOffset;
    int floatYOffset;
    String loginChannel;
    String udid;
    public String gameId;
    public ChannelStub channelStub;
    boolean realNameDialogEnabled = false;
    boolean realNameDialogForce = false;
    boolean realNameDialogOther = false;

    String rulesText;
    String rulesHeader;
    String unRealNameOptionalMsg;
    String unRealNameForceMsg;

    AASConfig() {}

    /**
     * Keeps the stored value unless it is null or empty. Example: old "" and new "g1" gives "g1",
     * while old "g1" and new "g2" keeps "g1". A null or empty new value is returned as is when old
     * is empty.
     */
    private static String firstNonEmpty(String oldValue, String newValue) {
        if (TextUtils.isEmpty(oldValue)) {
            return newValue;
        }

        return oldValue;
    }

    public String getApiKey() {
        return apiKey;
    }

    public int getFloatXGravity() {
        return floatXGravity;
    }

    public int getFloatXOffset() {
        return floatXOffset;
    }

    public int getFloatYGravity() {
        return floatYGravity;
    }

    public int getFloatYOffset() {
        return floatYOffset;
    }

    public String getGameId() {
        return gameId;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public String getMainApiPrefix() {
        return mainApiPrefix;
    }

    public String getUdid() {
        return udid;
    }

    /**
     * Safe to call more than once: identity fields are write-once through firstNonEmpty, so a
     * second call only fills fields that are still empty.
     */
    public void init(String gameId, String apiKey, String loginChannel, String udid, String mainApiPrefix) {
        this.gameId = firstNonEmpty(this.gameId, gameId);
        this.apiKey = firstNonEmpty(this.apiKey, apiKey);
        this.loginChannel = firstNonEmpty(this.loginChannel, loginChannel);
        this.udid = firstNonEmpty(this.udid, udid);
        this.mainApiPrefix = firstNonEmpty(this.mainApiPrefix, mainApiPrefix);
        // A stub already installed through setLoginChannelApi is kept, not replaced by the default
        // factory.
        if (channelStub == null) {
            channelStub = new StubFactory().createStub();
        }
        this.countDownAllowed = this.channelStub.supportsDirectEnter();
    }

    /**
     * 反沉迷是否关闭
     */
    public boolean isAASClose() {
        return this.status == 0;
    }

    public boolean isAASReady() {
        // Both a non-empty API prefix and a registered ForegroundMonitor are required, so skipping
        // AntiAddiction.onApplicationCreate keeps roleEnter and roleQuit inactive.
        return !TextUtils.isEmpty(this.mainApiPrefix) && ForegroundMonitor.isRegistered();
    }

    public boolean isFloatGravityValid() {
        return this.floatXGravity > 0 && this.floatXGravity <= 3 &&
                this.floatYGravity > 0 && this.floatYGravity <= 3;
    }

    public boolean isHasFetchConfig() {
        return hasFetchConfig;
    }

    /**
     * Synchronized so the four fields are written together, but the getters and showCountDown read
     * them without the lock.
     */
    public synchronized void setAasMode(boolean countDownAllowed, boolean aasEnabled, String rulesHeader,
                                 String rulesText) {
        this.aasEnabled = aasEnabled;
        this.rulesHeader = rulesHeader;
        this.countDownAllowed = countDownAllowed;
        this.rulesText = rulesText;
    }

    public void setHasFetchConfig(boolean hasFetchConfig) {
        this.hasFetchConfig = hasFetchConfig;
    }

    public void setLoginChannelApi(Marker marker) {
        this.channelStub = new StubFactory(marker).createStub();
        countDownAllowed = this.channelStub.supportsDirectEnter();
    }

    public void setStatus(int aasStatus) {
        this.status = aasStatus;
    }

    public boolean showCountDown() {
        return this.countDownAllowed && this.realNameDialogEnabled;
    }

    public void updateMainHost(String mainHost) {
        // An empty host is ignored, so the prefix can only be replaced by a non-empty value.
        if (!TextUtils.isEmpty(mainHost)) {
            this.mainApiPrefix = mainHost;
            AasLogger.info("updateMainHost to " + this.mainApiPrefix);
        }
    }
    /**
     * Each message is updated on its own; an empty argument leaves that message's previous text in
     * place.
     */
    public void updateUnRealNameText(String optionalMsg, String forceMsg) {
        if (!TextUtils.isEmpty(optionalMsg)) {
            this.unRealNameOptionalMsg = optionalMsg;
        }

        if (!TextUtils.isEmpty(forceMsg)) {
            this.unRealNameForceMsg = forceMsg;
        }
    }
}
