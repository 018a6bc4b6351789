package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.Logger2;

final class BackgroundQuitTask implements Runnable {

    private AntiAddiction addiction;

    BackgroundQuitTask(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public final void run() {
        Logger2.log("onBackground, quit!");
        // access$14000 runs before the quit, which uses QUIT_FOREGROUND and false.
        AntiAddiction.access$14000(addiction, true);
        AntiAddiction.access$9300(addiction, GameEvent.QUIT_FOREGROUND, false);
    }

}
