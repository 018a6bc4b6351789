/*
 * The single instance's clear empties the PREFS file; apply saves the change in the background.
 */
package app.pay.state;

import android.content.Context;

/**
 * The state a pay leaves on the device, kept in the SharedPreferences file PREFS; a new pay starts
 * from none.
 */
public enum PayStateHolder {
    INIT;

    public static final String PREFS = "payplus_pay_state";

    public void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
