/*
 * Shows a draggable floating ball over the app's activities, using one enum instance whose state
 * is split between static and instance fields. init asks the server through FloatRemindManager
 * whether the ball is shown and which URL it opens; that callback sets baseUrl and floatEnabled
 * and then attaches the ball. init also registers lifecycle callbacks that track live activities
 * and hide or reattach the ball on each resume. attachFloatToActivity builds a fresh drag view on
 * the activity's decor view. Clicking it detaches the view and opens a content dialog, which puts
 * the view back when dismissed. While floatEnabled is false, attaching records the activity but
 * builds no view.
 */
package app.game.sdk.ad;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.FloatDataListener;
import com.lenovo.game.listener.FloatViewActionListener;
import com.lenovo.game.ui.LeDragFloatView;
import com.lenovo.game.ui.LeFloatContentDialog;
import com.lenovo.game.ui.LeGameAcShowActivity;
import com.lenovo.game.utility.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 悬浮球业务逻辑管理类, 单例模式
 *
 */
public enum FloatBallManager {
    INIT;

    /**
     * Last activity the ball was attached to; attaching to the same activity again is a no-op,
     * unless the ball is enabled and not yet built there.
     */
    public static Activity currentActivity;
    /**
     * Weak references to activities created after init registered its callbacks, so the list keeps
     * no activity alive; onActivityDestroyed removes entries and finishAllActivities walks the
     * list.
     */
    public static List<WeakReference<Activity>> activityRefs;
    //悬浮球是否显示
    public static boolean floatEnabled;
    //悬浮球是否有红点提醒
    public static boolean hasRemind;
    //悬浮球外部布局，这里设置为Activity最外层布局
    public ViewGroup rootView;
    //悬浮球窗口
    public LeFloatContentDialog contentDialog;

    /**
     * Set to true once a drag view has been added; nothing in this class sets it back to false.
     */
    public static boolean dragFloatAdded = false;
    public LeDragFloatView dragFloatView;
    //网页URL
    public static String baseUrl = "https://suspendedball.example/";

    /**
     * Returns its argument; the flag is static and is read by every attach and by onPopupDismiss.
     */
    public static boolean setFloatEnabled(boolean floatEnabled) {
        FloatBallManager.floatEnabled = floatEnabled;
        return floatEnabled;
    }

    public static String setBaseUrl(String baseUrl) {
        FloatBallManager.baseUrl = baseUrl;
        return baseUrl;
    }

