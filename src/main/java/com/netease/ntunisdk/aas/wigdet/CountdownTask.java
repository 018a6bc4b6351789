/*
 * Timer task for the countdown dialog: on each run it subtracts the whole seconds elapsed since
 * the last tick from the controller's leftSeconds and posts UpdateTextRunnable to the UI thread to
 * redraw the message.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.os.SystemClock;
import android.widget.TextView;

import com.netease.ntunisdk.antiaddiction.Helper;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {
    final MeasureDialog controller;
    final TextView messageView;
    private long lastTickTime;

    CountdownTask(MeasureDialog controller, TextView messageView) {
        // elapsedRealtime is monotonic, so wall-clock changes do not skew the count.
        this.lastTickTime = SystemClock.elapsedRealtime();
        this.controller = controller;
        this.messageView = messageView;
    }

    @Override
    public void run() {
        if (Helper.isActivityGone(controller.activity)) {
            return;
        }
        long currentTime = SystemClock.elapsedRealtime();
        long tickTime = currentTime - lastTickTime;
        // Whole seconds only: a tick 2500 ms after the last one subtracts 2 and carries 500 ms on.
        controller.leftSeconds = controller.leftSeconds - tickTime / 1000;
        lastTickTime = currentTime - tickTime % 1000;
        // TextViews may only be touched on the UI thread, while a TimerTask runs on the timer's
        // own thread.
        controller.activity.runOnUiThread(new UpdateTextRunnable(this));
    }
}
