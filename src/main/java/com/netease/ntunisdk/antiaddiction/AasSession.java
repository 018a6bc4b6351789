/*
 * Holds the current role, the event being tracked for it and the event queue, and turns enter,
 * quit, timing, query and check calls into GameEvents handed to the queue or to task objects.
 * enter stops the dot timer, turns a TIMING event into a QUIT copy queued with the elapsed time,
 * and then runs EnterTask. quit stops the timer and, for a TIMING or ENTER event, runs
 * QuitUploadTask, while onTick queues a copy of the TIMING event with the tick's time. Server
 * errors come back through onError into handleResponse, which updates the role's real-name and
 * left-time state and maps the result code to an AasErrorType for the AasCallback.
 */
package com.netease.ntunisdk.antiaddiction;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.net.EventResponse;
import com.netease.ntunisdk.aas.wigdet.AasLogger;

import java.util.HashMap;

/**
 * AAS流程控制器，维护当前角色、当前事件与事件队列。
 */
public class AasSession implements AntiExecutor.ExecuteCallback, DotTimer.TickListener {

    /**
     * Created by the constructor and again by init after release, and null between release and the
     * next init.
     */
    EventQueue eventQueue;

    /**
     * Only ever replaced by a non-empty value, either from setClientLoginSN or from the role
     * passed to enter.
     */
    String clientLoginSN;

    GameRole role;

    /**
     * The event for the role now in the game: enter, quit and onTick read its type to decide what
     * to queue, and handleResponse ignores results unrelated to it unless the code is 400.
     */
    GameEvent currentEvent;

    /**
     * Makes init a no-op until release clears it.
     */
    private boolean initialized;

    /**
     * Category handed to onAASError; handleResponse picks it from the result code.
     */
    public enum AasErrorType {
        USER_LOGOUT,
        STOP_AAS,
        NORMAL,
        FORCE_REAL_NAME,
        TIME_OUT_FOR_AAS;
    }

    public interface AasCallback {
        void onQuerySuccess(GameEvent event, GameEventStore store);
        void onEnterSuccess(GameEvent event, EventResponse resp);
        void onTimingSuccess(GameEvent event, EventResponse resp);
        void onAASError(GameEvent event, AasErrorType ec, String message);
        void onResetData(String json);
    }

    /**
     * Set by init and cleared by release, so handleResponse checks it for null before every
     * notification.
     */
    AasCallback callback;

    /**
     * Leaves eventQueue null until the next init makes a new one, so nothing that uses the queue
     * may run in between.
     */
    final void release() {
        // The queue must be non-null here, so release cannot run twice without an init in between.
        this.eventQueue.reset();
        this.eventQueue = null;
        reset();
        this.callback = null;
        this.initialized = false;
    }

    /**
     * Drops only the role and current event; the queue, callback and clientLoginSN stay.
     */
    final void reset() {
        this.role = null;
        this.currentEvent = null;
    }

    public AasSession() {
        eventQueue = new EventQueue();
    }

    /**
     * Only the first call after construction or release takes effect, binding the queue to this
     * session and, if the config is not fetched yet, uploading an INIT event whose result goes to
     * FetchConfigCallback.
     */
    public final void init(String loginChannel, String appChannel, String sdkVersion, AasCallback callback) {
        AasLogger.log("channel aas: init");
        // The log runs before the guard, so repeated calls still log.
        if (this.initialized) return;

        this.initialized = true;
        this.callback = callback;

        if (eventQueue == null) eventQueue = new EventQueue();
        eventQueue.init(this);

        AntiAddiction manager = AntiAddiction.getInstance();
        if (!manager.getConfig().isHasFetchConfig()) {
            // An empty GameRole leaves the identity fields unset; only the two channels, the SDK
            // version and the default platform reach the config request.
            GameEvent initEvent = new GameEvent(EventType.INIT, new GameRole());
            initEvent.appChannel = appChannel;
            initEvent.loginChannel = loginChannel;
            initEvent.sdkVersion = sdkVersion;

            eventQueue.upload(initEvent, new FetchConfigCallback(this));
        }

    }

    /**
     * 设置service的loginsn
     */
    public final void setClientLoginSN(String clientLoginSN) {
        // Null or empty values are ignored so an existing SN is not wiped.
        if(!TextUtils.isEmpty(clientLoginSN)) {
            this.clientLoginSN = clientLoginSN;
        }
    }

    final void syncStatus(AntiExecutor.ExecuteCallback queryCallback) {
        // Without a role there is nothing to sync; otherwise the config's udid and login channel
        // are sent with the role's sdkUid as openId.
        if (role == null) return;
        syncRealnameStatus(AntiAddiction.getInstance().getConfig().udid, role.sdkUid, AntiAddiction.getInstance().getConfig().loginChannel, role.platform, role.username, queryCallback);
    }

