/*
 * Holds back dialogs and real-name callbacks while the game is in the background, and replays the
 * one it kept on resume. pause and resume toggle the resumed flag. blockDialog and blockRealname
 * return false while resumed, so the caller shows the dialog now; otherwise they keep at most one
 * pending action and return true. All state is guarded by the class lock, which every instance
 * shares.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

/**
 * 缓存中间提示信息的流程
 */
class PendingDialogCache {

    // 缓存的弹框类型，-1 表示没有
    private int pendingAction = -1;
    // 缓存的实名标志
    private boolean realnameFlag;
    /**
     * resume replays codes 1000 to 1003 as the no-time-left dialog, real-name guide, real-name
     * callback and logout dialog.
     */
    private String realnameValue;

    // 是否活跃状态
    private boolean resumed = true;


    /** 进入后台，暂停弹框显示 */
    final void pause() {
        AasLogger.log("enter onPause in MethodCache");
        synchronized (PendingDialogCache.class) {
            this.resumed = false;
        }
    }

    /** 回到前台，执行缓存的弹框或实名回调 */
    final void resume() {
        AasLogger.log("enter onResume in MethodCache");
        synchronized (PendingDialogCache.class) {
            resumed = true;

            AasLogger.log("enter exec in MethodCache");
            // 全局活跃状态
            if (pendingAction != -1 && resumed) {
                switch (pendingAction) {
                    case 1000: {
                        AntiAddiction.getInstance().showNoTimeLeftDialogInner();
                        break;
                    }

                    case 1001: {
                        AntiAddiction.getInstance().showRealNameGuide();
                        break;
                    }

                    case 1002: {
                        AntiAddiction.getInstance().onRealName(realnameFlag, realnameValue, true);
                        break;
                    }
                    case 1003: {
                        AntiAddiction.getInstance().showLogoutDialog();
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Cleared after replay, so each cached action runs once; an unknown code is
                // dropped.
                pendingAction = -1;
            }
        }
    }

    /** 自定义弹框缓存
     * @param action 弹框类型
     * @return 是否拦截
     */
    final boolean blockDialog(int action) {
        AasLogger.log("enter blockDialog in MethodCache " + action);
        synchronized (PendingDialogCache.class) {
            if (resumed) {
                return false;
            }

            // A pending dialog keeps its place, but a cached real-name callback is replaced, e.g.
            // pending 1002 followed by action 1000 leaves 1000.
            if (pendingAction == -1 || pendingAction == 1002) {
                // 避免重复提示
                AasLogger.log("enter blockDialog and cache the dialog");
                pendingAction = action;
            }
        }

        // 处于后台，拦截弹框
        AasLogger.log("enter blockDialog, do block");
        return true;
    }

    /** 实名信息单独缓存
     * @param flag 实名标志
     * @param value 实名信息
     * @return 是否拦截
     */
    final boolean blockRealname(int action, boolean flag, String value) {

        AasLogger.log("enter blockRealname in MethodCache");

        synchronized (PendingDialogCache.class) {
            if (resumed) {
                return false;
            }

            // 实名单独处理
            if (pendingAction == -1
                    || (1002 == pendingAction && !this.realnameFlag)) {
                // 避免重复提示
                AasLogger.log("enter blockRealname and cache the realname");
                // Only an empty slot, or a cached real-name callback whose flag was false, is
                // overwritten, e.g. pending 1002 with false followed by true stores true.
                pendingAction = 1002;
                this.realnameFlag = flag;
                this.realnameValue = value;
            }
        }
        // 处于后台，拦截实名回调
        AasLogger.log("enter blockRealname, do block");
        return true;
    }


    public final void clear() {
        AasLogger.log("enter clear in MethodCache");
        synchronized (PendingDialogCache.class) {
            pendingAction = -1;
            realnameFlag = false;
            realnameValue = null;
        }

    }

    public final void clearRealname() {
        AasLogger.log("enter clearRealname in MethodCache");
        synchronized (PendingDialogCache.class) {
            // Any pending dialog other than the real-name callback stays in place.
            if (pendingAction == 1002) {
                pendingAction = -1;
                realnameFlag = false;
                realnameValue = null;
            }
        }
    }



}
