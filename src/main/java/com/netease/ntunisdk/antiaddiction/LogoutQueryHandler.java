/*
 * Acts on a QUERY result by its prefs value: 0 or 3 log out, 1 ends the game state and reports
 * unlimited time, 2 clears the error flag and re-enters the current role. Any error also logs out.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.net.QueryResult;

/**
 * QUERY处理器，失败时登出。
 *
 */
final class LogoutQueryHandler implements AntiExecutor.ExecuteCallback {

    private AntiAddiction addiction;

    LogoutQueryHandler(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public final void onSuccess(GameEvent gameEvent, GameEventStore store) {
        // The store must be a QueryResult; prefs values outside 0 to 3 do nothing.
        switch (((QueryResult)store).getPrefs()) {
            case 0:
            case 3:
                addiction.callback.onLogout();
                break;

            case 1:
                addiction.gameEnded = true;
                addiction.resetState();
                // Integer.MAX_VALUE stands for no time limit.
                addiction.callback.onAASLeftTime(false, 2147483647L);
                break;

            case 2:
                addiction.errorOccurred = false; //注意设置realname先
                addiction.aasSession.reenter();
                break;
        }
    }

    @Override
    public final boolean onError(GameEvent gameEvent, int errorCode, String ecDesc, int realNameStatus) {
        addiction.callback.onLogout();
        // Returns false so the error is not marked as consumed.
        return false;
    }
}