    /**
     * Each call replaces activityRefs with an empty list and registers another set of lifecycle
     * callbacks. The ball request and the remind check are both asynchronous, so their results can
     * arrive in either order.
     */
    public void init(final Activity activity) {
        activityRefs = new ArrayList<>();
        //初始化一些网络数据
        FloatRemindManager.INIT.initFloatRemind(activity, new FloatDataListener<String>() {
            @Override
            public void onInitBack(boolean isShow, String clickUrl) {
                // A click URL is kept only when it is non-empty and is not the text "null" in any
                // letter case; for example, "NULL" from the server leaves the current baseUrl in
                // place.
                if (!TextUtils.isEmpty(clickUrl) && !TextUtils.equals(clickUrl.toLowerCase(), "null")) {
                    setBaseUrl(clickUrl);
                }

                AnalyticsDataHelper.event_SdkNew("SDK_001");
                // isShow is true only when the server's type was 1; the event reported next
                // depends on this new value.
                setFloatEnabled(isShow);
                if (isFloatEnabled()) {
                    //上报统计事件
                    AnalyticsDataHelper.event_FloatBall("Suspended_ball_001");
                }

                // Attaches to the activity given to init, even if another activity has resumed
                // since; the guard in attachFloatToActivity prevents a second view for the same
                // activity.
                FloatBallManager.showFloatOn(FloatBallManager.this, activity);
            }
        });

        //监听Activity的生命周期
        Application application = (Application) activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activityRefs != null) {
                    WeakReference<Activity> activityRef = new WeakReference<>(activity);
                    activityRefs.add(activityRef);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // When resetAdState returns false the ball is hidden on this activity; otherwise
                // it is attached, which does nothing if the ball is disabled or already built for
                // this activity.
                if (!WebAdManager.INIT.resetAdState(activity)) {
                    FloatBallManager.this.hideDragFloat();
                } else {
                    FloatBallManager.showFloatOn(FloatBallManager.this, activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activityRefs != null) {
                    Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().get() == activity) {
                            iterator.remove();
                        }
                    }
                }
            }
        });

        //检查通知提示
        String maxIds = FloatRemindManager.INIT.getRemindMaxId(activity);
        // Sends the stored max ids, or the built-in default, and only records whether a red dot is
        // due; the returned ids are not saved here.
        FloatRemindManager.INIT.checkRemind(activity, maxIds, new FloatDataListener() {
            @Override
            public void onRemindBack(boolean isShow, Object remindIds) {
                FloatBallManager.hasRemind = isShow;
            }
        });
    }

    /**
     * 在Activity上单独显示悬浮球
     */
    public static void showFloatOn(FloatBallManager floatBallManager, Activity activity) {
        floatBallManager.attachFloatToActivity(activity);
    }

    /**
     * 在Activity上添加悬浮球
     *
     * @param activity 当前Activity
     */
    public final void attachFloatToActivity(Activity activity) {
        String activityName = activity.getClass().getSimpleName();
        LogUtil.i("FloatBiz", "----onActivityResumed-----" + activityName);

        // contains tests for a substring, so a simple name is skipped when it occurs anywhere in
        // this text; for example, "PayH5Activity" matches and gets no ball.
        String limit = "FlexibleActivity,QuiteActivity,AdvertisementActivity,PayActionActivity,PayPhoneCardActivity,PayH5Activity,H5PayActivity,H5AuthActivity,LeGameAcShowActivityPsLoginActivityLgPsLoginCommonActivity";
        if (limit.contains(activityName)) {
            // 某些界面不显示悬浮球
            return;
        }

        // The same activity is skipped when the ball is disabled or dragFloatView already belongs
        // to it; a different activity, or an enabled ball with no view there, falls through and
        // rebuilds.
        if (currentActivity != null && currentActivity == activity
                && (!floatEnabled || dragFloatView != null && dragFloatView.mActivity == activity)) {
            return;
        }

        // currentActivity and rootView are updated even while the ball is disabled, so
        // showContentDialog and startShowActivity act on the latest attached activity.
        currentActivity = activity;
        rootView = (ViewGroup) currentActivity.getWindow().getDecorView();
        Rect activityRect = new Rect();
        rootView.getGlobalVisibleRect(activityRect);
        if (floatEnabled) {
            // Only one drag view exists at a time: the old one is detached from its former root
            // before a new one is built for this activity.
            if (dragFloatView != null) {
                dragFloatView.remove(); //dragFloatView添加到rootView 所以remove
            }

            LogUtil.i("FloatBiz", "--dragFloatView--addParent-----");
            dragFloatView = new LeDragFloatView(activity, rootView, new FloatViewActionListener() {
                @Override
                public void onClick() {
                    //显示弹窗
                    showContentDialog();
                    AnalyticsDataHelper.event_FloatBall("Suspended_ball_002");
                }

                @Override
                public void onRemoveFloat() {
                    //隐藏悬浮球
                    setFloatEnabled(false);
                    // Because floatEnabled is now false, later attaches build no view until the
                    // flag is set again.
                    getDragFloatView(FloatBallManager.this).remove();
                }
            });
            dragFloatView.addParent(); //添加进rootView
            dragFloatAdded = true;
        }
    }

    /**
     * 显示悬浮窗口
     */
    public void showContentDialog() {
        // Requires an earlier attach that set rootView, and a current activity that is neither
        // finishing nor destroyed; otherwise the click does nothing.
        if (rootView == null) {
            return;
        }

        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
            return;
        }

        // The ball stays detached while the dialog shows and is re-added by onPopupDismiss.
        if (dragFloatView != null) {
            dragFloatView.remove(); //移除dragFloatView
        }

        contentDialog = new LeFloatContentDialog(currentActivity, new FloatViewActionListener() {
            @Override
            public void notifyUpdateRemind(boolean hasRemind) {
                // Reads dragFloatView through the accessor on each call, so a view rebuilt while
                // the dialog is open still gets the update.
                if (getDragFloatView(FloatBallManager.this) != null && getDragFloatView(FloatBallManager.this).hasParent()) {
                    getDragFloatView(FloatBallManager.this).notifyReminds(hasRemind);
                }
            }

            @Override
            public void onPopupDismiss() {
                // Re-adds only when the ball is still enabled and detached, so a ball turned off
                // in the meantime stays hidden and a repeated dismiss adds it once.
                if (isFloatEnabled() && getDragFloatView(FloatBallManager.this) != null && !getDragFloatView(FloatBallManager.this).hasParent()) {
                    getDragFloatView(FloatBallManager.this).addParent();
                }
            }
        });
        contentDialog.showPopup();
    }

    /**
     * 显示悬浮的Web窗口
     */
    public void startShowActivity(String url) {
        // Opens the page only after an attach has set rootView and while the current activity is
        // neither finishing nor destroyed.
        if (rootView != null && isCurrentActivityValid()) {
            LeGameAcShowActivity.startActivity(currentActivity, url);
        }
    }

    public void hideDragFloat() {
        //隐藏悬浮图标 拖拽
        if (dragFloatView != null && dragFloatView.hasParent()) {
            // The hasParent check above means repeated calls detach the view at most once.
            dragFloatView.remove();
        }
    }

    public static boolean isFloatEnabled() {
        return floatEnabled;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static boolean isCurrentActivityValid() {
        return currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed();
    }

    /**
     * Only finishes the activities; their entries leave activityRefs later, through
     * onActivityDestroyed.
     */
    public void finishAllActivities() {
        if (activityRefs != null) {
            for (WeakReference<Activity> activityRef : activityRefs) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Static accessor the listeners use to read the current dragFloatView instead of the view that
     * existed when they were built.
     */
    public static LeDragFloatView getDragFloatView(FloatBallManager floatBallManager) {
        return floatBallManager.dragFloatView;
    }

}