    /**
     * Returns false when the result is not this session's to handle, and true otherwise, even when
     * no callback is set to hear it.
     */
    public final boolean handleResponse(GameEvent event, int resultCode, String desc, int realNameStatus) {

        // IS_NEED_REALNAME results are left to whoever asked, never consumed here.
        if ((event == null) || (event.type == EventType.IS_NEED_REALNAME)) {
            return false;
        }

        // 400时不要求与当前事件相关
        if (400 != resultCode) {
            if ((currentEvent == null) || (!currentEvent.isRelevant(event))) return false;
        }

        // Any code but 200 sets left time to 0, which makes isTimeUp true so buildStatusMap
        // reports 0, and 405 also marks the role as real-named; 200 ends AAS for the role. E.g. a
        // relevant 405 sets hasRealname, leftTime 0 and reports TIME_OUT_FOR_AAS.
        if (role != null) {
            role.setRealNameStatus(realNameStatus);
            if (resultCode != 200) {
                if (resultCode == 405) {
                    role.setHasRealname(true);
                }
                role.setLeftTime(0);
            } else {
                role.isNeedAAS = false;
            }
        }

        switch (resultCode) {

            case 100:
                if (callback == null) return true;
                callback.onAASError(event, AasErrorType.USER_LOGOUT, desc);
                break;

            // The zero-time upload of currentEvent happens only when a callback is set.
            case 200: {

                if (callback != null) {
                    callback.onAASError(event, AasErrorType.STOP_AAS, desc);
                    if (currentEvent != null) {
                        currentEvent.setOnlineTime(0); //需要上报时间为0的情况
                        eventQueue.upload(currentEvent, null);
                    }
                }

                break;
            }

            case 402: {

                if (callback == null) return true;
                callback.onAASError(event, AasErrorType.FORCE_REAL_NAME, desc);
                break;
            }

            // A reset ignores relevance: the current event and the whole queue are dropped, the
            // event JSON goes to onResetData, and NORMAL is reported only while the role still
            // needs AAS.
            case 400: {
                currentEvent = null;
                eventQueue.clear();

                String jsonRole = event.toJson();
                AasLogger.log("Reset Event Queue!!!");
                if (callback != null) callback.onResetData(jsonRole);

                if ((callback != null)
                        && (role != null)
                        && role.isNeedAAS) {
                    callback.onAASError(event, AasErrorType.NORMAL, desc);
                }
                break;
            }

            // All these codes share TIME_OUT_FOR_AAS.
            case 401:
            case 403:
            case 404:
            case 405:
            case 406:
            case 420: {

                if (callback == null) return true;
                callback.onAASError(event, AasErrorType.TIME_OUT_FOR_AAS, desc);
                break;
            }

            // Any other code, such as 500, is reported as NORMAL.
            default: {

                if (callback == null) return true;
                callback.onAASError(event, AasErrorType.NORMAL, desc);
                break;
            }
        }

        return true;
    }

    /**
     * Returns null without a role or when left time is negative. Once a result has set the role's
     * left time to 0 that 0 is used; otherwise the timer's remaining seconds are, so the role's
     * initial -1 is never read here.
     */
    final synchronized HashMap buildStatusMap() {
        if (role == null) return null;

        long leftTime;
        if (role.isTimeUp()) {
            leftTime = role.getLeftTime();
        } else {
            leftTime = DotTimer.DotTimerHolder.INSTANCE.remainingSeconds();
        }

        if (leftTime < 0) return null;

        HashMap ret = new HashMap();
        ret.put("leftTime", leftTime);
        ret.put("isRealname", role.isRealNameValid());

        return ret;
    }

    public final boolean isRealNameOk() {
        // No role counts as real-name OK.
        return (role == null) || role.isRealNameValid();
    }

    public final boolean isForceRealName() {
        // True only for real-name status 4.
        return (role != null) && role.isRealNameRequired();
    }

    public final boolean isNeedAASAndRealname() {
        return (role != null) && role.isNeedAAS && role.isRealNameValid();
    }

    public final boolean isSameSdkUid(String sdkUid) {
        // False without a role; two null uids compare equal.
        return (role != null) && TextUtils.equals(role.sdkUid, sdkUid);
    }

    final void reenter() {
        // Repeats enter with the same role, so the timer is stopped again and a TIMING event is
        // requeued as QUIT.
        enter(this.role);
    }

    /**
     * Reports unchanged only when udid is non-empty, a role exists, udid equals the role's sdkUid,
     * needAAS matches and both the real-name status and its validity match; everything else,
     * including no role, counts as changed.
     */
    public final boolean isStatusChanged(String udid, boolean needAAS, int realNameStatus, boolean hasRealName) {
        if ((!TextUtils.isEmpty(udid))
                && (role != null)
                && TextUtils.equals(udid, role.sdkUid)
                && (needAAS == role.isNeedAAS)) {

            //判断实名状态是否变化
            if ((realNameStatus == role.getRealNameStatus()) && (hasRealName == role.isRealNameValid())) return false;
        }

        return true;
    }

