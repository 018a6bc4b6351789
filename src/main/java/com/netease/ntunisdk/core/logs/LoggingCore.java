/*
 * Thin wrapper over android.util.Log under a single tag. Detail output is gated by a volatile flag
 * that Logger.init writes from any thread.
 */
package com.netease.ntunisdk.core.logs;

import android.util.Log;

/**
 * Log output of the core classes. Debug lines show always; detail lines (whole requests and
 * replies) only once Logger.init has found a debuggable app.
 */
public final class LoggingCore {
    static final String TAG = "NtCore";
    static volatile boolean detailEnabled;

    private LoggingCore() {
    }

    public static void d(String message) {
        // String.valueOf prints a null message as the text null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void detail(String message) {
        if (detailEnabled) {
            Log.v(TAG, String.valueOf(message));
        }
    }
}
