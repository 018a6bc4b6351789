/*
 * Marks the role active and creates the measure dialog from the given name, time left, forced flag
 * and hint. It wires the result, real-name and refill listeners back to this task. The lock on the
 * addiction object is held while both fields are written, so other code synchronized on that
 * object sees them change together.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.MeasureDialog;

final class RealNameTask implements Runnable {
    final AntiAddiction addiction;
    private String name;
    private long   timeLeft;
    private boolean forced;
    private String hint;

    RealNameTask(AntiAddiction addiction, String name, long timeLeft, boolean forced, String hint) {
        this.addiction = addiction;
        this.name = name;
        this.timeLeft = timeLeft;
        this.forced = forced;
        this.hint = hint;
    }

    @Override
    public final void run() {
        // Same monitor that other synchronized code on the addiction object uses, so the flag and
        // pending dialog are not seen half-updated there.
        synchronized (addiction) {
            addiction.roleActive = true;
            addiction.pendingRequest = MeasureDialog.create(
                    addiction.gameActivity,
                    name,
                    timeLeft,
                    new RealNameCallback(this),
                    forced,
                    hint,
                    new RealNameClickListener(this),
                    new RefillClickListener(this)
            );
        }
    }
}
