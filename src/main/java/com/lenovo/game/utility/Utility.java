/*
 * Checks the running app's package name against two fixed account-app package names to tell
 * whether the SDK is hosted inside one of them.
 */
package com.lenovo.game.utility;

import android.content.Context;

public class Utility {

    /**
     * True only when the SDK runs inside the account app itself, which keeps its users in the
     * system AccountManager instead of the SDK's own database.
     */
    public static boolean isCalledByAPK(Context context) {
        String packageName = context.getPackageName();
        return "com.lenovo.lsf".equals(packageName) || "com.lenovo.lsf.user".equals(packageName);
    }
}