    final boolean isEnterPending() {
        return (currentEvent != null && (currentEvent.type == EventType.ENTER));
    }

    /**
     * Only QUIT, TIMING and ENTER events can belong to the role, matched by aid and roleId.
     */
    boolean isCurrentRole(GameEvent event) {
        if ((event == null) || (role == null)) return false;
        if (!((event.type == EventType.QUIT)
                || (event.type == EventType.TIMING)
                || (event.type == EventType.ENTER))) return false;

        return (event.aid == role.aid)
                && (TextUtils.equals(event.roleId, role.roleId));
    }

    /**
     * The timer is stopped and the role replaced before the null check, so enter(null) clears the
     * role but leaves currentEvent and the queue as they were.
     */
    public final void enter(GameRole role) {
        AasLogger.log("enter >>> call", role);

        long timing = DotTimer.DotTimerHolder.INSTANCE.stop(); //打点器停表

        //role每次都有可能置空。
        this.role = role;
        if ((role != null) && !TextUtils.isEmpty(role.clientLoginSN))
            this.clientLoginSN = role.clientLoginSN;
        if (this.role == null) return;

        // 计时中的事件转为退出事件入队
        if (currentEvent != null && (currentEvent.type == EventType.TIMING)) {
            currentEvent.type = EventType.QUIT;
            currentEvent.setOnlineTime(timing);
            eventQueue.offer(currentEvent.copy());
        }
        currentEvent = null;

        // run is called directly, so EnterTask runs on the caller's thread.
        new EnterTask(this, role).run();
    }

    /**
     * 以打点器停表得到的时间作为在线时间。
     */
    public final void quit(int quitReason, boolean isForceQuit) {
        AasLogger.trace("quit >>> call " + quitReason, currentEvent, role);

        // The timer is stopped even when no event is tracked, and the elapsed time is then
        // discarded.
        long onlineTimestamp = DotTimer.DotTimerHolder.INSTANCE.stop(); //打点器停表

        if (currentEvent == null) return;
        if ((currentEvent.type != EventType.TIMING) && (currentEvent.type != EventType.ENTER)) return;

        // A forced quit of the role's own event drops the role, but currentEvent stays for the
        // upload below.
        if (isForceQuit && isCurrentRole(currentEvent)) {
            AasLogger.log("clear current role in aas");
            role = null;
        }

        currentEvent.setOnlineTime(onlineTimestamp);

        new QuitUploadTask(this, quitReason).run();

    }

    /**
     * 查询用户是否有限制。
     */
    public final void query() {
        AasLogger.log("onQuery >>> call");
        new QueryTask(this).run();
    }

    public final void syncRealnameStatus(String udid, String openId, String loginChannel, String platform, String username, AntiExecutor.ExecuteCallback callback) {
        AasLogger.trace("syncRealnameStatus >>> call", udid, openId, loginChannel);
        new SyncRealnameTask(this, udid, openId, loginChannel, platform, username, callback).run();
    }

    /**
     * 计时上报，仅在已取得roleEnterSN时进行。
     */
    public final void timing() {
        AasLogger.log("timing >>> call");

        //enter成功才进行打点
        if ((currentEvent != null) && !TextUtils.isEmpty(currentEvent.roleEnterSN)) {
            new TimingUploadTask(this).run();
        }
    }

    /**
     * 查询实名状态。
     */
    public final void checkRealnameStatus(String udid, String sdkUid, String roleId, String hostId, String role, AntiExecutor.ExecuteCallback callback) {
        AasLogger.trace("checkRealnameStatus >>> call", udid, sdkUid, roleId);
        new CheckQueryTask(this, udid, sdkUid, roleId, hostId, role, callback).run();
    }

    /**
     * Independent of currentEvent: a CHECK_ENTER event built from the given role is uploaded and
     * RealCheckCallback passes the outcome to callback.
     */
    public final void check(GameRole role, OnRealCheckCallback callback) {
        AasLogger.log("check >>> call", role);
        GameEvent checkEvent = new GameEvent(EventType.CHECK_ENTER, role);
        eventQueue.upload(checkEvent, new RealCheckCallback(this, callback));
    }

    @Override
    public boolean onError(GameEvent event, int resultCode, String desc, int realNameStatus) {
        // The return value tells the executor whether handleResponse consumed the error.
        return handleResponse(event, resultCode, desc, realNameStatus);
    }

    @Override
    public void onSuccess(GameEvent event, GameEventStore store) {

    }

    /**
     * Only a TIMING event is queued, as a copy carrying the tick's time, so later ticks and enter
     * or quit can keep changing currentEvent.
     */
    @Override
    public final void onTick(long timing) {
        // The log guards against a null queue after release.
        AasLogger.trace("onDot >>> current queue is:" + (eventQueue != null ? eventQueue.toString() : "empty"));
        if (currentEvent != null && (currentEvent.type == EventType.TIMING)) {
            currentEvent.setOnlineTime(timing);
            eventQueue.offer(currentEvent.copy());
        }
    }


}
