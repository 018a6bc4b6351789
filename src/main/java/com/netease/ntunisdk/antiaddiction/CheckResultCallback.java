/*
 * Maps the ageRange of a query result to onCheckResult(passed, needRefill) on the game callback.
 * Any error reports a failed check without refill.
 */
package com.netease.ntunisdk.antiaddiction;

import com.netease.ntunisdk.aas.net.QueryResult;

/**
 * Reports a query result to the game callback.
 */
final class CheckResultCallback implements AntiExecutor.ExecuteCallback {
    private AntiAddiction addiction;
    CheckResultCallback(AntiAddiction addiction) {
        this.addiction = addiction;
    }

    @Override
    public void onSuccess(GameEvent event, GameEventStore response) {
        // The response must be a QueryResult; any other GameEventStore subtype throws
        // ClassCastException here.
        QueryResult queryResult = (QueryResult) response;
        // ageRange 4 is the only value that passes the check.
        boolean result = queryResult.ageRange == 4;
        if (result) {
            addiction.callback.onCheckResult(true, false);
            return;
        }
        // Values 1 to 3 fail the check but ask the game to have the player refill real-name data.
        boolean needRefill = queryResult.ageRange == 1
                || queryResult.ageRange == 2
                || queryResult.ageRange == 3;
        if (needRefill) {
            addiction.callback.onCheckResult(false, true);
            return;
        }
        // For -1 the prefs value decides: 3 fails without refill, and any other value asks for a
        // refill. For example, ageRange -1 with prefs 0 gives onCheckResult(false, true).
        boolean unknownStatus = queryResult.ageRange == -1;
        if (unknownStatus) {
            if (queryResult.getPrefs() == 3) {
                addiction.callback.onCheckResult(false, false);
            } else {
                addiction.callback.onCheckResult(false, true);
            }
            return;
        }
        // Any other value, such as 0 or 5, fails without refill.
        addiction.callback.onCheckResult(false, false);
    }

    @Override
    public boolean onError(GameEvent event, int errorCode, String errorMessage,
                           int eventStatus) {
        addiction.callback.onCheckResult(false, false);
        return false;
    }
}
