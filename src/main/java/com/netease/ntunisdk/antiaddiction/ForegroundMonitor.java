/*
 * Follows every activity through Android lifecycle callbacks to tell foreground from background
 * and to detect the game quitting. The first start reports foreground at once, while each stop
 * posts a DelayedStateCheck 500 ms later that reports background only if no activity has started
 * since. When the created counter reaches zero outside a configuration change, quit handling runs;
 * pause and resume go straight to AntiAddiction.
 */
package com.netease.ntunisdk.antiaddiction;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 监听应用的前后台状态变化
 */
public final class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onForeground(Activity context);
        void onBackground(Activity context);

    }

    static final class InstanceHolder {
        /**
         * A single instance made by the holder idiom; the static methods all act on it, and it
         * gets callbacks only after init registers it.
         */
        private static final ForegroundMonitor instance = new ForegroundMonitor();
    }

    /**
     * Activities started and not yet stopped; DelayedStateCheck reads this count.
     */
    int startedCount;
    /**
     * The last state sent to listeners; DelayedStateCheck reads and clears it.
     */
    boolean foreground;
    private int createdCount = 0;
    private final List listeners;
    private final Handler mainHandler;
    /**
     * Set by init and cleared when the game is taken to have quit.
     */
    private static boolean registered = false;

    /** 初始化，注册 activity 生命周期监听
     *
     */
    public static void init(Application application) {
        registered = true;
        application.registerActivityLifecycleCallbacks(InstanceHolder.instance);
    }

    /** 添加前后台监听
     */
    public static void addListener(ForegroundListener listener) {
        if (InstanceHolder.instance.listeners.contains(listener)) {
            return;
        }
        InstanceHolder.instance.listeners.add(listener);
    }

    /** 移除前后台监听
     */
    public static void removeListener(ForegroundListener listener) {
        InstanceHolder.instance.listeners.remove(listener);
    }

    public static boolean isRegistered() {
        return registered;
    }

    private ForegroundMonitor() {
        // A synchronized list, so adds and removes from other threads don't corrupt it.
        this.listeners = Collections.synchronizedList(new ArrayList());
        // A main-looper handler, so delayed checks run on the main thread like the lifecycle
        // callbacks.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        ++this.createdCount;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        --this.createdCount;
        // Reaching zero means every created activity is gone, and this is treated as the game
        // quitting, unless the activity is only being recreated for a configuration change.
        if (this.createdCount == 0 && !activity.isChangingConfigurations()) {
            AasLogger.log("game quit!");
            AntiAddiction.getInstance().onGameQuit();
            registered = false;
        }

    }

    @Override
    public final void onActivityPaused(Activity activity) {
        AasLogger.log("onActivityPaused:" + activity);
        AntiAddiction.getInstance().onActivityPaused(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        AasLogger.log("onActivityResumed:" + activity);
        AntiAddiction.getInstance().onActivityResume(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ++this.startedCount;
        // Only the change is reported, e.g. a second activity starting while already in the
        // foreground sends nothing.
        if (!this.foreground && this.startedCount > 0) {
            this.foreground = true;
            dispatchState(activity, true);
        }

    }

    @Override
    public final void onActivityStopped(Activity activity) {
        --this.startedCount;
        // The delay lets the next activity's start arrive first during a switch between
        // activities, so no background report is sent.
        this.mainHandler.postDelayed(new DelayedStateCheck(this, activity), 500L);
    }

    final void dispatchState(Activity context, boolean isForeground) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            ForegroundListener listener = (ForegroundListener)iterator.next();
            if (isForeground) {
                listener.onForeground(context);
            } else {
                listener.onBackground(context);
            }
        }

    }
}
