/*
 * Singleton controller that drives the anti-addiction flow: it reports role entry and exit through
 * AasSession, tracks remaining play time, and shows rules, real-name, logout and time-out dialogs
 * on the game activity's UI thread. init wires the config, session, wrapped callback, floats and
 * foreground listener; roleEnter then starts a session whose results come back through
 * onEnterSuccess, onTimingSuccess, onAASError and onQuerySuccess. After each successful report,
 * scheduleNextTiming books work on timingScheduler under string tags: "5" for the countdown toast,
 * "4" at expiry and "2" for the next timing report, while onBackground uses "1". The volatile
 * flags gameEnded, errorOccurred, roleActive and pendingRequest gate which dialogs and timers may
 * run, and resetState clears timers and the per-session flags. onGameQuit releases the session and
 * drops the singleton so a later getInstance starts fresh.
 */
package com.netease.ntunisdk.antiaddiction;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.net.EventResponse;
import com.netease.ntunisdk.aas.net.QueryResult;
import com.netease.ntunisdk.aas.wigdet.ActivityStateTracker;
import com.netease.ntunisdk.aas.wigdet.FloatingCountdownWindow;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.aas.wigdet.MeasureDialog;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;
import com.netease.ntunisdk.aas.wigdet.ToastController;
import com.netease.ntunisdk.core.logs.Logger;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class AntiAddiction implements AasSession.AasCallback, ForegroundMonitor.ForegroundListener {
    /**
     * Cleared by onGameQuit, so the next getInstance call builds a new controller with a new
     * config and session.
     */
    private static AntiAddiction instance;
    final AasSession aasSession;
    final AASConfig config;
    AASCallback callback;
    private volatile boolean initialized = false;
    /**
     * Starts true and is set from the role in roleEnter; while true, errors, background and
     * foreground handling and the no-time-left dialog are skipped. onQuerySuccess action 1 and
     * onGameQuit set it back to true.
     */
    volatile boolean gameEnded = true;
    RealNameDialog realNameDialog;

    String errorMessage;
    /**
     * Set by notifyGameTimeout and consumed once by showNoTimeLeftDialog; resetState clears it.
     */
    private volatile boolean noTimeLeftFlag;
    volatile Dialog realNameGuideDialog;
    /**
     * Marks that onBackground paused or could not keep timing, so onForeground knows to resume the
     * scheduler or re-enter the session.
     */
    volatile boolean pendingResume;
    /**
     * Set by onAASError; cleared by init, roleEnter and onQuerySuccess actions 0 and 2. While set,
     * foreground and background handling is skipped.
     */
    volatile boolean errorOccurred;
    ToastController leftTimingFloat;
    FloatingCountdownWindow countdownFloat;

    final PendingDialogCache overlayController;
    final AntiBlockQueue roleTracker;
    final TaskScheduler timingScheduler;
    Activity gameActivity;

    /**
     * When true, scheduleNextTiming skips booking the countdown toast; resetState clears it.
     */
    volatile boolean timingActive = false;

    /**
     * When true the rules dialog is suppressed; resetState and roleQuit clear it.
     */
    volatile boolean roleActive = false;

    /**
     * A non-null request also suppresses the rules dialog; endAasProcess refreshes and drops it
     * under the object lock.
     */
    volatile MeasureDialog pendingRequest;

    private AntiAddiction() {
        config = new AASConfig();
        aasSession = new AasSession();

        roleTracker = new AntiBlockQueue();
        overlayController = new PendingDialogCache();
        timingScheduler = new TaskScheduler();
    }


    public static AntiAddiction getInstance() {
        // Creation happens under the class lock so concurrent first calls share one instance.
        synchronized (AntiAddiction.class) {
            if (instance == null) {
                instance = new AntiAddiction();
            }
        }
        return instance;
    }

    /**
     * application的onCreate的时候调用
     */
    public static void onApplicationCreate(Application app) {
        // Must run in Application.onCreate: AASConfig.isAASReady also requires
        // ForegroundMonitor.isRegistered().
        ForegroundMonitor.init(app);
        GameEventStore.setContext(app);
    }

    /**
     * Order matters: the session quits first (with or without a server sync), then local timers
     * and flags are cleared, then any pending request gets a final left-time refresh. Callers pass
     * 2 when time runs out, 8 after a real-name change, and the game's reason from roleQuit.
     */
    void endAasProcess(int type, boolean syncServer) {
        this.aasSession.quit(type, syncServer);
        this.resetState();
        synchronized (this) {
            if (this.pendingRequest != null) {
                this.pendingRequest.refreshLeftTime();
                this.pendingRequest = null;
            }
        }
    }


    final void showLogoutDialog() {
        if (Helper.isActivityGone(this.gameActivity)) {
            return;
        }
        // The overlay controller may hold the dialog back under its id (1003 here, 1001 for the
        // real-name guide); when it does, nothing is posted now.
        if (this.overlayController.blockDialog(1003)) {
            return;
        }
        this.gameActivity.runOnUiThread(new KnowLogoutTask(this));
    }

    final void showRealNameGuide() {
        if (Helper.isActivityGone(this.gameActivity)) {
            return;
        }
        if (this.overlayController.blockDialog(1001)) {
            return;
        }
        this.gameActivity.runOnUiThread(new QuitTask(this));
    }

    /**
     * Falls back to the bundled string resources when the server sent no rules text or header. The
     * dialog is posted only when anti-addiction is enabled, no role is active, no request is
     * pending and the text is non-empty.
     */
    private void showRulesDialog(long availableTime, boolean gotoRealName) {
        if (Helper.isActivityGone(this.gameActivity)) {
            return;
        }
        String rulesText = this.config.rulesText;
        String rulesHeader = this.config.rulesHeader;
        if (TextUtils.isEmpty(rulesText)) {
            rulesText = this.gameActivity.getString(R.string.noah_game__aas_rules);
        }
        if (TextUtils.isEmpty(rulesHeader)) {
            rulesHeader = this.gameActivity.getString(R.string.noah_game__aas_rules_header);
        }
        if (this.config.aasEnabled && !this.roleActive && this.pendingRequest == null
                && !TextUtils.isEmpty(rulesText)) {
            this.gameActivity.runOnUiThread(
                    new RealNameTask(this, rulesText, availableTime, gotoRealName, rulesHeader));
        }
    }

    final void showRealnameGuideDialog(String message) {
        if (Helper.isActivityGone(this.gameActivity)) {
            return;
        }
        // Only one guide dialog exists at a time; checkRealnameStatus and updateRealnameStatus
        // dismiss and clear it.
        if (this.realNameGuideDialog != null) {
            AasLogger.info("mCurrentRealnameGuideDialog is not null");
            return;
        }
        boolean forceRealName = this.aasSession.isForceRealName();
        this.gameActivity.runOnUiThread(new RealNameTipTask(this, message, forceRealName));
    }

    final void showRealnameResultDialog(String message, boolean forceRealName) {
        if (Helper.isActivityGone(this.gameActivity)) {
            return;
        }
        this.gameActivity.runOnUiThread(new CheckTipTask(this, message, forceRealName));
    }

    final void requestRealnameStatus() {
        // Same status sync as recheckRealnameStatus; only the result handler differs, retry here
        // and logout in the other.
        this.aasSession.syncStatus(new RetryQueryHandler(this));
    }

    final void recheckRealnameStatus() {
        this.aasSession.syncStatus(new LogoutQueryHandler(this));
    }

    /**
     * 查询实名认证状态，结果通过回调返回
     *
     * @param sdkUid   SDK用户ID
     * @param platform 平台
     * @param clientSN 渠道登录序列号
     */
    public void checkRealnameStatus(String sdkUid, String platform, String clientSN) {
        // Missing uid or platform reports a failed check at once without a server call; this
        // relies on init having set the callback.
        if(TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(platform)) {
            this.callback.onCheckResult(false, false);
            return;
        }

        // Any open guide dialog is dismissed before the new check so its result is not stacked on
        // an old prompt.
        synchronized (this) {
            if (realNameGuideDialog != null) {
                realNameGuideDialog.dismiss();
                realNameGuideDialog = null;
            }
        }
        // The login serial is stored first so the session sends it with this check.
        this.updateAasClientLoginSn(clientSN);
        this.aasSession.checkRealnameStatus(config.getUdid(), sdkUid, config.getLoginChannel(),
                platform, null, new CheckResultCallback(this));
    }

    /**
     * 校验实名状态及剩余时间
     */
    public void checkRealnameWithSn(String clientLoginSn, int userId, String userName,
            String roleId, int serverId, String sign, String extra) {
        AasLogger.info("checkRealnameWithSn: " + clientLoginSn + "" +
                userId + ", sdkUid:" + userName + ", roleId:" + roleId + ", hostId:" + serverId);
        this.updateAasClientLoginSn(clientLoginSn);
        GameRole role = GameRole.createAASGameRole(clientLoginSn, userId, userName, roleId, serverId, sign, extra);
        this.aasSession.check(role, new RealCheckFinishCallback(this));
    }

    public String getApiKey() {
        return this.config.getApiKey();
    }

    public AASConfig getConfig() {
        return config;
    }

    /**
     * 返回接入游戏的activity
     *
     * @return 游戏activity
     */
    public Activity getGameActivity() {
        return gameActivity;
    }

    public String getGameId() {
        return this.config.getGameId();
    }

    /**
     * 初始化反沉迷接口
     *
     * @param activity      游戏activity
     * @param gameId        GAME_ID
     * @param apiKey        API_KEY
     * @param sdkTag        登录渠道
     * @param token
     * @param udid          设备ID
     * @param aasProductUrl 接口地址前缀
     * @param frameToken
     * @param callback      会在该callback中回调异步处理结果
     */
    public synchronized void init(Activity activity, String gameId, String apiKey, String sdkTag,
                                  String token, String udid, String aasProductUrl, String frameToken,
                                  AASCallback callback) {
        // Runs once per instance until onGameQuit clears the flag; the method lock keeps two
        // concurrent calls from both passing this test.
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        Logger.init(activity);
        ActivityStateTracker.getInstance().register(activity);

        this.errorOccurred = false;
        this.noTimeLeftFlag = false;
        this.gameActivity = activity;
        this.config.init(gameId, apiKey, sdkTag, udid, aasProductUrl);
        // Seeds the default real-name messages from resources; later server values replace them
        // only when non-empty.
        this.config.updateUnRealNameText(
                activity.getString(R.string.noah_game__aas_realname_verify_optional_msg),
                activity.getString(R.string.noah_game__aas_realname_verify_force_msg));
        // Only the wrapper is kept and registered with the span-click listener, so every later
        // callback goes through ForwardingCallback.
        this.callback = new ForwardingCallback(this, callback);
        NtSdkTagParser.OnSpanClickListener.registerAASCallback(this.callback);
        this.aasSession.init(sdkTag, token, frameToken, this);
        DotTimer.DotTimerHolder.INSTANCE.init(this.timingScheduler, AASConfig.DOT_TIME_INTERVAL, this.aasSession, "");
        this.leftTimingFloat = new ToastController(this.gameActivity);
        this.countdownFloat = new FloatingCountdownWindow(this.gameActivity);
        this.countdownFloat.setListener(new RealNameDialogCallback(this));
        // From here on onBackground and onForeground are delivered; onGameQuit removes the
        // listener.
        ForegroundMonitor.addListener(this);
    }

    /**
     * 使用SDK内部逻辑主动退出游戏
     */
    public void notifyGameTimeout() {
        // Does nothing before init, when no callback exists. Otherwise the flag lets a later
        // showNoTimeLeftDialog call show the dialog once.
        if (this.callback != null) {
            this.noTimeLeftFlag = true;
            this.callback.onTimeOut();
        }
    }

    @Override
    public void onAASError(GameEvent gameEvent, AasSession.AasErrorType errorType, String extra) {
        // The error flag is set even when the rest is skipped, which still blocks background and
        // foreground handling.
        AasLogger.error("", gameEvent, errorType, extra);
        this.errorOccurred = true;
        if (this.gameEnded || Helper.isActivityGone(this.gameActivity)) {
            return;
        }
        // Timers and flags are cleared before any branch, so every handled error stops the
        // countdown.
        this.resetState();
        switch (errorType) {
            case NORMAL:
                // 状态初始
                this.aasSession.reset();
                if (TextUtils.isEmpty(extra)) {
                    extra = this.gameActivity.getString(R.string.noah_game__aas_internal_error);
                }
                this.errorMessage = extra;
                if (this.callback != null) {
                    this.callback.onAASLeftTime(true, 0);
                }
                this.showRealNameGuide();
                break;
            case STOP_AAS:
                // STOP_AAS reports no limit with Integer.MAX_VALUE and shows nothing.
                this.callback.onAASLeftTime(false, Integer.MAX_VALUE);
                break;
            case USER_LOGOUT:
                if (!TextUtils.isEmpty(extra)) {
                    this.errorMessage = extra;
                }
                if (this.callback != null) {
                    this.callback.onAASLeftTime(true, 0);
                }
                this.showLogoutDialog();
                break;
            // Both cases share the time-out handling; handleTimeOut decides between the dialog and
            // the game callback.
            case FORCE_REAL_NAME:
            case TIME_OUT_FOR_AAS:
                if (!TextUtils.isEmpty(extra)) {
                    this.errorMessage = extra;
                }
                this.handleTimeOut();
                break;
            default:
                break;
        }

    }

    public void onActivityPaused(Activity activity) {
        // Only the game's own activity pauses or resumes the overlay queue and role tracker; other
        // activities are ignored.
        if (activity == this.gameActivity) {
            this.overlayController.pause();
            this.roleTracker.onPause();
        }
    }

    public void onActivityResume(Activity activity) {
        if (activity == this.gameActivity) {
            this.overlayController.resume();
            this.roleTracker.onResume();
        }
    }

    @Override
    public void onBackground(Activity activity) {
        // With timing support a BackgroundQuitTask is booked under tag "1" after APP_KEEP_LIVE,
        // and onForeground cancels it if the game returns first. Without it the scheduler is
        // paused and pendingResume is set.
        if (!this.gameEnded && !this.errorOccurred) {
            AasLogger.info("onBackground, no quit");
            if (this.config.channelStub.supportsTiming()) {
                this.timingScheduler.schedule(new BackgroundQuitTask(this),
                        AASConfig.APP_KEEP_LIVE, "1", true);
            } else {
                this.timingScheduler.pause();
                this.pendingResume = true;
            }
        }
    }

    @Override
    public void onEnterSuccess(GameEvent gameEvent, EventResponse response) {
        AasLogger.info(String.format(Locale.CHINA, "aas enter success, onlineTimeLeft: %d seconds",
                response.onlineTimeLeft));
        // realnameType 0 or 1 shows the rules without a real-name jump, 4 shows them with the
        // jump, and any other value shows no rules dialog.
        int needRealName = response.realnameType;
        if (needRealName == 0 || needRealName == 1) {
            this.showRulesDialog(response.onlineTimeLeft, false);
        } else if (needRealName == 4) {
            this.showRulesDialog(response.onlineTimeLeft, true);
        }
        this.errorMessage = response.message;
        // No time left: end without a server sync, show the float and skip the callback and
        // timers.
        if (response.onlineTimeLeft <= 0) {
            this.endAasProcess(2, false);
            this.showLeftTimingFloat(response);
            return;
        }
        if (this.callback != null) {
            this.callback.onAASLeftTime(true, response.onlineTimeLeft);
        }
        // DotTimer runs only after a successful enter; resetState stops it.
        DotTimer.DotTimerHolder.INSTANCE.start(response.onlineTimeLeft);
        this.scheduleNextTiming(gameEvent, response);
    }


    @Override
    public void onForeground(Activity activity) {
        if (!this.gameEnded && !this.errorOccurred) {
            AasLogger.info("onForeground");
            // With timing support, a pending resume re-enters the session; otherwise the "1" quit
            // task booked in onBackground is cancelled. Without timing support the paused
            // scheduler is resumed.
            if (this.config.channelStub.supportsTiming()) {
                if (this.pendingResume) {
                    this.aasSession.reenter();
                    this.pendingResume = false;
                } else {
                    this.timingScheduler.cancel("1");
                }

            } else if (this.pendingResume) {
                this.timingScheduler.resume();
                this.pendingResume = false;
            }
        }
    }


    /**
     * 游戏退出时调用，释放资源。请在游戏退出时调用
     */
    public void onGameQuit() {
        // Timers stop before the session is released; clearing initialized lets init run again,
        // though the singleton itself is dropped below.
        this.resetState();
        this.aasSession.release();
        this.initialized = false;
        this.gameEnded = true;
        this.overlayController.clear();
        ForegroundMonitor.removeListener(this);
        instance = null;
    }

    @Override
    public void onQuerySuccess(GameEvent gameEvent, GameEventStore storage) {
        // Actions 0 and 2 clear the error and re-enter, 1 ends the game and reports no limit, 3
        // logs out, and any other value is ignored.
        int action = ((QueryResult) storage).getPrefs();
        switch (action) {
            case 0:
            case 2:
                this.errorOccurred = false;
                this.aasSession.reenter();
                break;
            case 1:
                this.gameEnded = true;
                this.resetState();
                this.callback.onAASLeftTime(false, Integer.MAX_VALUE);
                break;
            case 3:
                this.callback.onLogout();
                break;
        }
    }

    public void onRealName(boolean aasClose, String lctClose, boolean jumpTo, boolean gotoWeb) {
        // Ignored until setRealNameDialog has supplied a dialog.
        if (this.realNameDialog == null || Helper.isActivityGone(this.gameActivity)) {
            return;
        }
        this.gameActivity.runOnUiThread(
                new RealNameCheckTask(this, aasClose, gotoWeb, lctClose, jumpTo));
    }

    public void onRealName(boolean aasClose, String lctClose, boolean jumpTo) {
        // Same as the four-argument form with gotoWeb false.
        this.onRealName(aasClose, lctClose, jumpTo, false);
    }

    @Override
    public void onResetData(String msg) {
        if (this.callback != null) {
            this.callback.onError(1, msg);
        }
    }

    @Override
    public void onTimingSuccess(GameEvent gameEvent, EventResponse response) {
        AasLogger.info(String.format("aas timing success, onlineTimeLeft: %d seconds",
                response != null ? response.onlineTimeLeft : 0));
        // An empty message keeps the previous errorMessage, whereas onEnterSuccess always
        // overwrites it.
        if (!TextUtils.isEmpty(response.message)) {
            this.errorMessage = response.message;
        }
        if (response.onlineTimeLeft <= 0) {
            this.endAasProcess(2, false);
            this.showLeftTimingFloat(response);
            return;
        }
        if (this.callback != null) {
            this.callback.onAASLeftTime(true, response.onlineTimeLeft);
        }
        this.scheduleNextTiming(gameEvent, response);
    }

    /**
     * 查询用户剩余时间
     *
     * @return 剩余时间信息的JSON字符串，不可用时返回null
     */
    public String queryAASLeftTime() {
        // Returns null when anti-addiction is closed, not ready, or the session has no status map;
        // otherwise the map's entries become the JSON fields.
        if (this.config.isAASClose() || !this.config.isAASReady()) {
            return null;
        }
        HashMap<String, String> statusMap = this.aasSession.buildStatusMap();
        if (statusMap == null) {
            return null;
        }
        String jsonStr = new JSONObject(statusMap).toString();
        return jsonStr;
    }

    /**
     * 角色数据上报，会开启防沉迷上报流程
     */
    public void roleEnter(String clientLoginSn, int userId, String userName, String roleId, int serverId,
            String sign, String extra) {
        // Cleared before the readiness check, so an ignored call still clears an earlier error.
        this.errorOccurred = false;
        GameRole gameRole = GameRole.createAASGameRole(clientLoginSn, userId, userName, roleId, serverId, sign, extra);
        this.updateAasClientLoginSn(clientLoginSn);
        if (this.config.isAASClose() || !this.config.isAASReady()) {
            // 反沉迷关闭或未就绪
            AasLogger.info("roleEnter ignore");
            // Closed or not ready is reported as no limit with Integer.MAX_VALUE.
            this.callback.onAASLeftTime(false, Integer.MAX_VALUE);
            return;
        }
        // The role tracker may hold the entry back (-1 is passed as its extra argument). Otherwise
        // gameEnded mirrors the role's need for anti-addiction, so a role that does not need it
        // keeps timers and dialogs gated.
        if (!this.roleTracker.shouldBlock(AntiBlockQueue.OperationType.ROLE_ENTER, gameRole, -1)) {
            // 进入反沉迷流程
            this.gameEnded = !gameRole.isNeedAAS;
            this.aasSession.enter(gameRole);
        }
    }


    /**
     * 角色登出上报，会结束防沉迷上报流程
     *
     * @param reason 退出原因
     */
    public void roleQuit(int reason) {
        AasLogger.info("Enter roleQuit:" + " reason=" + reason);
        if (this.config.isAASClose()) {
            AasLogger.info("aas is closed");
            return;
        }
        if (!this.config.isAASReady()) {
            AasLogger.info("aas is not ready");
            return;
        }
        // Pending overlays and tracked roles are cleared before the process ends with a server
        // sync, then the active-role mark is dropped.
        this.overlayController.clear();
        this.roleTracker.reset();
        this.endAasProcess(reason, true);
        this.roleActive = false;
    }

    /**
     * 控制防沉迷开关
     *
     * @param aasStatus 0：关闭， 1：开启
     */
    public void setAASStatus(int aasStatus) {
        this.config.setStatus(aasStatus);
    }

    public void setAutoTimeoutAlert(boolean autoAlertNoTime) {
        this.config.autoTimeoutAlert = autoAlertNoTime;
    }

    public void setLoginChannelApi(Marker marker) {
        this.config.setLoginChannelApi(marker);
    }

    /**
     * 更新客户端登录序列号
     *
     * @param clientSN 登录序列号
     */
    public void updateAasClientLoginSn(String clientSN) {
        this.aasSession.setClientLoginSN(clientSN);
    }

    /**
     * 更新防沉迷显示倒计时浮层的位置
     *
     * @param xGravity 屏幕 左中右: 左1，中2，右3
     * @param yGravity 屏幕 上中下: 上1，中2，下3
     * @param xOffset  x轴偏移
     * @param yOffset  y轴偏移
     */
    public void updateAasCountdownPosition(int xGravity, int yGravity, int xOffset, int yOffset) {
        // While the countdown is not shown the whole call is dropped, so values passed earlier are
        // not remembered for later.
        if (!this.config.showCountDown()) {
            return;
        }
        this.config.floatXGravity = xGravity;
        this.config.floatYGravity = yGravity;
        this.config.floatXOffset = xOffset;
        this.config.floatYOffset = yOffset;
        // refreshLayout runs only once the float exists, which init creates.
        if (this.countdownFloat != null) {
            this.countdownFloat.refreshLayout();
        }
    }

    public void updateMainHost(String mainHost) {
        this.config.updateMainHost(mainHost);
    }

    /**
     * 更新当前的实名认证的状态
     */
    public void updateRealnameStatus(String userId, String userName, String udid, boolean hasRealname,
            boolean realname_verify_prefs, boolean isRealNameOK,
            boolean realname_prefs_onlychangeone, int realname_current) {

        AasLogger.info(String.format(Locale.CHINA, "updateRealnameStatus : %b, %b, %d",
                isRealNameOK, realname_prefs_onlychangeone, realname_current));
        // A closed state clears queued roles and dialogs and skips all real-name handling.
        if (this.config.isAASClose()) {
            AasLogger.info("aas is closed");
            this.roleTracker.reset();
            this.overlayController.clear();
            return;
        }

        // Neither flag set means a forced real-name flow is showing, so this result is ignored.
        if (!hasRealname && !realname_prefs_onlychangeone) {
            AasLogger.info("force realname present, ignore the guide realname result");
            return;
        }

        // Both comparisons use the session's stored state before any branch changes it.
        boolean sameSdkUid = this.aasSession.isSameSdkUid(userId);
        boolean statusChanged = this.aasSession.isStatusChanged(userId, isRealNameOK, realname_current,
                realname_prefs_onlychangeone);

        // A non-empty user with either no verify preference or the change-one preference is
        // handled here; an empty user, or a verify preference without change-one, falls to the
        // logout branch.
        if (!TextUtils.isEmpty(userId) && (!realname_verify_prefs || realname_prefs_onlychangeone)) {
            if (realname_prefs_onlychangeone) {
                // When no entered role matches, the tracker and real-name dialogs are cleared
                // first.
                GameRole role = this.roleTracker.findEnteredRole(userId);
                if (role == null) {
                    this.roleTracker.reset();
                    this.overlayController.clearRealname();
                    // Same user with a changed status: end with reason 8 without a server sync,
                    // query the new status, and drop any guide dialog.
                    if (sameSdkUid && statusChanged) {
                        AasLogger.info(
                                "quit the aas process, and query the new status");
                        this.endAasProcess(8, false);
                        this.aasSession.query();
                        synchronized (this) {
                            if (this.realNameGuideDialog != null) {
                                this.realNameGuideDialog.dismiss();
                                this.realNameGuideDialog = null;
                            }
                        }

                    } else {
                        this.aasSession.syncRealnameStatus(this.config.getUdid(),
                                userId, this.config.getLoginChannel(), udid, userName,
                                new NoopGameEventCallback(this));
                    }
                } else {
                    // With a known role, its own identifiers are sent and SyncRealNameCallback
                    // receives the reported values.
                    this.aasSession.syncRealnameStatus(role.udid, role.sdkUid, role.loginChannel,
                            role.platform,
                            role.username,
                            new SyncRealNameCallback(this, userId, isRealNameOK,
                                    realname_prefs_onlychangeone));
                }
            } else {
                // Without the change-one preference, roles blocked for this user are released with
                // the new status.
                this.roleTracker.stopBlock(userId, isRealNameOK, realname_prefs_onlychangeone);
            }
        } else {
            // Only the session's own user resets local state, but logout is reported whenever a
            // callback exists.
            if (sameSdkUid) {
                this.resetState();
                this.roleTracker.reset();
                this.overlayController.clear();
            }
            if (this.callback != null) {
                this.callback.onLogout();
            }
        }
    }

    final void handleTimeOut() {
        // The dialog is shown when an enter is still pending or automatic alerts are on; otherwise
        // the game is told through onTimeOut and may later call showNoTimeLeftDialog.
        if (this.aasSession.isEnterPending() || this.config.autoTimeoutAlert) {
            this.showNoTimeLeftDialogInner();
        } else {
            this.notifyGameTimeout();
        }
    }

    final void resetState() {
        // Stops DotTimer and every scheduled task, hides the countdown float on the UI thread when
        // it is in use, and clears the per-session flags.
        DotTimer.DotTimerHolder.INSTANCE.stop();
        this.timingScheduler.cancelAll();
        if (this.gameActivity != null && this.countdownFloat != null && this.config.showCountDown()) {
            this.gameActivity.runOnUiThread(new HideCountdownTask(this));
        }
        this.timingActive = false;
        this.roleActive = false;
        this.noTimeLeftFlag = false;
    }

    private void scheduleNextTiming(GameEvent gameEvent, EventResponse response) {
        AasLogger.info("scheduleNextTiming: " + response.getTimingInterval(), gameEvent);
        if (!this.gameEnded && !this.timingActive && !Helper.isActivityGone(this.gameActivity)
                && response.onlineTimeLeft > 0) {
            long delay;
            // Below 900: the toast starts within 2 units, e.g. 500 left gives delay 2 and a toast
            // from 498, and 2 left gives delay 0 and a toast from 2. Otherwise it starts when 899
            // remain, e.g. 3600 left gives delay 2701 and a toast from 899.
            if (response.onlineTimeLeft < AASConfig.TOAST_SHOW_AT_TIME) {
                delay = response.onlineTimeLeft > 2 ? 2 : 0;
                this.timingScheduler.schedule(
                        new CountDownToastTask(this, response.onlineTimeLeft - delay, response.msgTip), delay, "5", true);
            } else {
                delay = response.onlineTimeLeft - (AASConfig.TOAST_SHOW_AT_TIME - 1);
                this.timingScheduler.schedule(
                        new CountDownToastTask(this, AASConfig.TOAST_SHOW_AT_TIME - 1, response.msgTip), delay, "5", true);
            }
        }

        // These three steps run even when the toast was skipped: the float update, the expiry task
        // under "4" at onlineTimeLeft and the next timing report under "2" after the server's
        // interval.
        this.showLeftTimingFloat(response);
        this.timingScheduler.schedule(new ResumeSchedulerTask(this, response), response.onlineTimeLeft, "4", true);
        this.timingScheduler.schedule(new TimingDueTask(this, gameEvent, response), response.getTimingInterval(), "2", true);
    }

    private void showLeftTimingFloat(EventResponse response) {
        // The float appears only when the countdown is allowed, the user has not completed
        // real-name verification, and the activity is alive.
        if (!this.config.showCountDown()) {
            return;
        }
        if(this.aasSession.isRealNameOk()){
            return;
        }
        if (Helper.isActivityGone(this.gameActivity)) {
            return;
        }
        AasLogger.info(String.format("showLeftTimingFloat: %b, %b, %b",this.aasSession.isRealNameOk(), this.aasSession.isNeedAASAndRealname() ,
                this.aasSession.isForceRealName()));
        this.gameActivity.runOnUiThread(new DurationSyncTask(this, response));
    }

    /**
     * 显示防沉迷弹框
     *
     * @param title                  标题
     * @param message                正文
     * @param spanClickListener      可点击内容span标签的点击监听
     * @param okButtonLabel          按钮1的文字
     * @param okClickListener        按钮1的事件
     * @param cancelButtonLabel      按钮2的文字
     * @param acceptCancelAuthClicks 按钮2的事件
     */
    public boolean showAASDialog(String title, String message, NtSdkTagParser.OnSpanClickListener spanClickListener,
                                 String okButtonLabel, DialogInterface.OnClickListener okClickListener,
                                 String cancelButtonLabel, DialogInterface.OnClickListener acceptCancelAuthClicks) {
        // Returns false only when the activity is gone; true means the dialog was posted, not that
        // it was shown.
        if (Helper.isActivityGone(this.gameActivity)) {
            return false;
        }
        this.gameActivity.runOnUiThread(
                new ShowDialogTask(this, title, message, spanClickListener, okButtonLabel, okClickListener,
                        cancelButtonLabel, acceptCancelAuthClicks));
        return true;
    }

    public synchronized void showNoTimeLeftDialog() {
        // 已经走过安全关闭流程
        if (this.gameEnded) {
            this.noTimeLeftFlag = false;
            return;
        }
        // Shows the dialog only after notifyGameTimeout set the flag, and consumes it so a second
        // call logs instead.
        if (this.noTimeLeftFlag) {
            this.noTimeLeftFlag = false;
            this.showNoTimeLeftDialogInner();
        } else {
            AasLogger.info("showNoTimeLeftDialog is not available");
        }

    }

    public synchronized void showNoTimeLeftDialogInner() {
        if (this.gameEnded) {
            return;
        }
        // Zero time is reported before the dialog is posted, so the game learns of the time-out
        // even if the activity is gone.
        if (this.callback != null) {
            this.callback.onAASLeftTime(true, 0);
        }
        if (!Helper.isActivityGone(this.gameActivity)) {
            this.gameActivity.runOnUiThread(new AntiAddictionCheckTask(this));
        }
    }

    public synchronized void showCheckLimitDialog(int reasonCode, String reasonText) {
        // Without a callback nothing happens; with a dead activity a failed check is reported
        // instead of a dialog.
        if (this.callback == null) {
            return;
        }
        if (Helper.isActivityGone(this.gameActivity)) {
            this.callback.onCheckResult(false, false);
        } else {
            this.gameActivity.runOnUiThread(new QuitCheckTask(this, reasonCode, reasonText));
        }
    }

    public void setRealNameDialog(RealNameDialog realNameDialog) {
        this.realNameDialog = realNameDialog;
    }

    /**
     * These flags feed AASConfig.showCountDown, which gates the countdown float and position
     * updates.
     */
    public void setRealNameDialogStatus(boolean isRealDialogEnabled, boolean isRealDialogForce, boolean isRealDialogOther) {
        this.config.realNameDialogEnabled = isRealDialogEnabled;
        this.config.realNameDialogForce = isRealDialogForce;
        this.config.realNameDialogOther = isRealDialogOther;
    }
}
