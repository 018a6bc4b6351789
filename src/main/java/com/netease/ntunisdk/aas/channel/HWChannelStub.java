/*
 * For enter and timing events, asks the channel API for the player's played duration and blocks
 * until the callback answers, then builds requests that carry that duration in seconds. Quit and
 * check-enter events map straight to requests without any query. Events replayed from history are
 * dropped unless they are quits. The stub reports neither direct enter nor timing as supported.
 */
package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.antiaddiction.AASConfig;
import com.netease.ntunisdk.antiaddiction.EventType;
import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.antiaddiction.Helper;
import com.netease.ntunisdk.aas.hw.HWChannelApi;
import com.netease.ntunisdk.aas.hw.HWClientEnter;
import com.netease.ntunisdk.aas.hw.HWClientQuit;
import com.netease.ntunisdk.aas.hw.HWClientTiming;
import com.netease.ntunisdk.aas.wigdet.AasLogger;
import com.netease.ntunisdk.aas.net.CheckEnterRequest;
import com.netease.ntunisdk.aas.net.SignedRequest;

public final class HWChannelStub implements ChannelStub {
    private final HWChannelApi hwApi;

    HWChannelStub(HWChannelApi val) {
        hwApi = val;
    }

    /**
     * Blocks the calling thread until the adapter completes the waiter or the 300000 wait limit
     * set below is reached.
     */
    private Duration queryDuration(GameEvent event) {
        AasLogger.log("call duration api");
        Helper.Waiter waiter = new Helper.Waiter();
        waiter.setTimeout(5 * 60 * 1000);
        hwApi.getPlayerDuration(
                event.loginSN,
                event.aid,
                event.sdkUid,
                event.roleId,
                event.hostId,
                new DurationCallbackAdapter(this, waiter)
        );
        waiter.await();
        Duration val = (Duration) waiter.getResult();
        // If no duration was stored, an error duration with code 0 is substituted. Code 0 is not
        // invalid, so the caller still builds its request, using -2 seconds.
        val = val == null ? new ErrorDuration(0) : val;
        AasLogger.logValue("get duration api result", val);
        return val;
    }

    @Override
    public final SignedRequest generateRequest(AASConfig config, GameEvent event) {
        System.out.println(">>>>>HWChannel<<<<<:generateRequest");
        // Only quits are resent from history. A replayed enter or timing event yields no request
        // and triggers no duration query.
        if (event.fromHistory && EventType.QUIT != event.type) {
            return null;
        }

        switch (event.type) {
            case QUIT:
                return new HWClientQuit(config.getMainApiPrefix(), config.gameId, event);
            case CHECK_ENTER:
                return new CheckEnterRequest(config.getMainApiPrefix(), config.gameId, event);
            case ENTER:
                Duration duration0 = queryDuration(event);
                // Only an error duration with code 2 is invalid, and in that case no enter request
                // is sent.
                if (duration0.isInvalid()) {
                    return null;
                }
                return new HWClientEnter(config.getMainApiPrefix(), config.gameId, event, duration0.getSeconds());
            case TIMING:
                Duration duration = queryDuration(event);
                // Same rule as for enter: an invalid duration means no timing request.
                if (duration.isInvalid()) {
                    return null;
                }
                return new HWClientTiming(config.getMainApiPrefix(), config.gameId, event, duration.getSeconds());
        }
        return null;
    }

    @Override
    public final boolean supportsDirectEnter() {
        return false;
    }

    @Override
    public final boolean supportsTiming() {
        return false;
    }

    /**
     * Result of a duration query; the success and error variants differ in validity and in the
     * seconds they report.
     */
    abstract static class Duration {
        abstract boolean isInvalid();
        abstract long getSeconds();
    }

    /**
     * Holds the callback code and the duration converted from minutes to seconds; it is never
     * invalid.
     */
    static final class SuccessDuration extends Duration {
        private int code;
        private long seconds;

        SuccessDuration(int code, int seconds) {
            this.code = code;
            // 华为回调这里的单位是分钟
            seconds = seconds > 0 ? seconds * 60 : seconds;
            this.seconds = seconds;
        }

        @Override
        final boolean isInvalid() {
            return false;
        }

        @Override
        public final long getSeconds() {
            return seconds;
        }
    }

    /**
     * Error outcome of a duration query; code 0 is also used when no result was received at all.
     */
    static final class ErrorDuration extends Duration {
        private int errorCode;

        ErrorDuration(int code) {
            errorCode = code;
        }

        @Override
        final boolean isInvalid() {
            // Code 2 is the only code that marks the duration invalid, which makes the stub send
            // nothing.
            return 2 == errorCode;
        }

        @Override
        final long getSeconds() {
            // Every error duration reports -2 seconds, whatever its code.
            return -2;
        }
    }
}
