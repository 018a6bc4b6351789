/*
 * Routes span clicks in the countdown dialog's message to the controller. A realname span goes to
 * rulesClickListener, a URS realname span sets done and calls confirmListener, and rules-link
 * clicks are ignored.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.widget.TextView;

final class DialogMessageSpanListener extends NtSdkTagParser.OnSpanClickListener {
    private MeasureDialog controller;
    private TextView messageView;

    DialogMessageSpanListener(MeasureDialog controller, TextView messageView) {
        this.controller = controller;
        this.messageView = messageView;
    }

    @Override
    public void onRealnameClicked() {
        if (controller.rulesClickListener != null) {
            controller.rulesClickListener.onClick(messageView);
        }
    }

    @Override
    public void onFFRulesClicked(String rulesUrl) {
    }

    @Override
    public void onUrsRealnameClicked(String url) {
        if (controller.confirmListener != null) {
            // done is set first so it is already true while the listener runs.
            controller.done = true;
            controller.confirmListener.onClick(messageView);
        }
    }
}
