/*
 * Writes the formatted left time into the float window's text view on the UI thread, doing nothing
 * if hide() has already dropped that view.
 */
package com.netease.ntunisdk.aas.wigdet;

final class FloatTextUpdater implements Runnable {
    private FloatingCountdownWindow controller;
    private long leftTime;

    FloatTextUpdater(FloatingCountdownWindow controller, long leftTime) {
        this.controller = controller;
        this.leftTime = leftTime;
    }

    @Override
    public void run() {
        if (controller.leftTimeView == null) {
            return;
        }

        controller.leftTimeView.setText(controller.formatLeftTime(leftTime));
    }
}
