/*
 * A static emulator check that looks only at android.os.Build fields.
 */
package com.lenovo.payplus.uitils;

import android.content.Context;
import android.os.Build;

public class Uitils {

    /**
     * Whether the app runs in an emulator, told by the build's own fields.
     */
    public static boolean isEmulator(Context context) {
        // Any one match is enough, except the brand test, which counts only when the device also
        // starts with "generic". Hardware is compared by calling equals on the literal, so the
        // test stays false when the field is null.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.startsWith("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
