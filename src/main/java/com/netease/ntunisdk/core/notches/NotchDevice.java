/*
 * Lazily created singleton whose one method reads the top safe inset of a window's display cutout.
 * getInstance ignores its context argument, and getNotchHeightImpl ignores the activity and uses
 * only the window.
 */
package com.netease.ntunisdk.core.notches;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Reads the height of the display cutout (notch) at the top of the screen.
 */
public final class NotchDevice {
    private static NotchDevice instance;

    private NotchDevice() {
    }

    public static synchronized NotchDevice getInstance(Context context) {
        if (instance == null) {
            instance = new NotchDevice();
        }
        return instance;
    }

    /**
     * The cutout's safe inset at the top in pixels; 0 without a cutout, before API 28 or while the
     * window is not attached.
     */
    public int getNotchHeightImpl(Activity activity, Window window) {
        // DisplayCutout exists only from API 28, so older devices report 0 without touching it.
        if (Build.VERSION.SDK_INT < 28 || window == null) {
            return 0;
        }
        View decorView = window.getDecorView();
        // getRootWindowInsets is null until the view is attached, and the null check below turns
        // that into 0.
        WindowInsets insets = decorView.getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        return cutout != null ? cutout.getSafeInsetTop() : 0;
    }
}
