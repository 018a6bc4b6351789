/*
 * Wraps a game-supplied callback and passes every event through unchanged. On logout it also marks
 * the role inactive and resets the dot timer, clearing what was created along with the role.
 */
package com.netease.ntunisdk.antiaddiction;

final class ForwardingCallback implements AASCallback {
    private AntiAddiction addiction;
    private AASCallback callback;

    ForwardingCallback(AntiAddiction addiction, AASCallback callback) {
        this.addiction = addiction;
        this.callback = callback;
    }

    @Override
    public final void onAASLeftTime(boolean enabled, long leftTime) {
        callback.onAASLeftTime(enabled, leftTime);
    }

    @Override
    public final void onCheckResult(boolean result, boolean detail) {
        callback.onCheckResult(result, detail);
    }

    @Override
    public final void onError(int code, String msg) {
        callback.onError(code, msg);
    }

    @Override
    public final void onLogout() {
        // The wrapped callback runs before the cleanup below, so during the call it still sees
        // roleActive unchanged.
        callback.onLogout();
        // 角色下线，清理随角色创建的变量/任务
        addiction.roleActive = false;
        // Resets the timer held in the static holder instance rather than one owned by this
        // callback.
        DotTimer.DotTimerHolder.INSTANCE.reset();
    }

    @Override
    public final void onRefillRealname(boolean required, boolean forced) {
        callback.onRefillRealname(required, forced);
    }

    @Override
    public final void onRefreshRealname() {
        callback.onRefreshRealname();
    }

    @Override
    public final void onTimeOut() {
        callback.onTimeOut();
    }
}
