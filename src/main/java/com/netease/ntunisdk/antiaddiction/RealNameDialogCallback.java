/*
 * Listener for the floating countdown's real-name button, calling onRealName with false, the
 * config's optional message and true.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.FloatingCountdownWindow;

final class RealNameDialogCallback implements FloatingCountdownWindow.CountdownListener {

    private AntiAddiction addiction;

    RealNameDialogCallback(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public final void onRealnameClick() {
        addiction.onRealName(false, addiction.config.unRealNameOptionalMsg, true);
    }

}
