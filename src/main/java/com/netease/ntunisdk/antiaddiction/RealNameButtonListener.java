package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.ToastController;

/**
 * Starts the real name flow when the toast expires.
 */
final class RealNameButtonListener implements ToastController.ExpireListener {
    private CountDownToastUiTask task;

    RealNameButtonListener(CountDownToastUiTask task) {
        this.task = task;
    }

    @Override
    public void onExpire() {
        // The event id is read from the session when the toast expires, not when the toast was
        // shown.
        task.task.aasSession.onRealName(false, task.task.aasSession.currentEvent.id, true);
    }
}
