/*
 * Stand-in for walle's ChannelInfo (walle, the channel-packing library, is served by no registry):
 * the channel an APK was packed for.
 */
package com.meituan.android.walle;

/**
 * Holds the channel alone, while walle's own ChannelInfo also carries the APK's other channel
 * keys, read through getExtraInfo.
 */
public class ChannelInfo {

    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
