/*
 * Chooses how to prompt for real name. With the config's dialog disabled it only logs out when
 * asked. Otherwise a requested page is shown directly; else the role tracker and then the overlay
 * controller may take over, and only when neither does and the dialog shows is a block recorded.
 */
package com.netease.ntunisdk.antiaddiction;

/**
 * 实名提示流程。
 *
 */
final class RealNameCheckTask implements Runnable {

    private AntiAddiction addiction;

    private boolean logout;
    private boolean showRealNameFlag;
    private String message;
    private boolean checkFlag;

    RealNameCheckTask(AntiAddiction addiction, boolean isLogout, boolean showRealNameFlag, String message, boolean addAuthFlag) {
        this.addiction = addiction;
        this.logout = isLogout;
        this.showRealNameFlag = showRealNameFlag;
        this.message = message;
        this.checkFlag = addAuthFlag;
    }

    @Override
    public final void run() {

        if (!addiction.config.realNameDialogEnabled) {
            if (logout)
                addiction.callback.onLogout();

        } else {
            if (showRealNameFlag) {
                // showRealNameFlag is always true in this branch.
                addiction.realNameDialog.showRealName(showRealNameFlag, logout, message);
            } else {
                if (checkFlag && addiction.roleTracker.checkBlockRealName(logout, message))
                    return;

                if (addiction.overlayController.blockRealname(1002, logout, message))
                    return;

                if (addiction.realNameDialog.showRealName(showRealNameFlag, logout, message)) {
                    // Logging out records a forced block, otherwise a guide block.
                    AntiBlockQueue.BlockType e = logout ? AntiBlockQueue.BlockType.FORCE_REALNAME : AntiBlockQueue.BlockType.GUIDE_REALNAME;
                    addiction.roleTracker.startBlock(new AntiBlockQueue.BlockSource(e, message));
                }
            }
        }
    }
}
