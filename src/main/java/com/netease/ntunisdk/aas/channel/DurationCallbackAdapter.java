/*
 * Bridges the asynchronous player-duration callback to a blocking waiter. Each outcome is wrapped
 * in a duration object and handed to the waiter, which releases the thread blocked in the stub's
 * duration query.
 */
package com.netease.ntunisdk.aas.channel;

import com.netease.ntunisdk.antiaddiction.Helper;
import com.netease.ntunisdk.aas.hw.GetPlayerDurationCallback;
import com.netease.ntunisdk.aas.wigdet.AasLogger;

final class DurationCallbackAdapter implements GetPlayerDurationCallback {
    private HWChannelStub stub;
    private Helper.Waiter holder;

    DurationCallbackAdapter(HWChannelStub stub, Helper.Waiter waiter) {
        this.stub = stub;
        holder = waiter;
    }

    @Override
    public final void onFailure(int errorCode) {
        AasLogger.log("callback duration failed, " + errorCode);
        // A failure becomes an error duration. Only error code 2 makes it invalid, so any other
        // failure code still lets the enter or timing request be built, reporting -2 seconds.
        HWChannelStub.Duration duration = new HWChannelStub.ErrorDuration(errorCode);
        holder.complete(duration);
    }

    @Override
    public final void onSuccess(int errorCode, int duration) {
        AasLogger.log("callback duration success, " + String.format("%d, %d", errorCode, duration));
        // 这里的时长是分钟
        HWChannelStub.Duration res = new HWChannelStub.SuccessDuration(errorCode, duration);
        holder.complete(res);
    }
}
