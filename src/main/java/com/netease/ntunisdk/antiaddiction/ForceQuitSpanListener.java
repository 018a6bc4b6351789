/*
 * Span-click handler passed to the force-quit alert; both real-name link clicks are accepted with
 * empty bodies, so those links do nothing in that message.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;

final class ForceQuitSpanListener extends NtSdkTagParser.OnSpanClickListener {
    private AntiAddictionCheckTask parent;

    ForceQuitSpanListener(AntiAddictionCheckTask parent) {
        this.parent = parent;
    }

    @Override
    protected final void onRealnameClicked() {

    }

    @Override
    protected final void onUrsRealnameClicked(String url) {

    }
}
