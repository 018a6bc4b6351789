/*
 * Records in the shared anti-addiction config whether the config fetch succeeded, setting the flag
 * true on success and false on error.
 */
package com.netease.ntunisdk.antiaddiction;

final class FetchConfigCallback implements AntiExecutor.ExecuteCallback {

    private AasSession controller;

    FetchConfigCallback(AasSession controller) {
        this.controller = controller;
    }

    @Override
    public final void onSuccess(GameEvent request, GameEventStore response) {
        // Any success counts as fetched, even one with a null response.
        AntiAddiction.getInstance().getConfig().setHasFetchConfig(true);
    }

    @Override
    public final boolean onError(GameEvent request, int ret, String message, int delay) {
        AntiAddiction.getInstance().getConfig().setHasFetchConfig(false);
        return false;
    }
}
