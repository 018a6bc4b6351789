/*
 * Static-only helper. Every method formats its values through join and writes to android.util.Log
 * under TAG; the methods differ only in level: verbose, debug, info, warning or error.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.util.Log;

/**
 * Log output of the anti-addiction module under the tag "AAS": each call joins its arguments with
 * spaces into one line.
 */
public final class AasLogger {
    static final String TAG = "AAS";

    private AasLogger() {
    }

    /**
     * Puts a space only between values, so no arguments give an empty line. A null prints as
     * "null" and a Throwable as its full stack trace; for example, join("pay", 3, null) gives "pay
     * 3 null".
     */
    static String join(Object... values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(value instanceof Throwable ? Log.getStackTraceString((Throwable) value) : String.valueOf(value));
        }
        return builder.toString();
    }

    public static void log(Object... values) {
        Log.d(TAG, join(values));
    }

    public static void debug(Object... values) {
        Log.d(TAG, join(values));
    }

    public static void trace(Object... values) {
        Log.v(TAG, join(values));
    }

    public static void info(Object... values) {
        Log.i(TAG, join(values));
    }

    public static void error(Object... values) {
        Log.e(TAG, join(values));
    }

    /**
     * A label and the values it names.
     */
    public static void logValue(String label, Object... values) {
        // Example: logValue("balance", 100, 200) logs "balance: 100 200".
        Log.d(TAG, label + ": " + join(values));
    }

    public static void logError(Object... values) {
        Log.e(TAG, join(values));
    }

    public static void logException(Throwable e) {
        // Writes at warning level, while printError writes the same trace at error level.
        Log.w(TAG, Log.getStackTraceString(e));
    }

    public static void printError(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
