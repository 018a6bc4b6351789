/*
 * Holds the one setup step for core logging: init copies the app's debuggable flag into
 * LoggingCore.detailEnabled, and a null context leaves the flag unchanged.
 */
package com.netease.ntunisdk.core.logs;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class Logger {

    private Logger() {
    }

    /**
     * Turns detail logging on for a debuggable app.
     */
    public static void init(Context context) {
        if (context != null) {
            LoggingCore.detailEnabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }
}
