package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class BackgroundQuitTask implements Runnable {

    private AntiAddiction addiction;

    BackgroundQuitTask(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public final void run() {
        AasLogger.log("onBackground, quit!");
        // pendingResume is set before the quit, which uses QUIT_FOREGROUND and false.
        addiction.pendingResume = true;
        addiction.endAasProcess(GameEvent.QUIT_FOREGROUND, false);
    }

}
