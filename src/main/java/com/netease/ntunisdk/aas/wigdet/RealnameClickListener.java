/*
 * Forwards a tap on the float window's realname text to its CountdownListener, doing nothing when
 * no listener is set.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.view.View;

import com.netease.ntunisdk.core.others.CustomClickListener;

final class RealnameClickListener extends CustomClickListener {
    private FloatingCountdownWindow controller;

    RealnameClickListener(FloatingCountdownWindow controller) {
        this.controller = controller;
    }

    @Override
    public void onCustomClick(View v) {
        if (controller.listener != null) {
            controller.listener.onRealnameClick();
        }
    }
}
