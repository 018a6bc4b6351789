/*
 * Click handler of the force-quit alert: it resets the anti-addiction state first, then tells the
 * callback to log out.
 */
package com.netease.ntunisdk.antiaddiction;

import android.view.View;

final class ForceQuitClickListener implements View.OnClickListener {
    private AntiAddictionCheckTask parent;

    ForceQuitClickListener(AntiAddictionCheckTask parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(View v) {
        parent.addiction.resetState();
        parent.addiction.callback.onLogout();
    }
}
