/*
 * Maps a tap on a toast's realname span to the controller's expire listener; nothing happens when
 * no listener is set, and the other span kinds do nothing.
 */
package com.netease.ntunisdk.aas.wigdet;

final class ToastSpanClickListener extends NtSdkTagParser.OnSpanClickListener {
    private ToastViewProvider toast;

    ToastSpanClickListener(ToastViewProvider toast) {
        this.toast = toast;
    }

    @Override
    public void onRealnameClicked() {
        if (toast.manager.expireListener != null) {
            toast.manager.expireListener.onExpire();
        }
    }

    @Override
    public void onFFRulesClicked(String rulesUrl) {
    }

    @Override
    public void onUrsRealnameClicked(String url) {
    }
}
