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
        // The optional real-name message is read from the config when the toast expires.
        task.task.addiction.onRealName(false, task.task.addiction.config.unRealNameOptionalMsg, true);
    }
}
