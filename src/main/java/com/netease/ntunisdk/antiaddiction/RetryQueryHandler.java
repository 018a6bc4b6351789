/*
 * Works like LogoutQueryHandler, except that prefs 0 or 3 and any error show the real-name guide
 * dialog with the stored errorMessage instead of logging out.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.net.QueryResult;

/**
 * QUERY处理器，失败时按错误信息继续处理。
 *
 */
final class RetryQueryHandler implements AntiExecutor.ExecuteCallback {

    private AntiAddiction addiction;

    RetryQueryHandler(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public final void onSuccess(GameEvent gameEvent, GameEventStore store) {
        // The store must be a QueryResult; prefs values outside 0 to 3 do nothing.
        switch (((QueryResult)store).getPrefs()) {
            case 0:
            case 3:
                addiction.showRealnameGuideDialog(addiction.errorMessage);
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
        addiction.showRealnameGuideDialog(addiction.errorMessage);
        // Returns false so the error is not marked as consumed.
        return false;
    }
}
