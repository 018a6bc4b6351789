package com.netease.ntunisdk.antiaddiction;

/**
 * The game's real-name dialog, given through AntiAddiction.setRealNameDialog. The game reports its
 * outcome through AntiAddiction.updateRealnameStatus.
 */
public interface RealNameDialog {
    /**
     * @return true when the dialog is shown
     */
    boolean showRealName(boolean gotoWeb, boolean force, String message);
}
