/*
 * Maps each of four game event types to its matching network request. Every request is built from
 * the configured main API prefix and the game id. The stub reports both direct enter and timing as
 * supported.
 */
package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.antiaddiction.AASConfig;
import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.aas.net.CheckEnterRequest;
import com.netease.ntunisdk.aas.net.ClientEnterRequest;
import com.netease.ntunisdk.aas.net.QuitRequest;
import com.netease.ntunisdk.aas.net.SignedRequest;
import com.netease.ntunisdk.aas.net.TimingRequest;

public final class DefaultChannelStub implements ChannelStub {

    /**
     * Package-private, so instances can only be created from inside this package, for example by
     * the stub factory.
     */
    DefaultChannelStub() {
    }

    @Override
    public final SignedRequest generateRequest(AASConfig config, GameEvent event) {
        System.out.println(">>>>>default channel<<<<<:generateRequest");
        switch (event.type) {
            case QUIT:
                return new QuitRequest(config.getMainApiPrefix(), config.gameId, event);
            case CHECK_ENTER:
                return new CheckEnterRequest(config.getMainApiPrefix(), config.gameId, event);
            case ENTER:
                return new ClientEnterRequest(config.getMainApiPrefix(), config.gameId, event);
            case TIMING:
                return new TimingRequest(config.getMainApiPrefix(), config.gameId, event);
        }
        // Reached for any event type outside the four cases, and the caller then gets no request;
        // a null event type would instead throw when the switch runs.
        return null;
    }

    @Override
    public final boolean supportsDirectEnter() {
        return true;
    }

    @Override
    public final boolean supportsTiming() {
        return true;
    }
}
