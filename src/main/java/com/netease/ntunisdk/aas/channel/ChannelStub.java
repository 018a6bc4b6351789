/*
 * Contract for a per-channel strategy that turns a game event into a signed request and reports
 * which features the channel supports.
 */
package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.antiaddiction.AASConfig;
import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.aas.net.SignedRequest;

public interface ChannelStub {
    SignedRequest generateRequest(AASConfig config, GameEvent event);
    boolean supportsDirectEnter();
    boolean supportsTiming();
}
