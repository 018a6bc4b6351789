/*
 * Collects small shared utilities: a name/value holder with display flags, and a one-shot Waiter
 * that blocks a thread until another supplies a result or a timeout passes. It also has static
 * helpers for substrings, URL query strings, immersive UI, activity liveness, network availability
 * and orientation. Several helpers catch an expected failure and return a fixed fallback instead
 * of throwing.
 */
package com.netease.ntunisdk.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.core.network.KeyValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Helper {

    public String name;
    public String value;
    public String tag;
    public String label;
    public boolean enabled;
    public boolean required;
    public boolean isDefault;

    /**
     * An entry with only a name is marked as a default; one built with a value is not.
     */
    public Helper(String name) {
        this.name = name;
        isDefault = true;
    }

    public Helper(String name, String value) {
        this.name = name;
        this.value = value;
        isDefault = false;
    }

    /**
     * A one-shot handoff where one thread calls await and another calls complete; state is 0
     * before waiting, 1 while waiting, 2 once done or timed out, and 3 if interrupted.
     */
    public static class Waiter {

        private final Object lock = new Object();
        private Object result = null;
        private int state = 0;
        private long timeoutMillis = 0;

        public Waiter setTimeout(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public void await() {
            synchronized (lock) {
                // Returns at once if complete already ran or an earlier await finished, so a
                // result set before waiting is not missed.
                if (0 != state) {
                    return;
                }
                state = 1;
                try {
                    // With the default 0 this calls wait(0), which waits without limit. After
                    // setTimeout the limit is the given one, e.g. 5 × 60 × 1000 = 300000 ms.
                    if (this.timeoutMillis >= 0) {
                        lock.wait(this.timeoutMillis);
                    } else {
                        // Only reached for a negative timeout, which wait(long) would reject.
                        lock.wait();
                    }
                    // Also set after a timeout, so state 2 alone doesn't mean a result arrived;
                    // getResult then returns null.
                    state = 2;
                } catch (InterruptedException e) {
                    state = 3;
                    AasLogger.log(e);
                }
            }
        }

        public void complete(Object result) {
            synchronized (lock) {
                // Notifies only if a thread is inside await; completing first leaves state 2, so a
                // later await returns at once.
                boolean toNotify = 1 == this.state;
                this.result = result;
                this.state = 2;

                if (toNotify) {
                    lock.notify();
                }
            }
        }

        public Object getResult() {
            // Null until complete runs.
            return result;
        }
    }

    public static String truncate(String str, int intLen, int count) {
        try {
            // Returns count characters from intLen, e.g. the first 50 for (0, 50). A shorter
            // string is returned whole through the caught exception. str must not be null.
            return str.substring(intLen, intLen + count);
        } catch (StringIndexOutOfBoundsException e) {
            return str;
        }
    }

    /**
     * Joins pairs as name=value with '&', URL-encoding each side as UTF-8, e.g. the pair (q, a b)
     * gives q=a+b.
     */
    public static String toQueryString(ArrayList<KeyValuePair> params) {
        try {
            // An empty list gives an empty string.
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = params.size(); i < size; i++) {
                KeyValuePair pair = params.get(i);
                if (i != 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * 隐藏系统导航栏
     *
     * @param window 要处理的窗口
     */
    public static void hideSystemUi(Window window) {
        if (null == window) {
            return;
        }
        try {
            View decorView = window.getDecorView();
            // SDK levels 12 to 18 get only the hide-navigation flag; every other level, including
            // 11 and below, takes the full set with immersive sticky.
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE /* 全屏的时候*/
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION /** 隐藏navigation bar */
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN /** 全屏*/
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY /* toggle hidden top bars and bottom bars*/
                );
            }
        } catch (Throwable e) {
            // Any failure is logged and the window is left as it was.
            AasLogger.log(e);
        }
    }

    /**
     * 判断Activity是否关闭
     *
     * @param activity 要判断的 Activity
     * @return 为空、正在结束或已销毁时返回 true
     */
    public static boolean isActivityGone(Activity activity) {
        if (null == activity) {
            return true;
        }
        if (activity.isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17; on older devices an activity that isn't finishing
        // counts as alive.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            return activity.isDestroyed();
        }
        return false;
    }

    /**
     * 判断是否有网络连接，需要权限 ACCESS_NETWORK_STATE，出现异常时返回 true
     *
     * @param context 上下文
     * @return 是否有可用网络
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return (null != info && info.isAvailable());
        } catch (SecurityException | NullPointerException e) {
            AasLogger.log(e);
            // On a missing permission or a null service, the network is taken as available.
            return true;
        }
    }

    /**
     * 是否是横屏模式，通过宽度比较判断
     *
     * @param context 上下文
     * @return 宽大于高时返回 true，出现异常时返回 true
     */
    public static boolean isLandscape(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            // A square screen counts as portrait, since only a strictly greater width returns
            // true.
            return point.x > point.y;
        } catch (Throwable t) {
            AasLogger.log(t);
            return true;
        }
    }
}
