/*
 * Static wrappers over android.util.Log that pass messages through String.valueOf, so a null
 * message is logged as the text "null".
 */
package com.lenovo.game.utility;

import android.util.Log;

/**
 * The channel SDK's one logger, over android.util.Log.
 */
public class LogUtil {

    /**
     * The tag used by the one-argument d and by debug.
     */
    public static final String TAG = "LenovoGameSdk";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    /**
     * Logs under the SDK's own tag.
     */
    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Traces the calling method: class and method name at debug level.
     */
    public static void debug() {
        // Index 0 is debug itself and index 1 is its caller; the length check guards against a
        // stack with no caller entry.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            Log.d(TAG, stack[1].getClassName() + "." + stack[1].getMethodName());
        }
    }
}
