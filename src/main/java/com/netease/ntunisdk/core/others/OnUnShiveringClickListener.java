/*
 * Drops clicks that come less than 300 ms after the last accepted one and forwards the rest to
 * onUnShiveringClick.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.view.View;

import com.netease.ntunisdk.core.logs.LoggingCore;

public abstract class OnUnShiveringClickListener implements View.OnClickListener {
    /**
     * Static, so the 300 ms window is shared by every instance: an accepted click on one view
     * blocks clicks on all others.
     */
    private static long lastClickTime = 0;

    protected abstract void onUnShiveringClick(View v);

    @Override
    synchronized public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        LoggingCore.d("t:" + (SystemClock.elapsedRealtime() - lastClickTime));
        onUnShiveringClick(v);
    }

    protected void resetClickEvent(){
        lastClickTime = 0l;
    }
}
