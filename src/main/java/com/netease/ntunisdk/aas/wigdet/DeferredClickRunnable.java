/*
 * Taps the controller's confirm button when run, logging any exception instead of letting it
 * escape the thread that runs it.
 */
package com.netease.ntunisdk.aas.wigdet;

final class DeferredClickRunnable implements Runnable {
    private MeasureDialog controller;

    DeferredClickRunnable(MeasureDialog controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            controller.confirmButton.performClick();
        } catch (Exception e) {
            AasLogger.logException(e);
        }
    }
}
