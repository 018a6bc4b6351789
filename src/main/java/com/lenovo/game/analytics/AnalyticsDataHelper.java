/*
 * Each event method fixes a category and passes it, with the action, to trackEvent.
 */
package com.lenovo.game.analytics;

import com.lenovo.game.utility.LogUtil;

/**
 * Analytics events. The analytics service behind them can't be had, so each event is logged.
 */
public class AnalyticsDataHelper {

    public static final String TAG = "Analytics";

    public static void trackEvent(String category, String action) {
        // E.g. event_FloatBall("click") logs "float_ball:click" at info level under the Analytics
        // tag.
        LogUtil.i(TAG, category + ":" + action);
    }

    public static void event_SdkNew(String action) {
        trackEvent("sdk_new", action);
    }

    public static void event_FloatBall(String action) {
        trackEvent("float_ball", action);
    }
}
