/*
 * Chooses the channel strategy on each call. A channel API object that is an HWChannelApi yields
 * the stub that queries durations. Anything else, including the null set by the no-argument
 * constructor, yields the default stub.
 */
package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.antiaddiction.Marker;
import com.netease.ntunisdk.aas.hw.HWChannelApi;
import com.netease.ntunisdk.aas.wigdet.AasLogger;

public final class StubFactory {
    private final Marker channelApi;

    public StubFactory() {
        this.channelApi = null;
    }

    public StubFactory(Marker channelApi) {
        this.channelApi = channelApi;
    }

    public final ChannelStub createStub() {
        if (null != channelApi && channelApi instanceof HWChannelApi) {
            AasLogger.log("hw stub");
            return new HWChannelStub((HWChannelApi) channelApi);
        }
        AasLogger.log("default stub");
        return new DefaultChannelStub();
    }
}
