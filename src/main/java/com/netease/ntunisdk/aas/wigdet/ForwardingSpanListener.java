/*
 * Passes realname and URS realname span clicks from an alert's message on to the caller's span
 * listener; without a listener those clicks do nothing, and rules-link clicks are always dropped.
 */
package com.netease.ntunisdk.aas.wigdet;

final class ForwardingSpanListener extends NtSdkTagParser.OnSpanClickListener {
    private AlertParams params;

    ForwardingSpanListener(AlertParams params) {
        this.params = params;
    }

    @Override
    public void onRealnameClicked() {
        if (params.spanListener != null) {
            params.spanListener.onRealnameClicked();
        }
    }

    @Override
    public void onFFRulesClicked(final String rulesUrl) {
    }

    @Override
    public void onUrsRealnameClicked(String url) {
        if (params.spanListener != null) {
            params.spanListener.onUrsRealnameClicked(url);
        }
    }
}
