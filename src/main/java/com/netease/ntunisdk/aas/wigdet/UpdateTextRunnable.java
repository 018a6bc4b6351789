/*
 * Sets the countdown task's message view to the controller's freshly formatted left time, on the
 * UI thread.
 */
package com.netease.ntunisdk.aas.wigdet;

final class UpdateTextRunnable implements Runnable {
    private CountdownTask task;

    UpdateTextRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.messageView.setText(task.controller.formatLeftTime());
    }
}
