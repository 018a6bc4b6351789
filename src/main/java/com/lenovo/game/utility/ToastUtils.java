/*
 * Builds a toast with the application context of whatever context is passed in.
 */
package com.lenovo.game.utility;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context.getApplicationContext(), resId, duration);
    }
}
