/*
 * Static helpers for the channel SDK: the app id, the screen size, a minimum, V-coin formatting,
 * and the popup ad's daily show bookkeeping in one private SharedPreferences file. The ad keys
 * work together. already_show_time counts shows, and ad_show_time stamps the last one, which
 * isSameDayOfMillis can compare with now. need_show_time holds the daily cap, and clearAdShowTime
 * resets the first two.
 */
package com.lenovo.game.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.pay.PaySdk;

import java.math.BigDecimal;
import java.util.Calendar;

public class SDKUtility {

    /**
     * SharedPreferences file holding the popup ad's daily show counts.
     */
    public static final String AD_SHOW_PREFS = "le_game_sdk_ad_show";

    /**
     * The app id the game gave LenovoGameApi.doInit.
     */
    public static String appId;

    /**
     * The channel app id: the one the game gave doInit, else the host manifest's (PaySdk.getAppId).
     */
    public static String getAppID(Context context) {
        // An empty or a null appId both fall back to PaySdk.
        return TextUtils.isEmpty(appId) ? PaySdk.getAppId(context) : appId;
    }

    public static int getScreenWidth(Context context) {
        // Pixels of the current display configuration, so width and height swap when the device
        // rotates.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * values must hold at least one element, or values[0] throws; for example, {4, 1, 3} gives 1.
     */
    public static int getMin(int[] values) {
        int min = values[0];
        for (int value : values) {
            if (value < min) {
                min = value;
            }
        }
        return min;
    }

    /**
     * How many times the popup ad was shown on the day of getAdShowTime.
     */
    public static int getAlreadyShowTime(Context context) {
        return adShowPrefs(context).getInt("already_show_time", 0);
    }

    /**
     * When the popup ad was last shown, in milliseconds; 0 when never.
     */
    public static long getAdShowTime(Context context) {
        return adShowPrefs(context).getLong("ad_show_time", 0);
    }

    /**
     * How many times a day the popup ad may show, as the ad server last said.
     */
    public static int getNeedShowTime(Context context) {
        return adShowPrefs(context).getInt("need_show_time", 0);
    }

    public static void setNeedShowTime(Context context, int times) {
        // commit writes synchronously, so a read right after sees the new cap.
        adShowPrefs(context).edit().putInt("need_show_time", times).commit();
    }

    /**
     * Starts a new day's count: nothing shown yet.
     */
    public static void clearAdShowTime(Context context) {
        adShowPrefs(context).edit().putInt("already_show_time", 0).putLong("ad_show_time", 0).commit();
    }

    /**
     * Both times are read in the device's default time zone, and the days match only when both
     * year and day of year match. For example, 23:59 and 00:01 on the following day differ.
     */
    public static boolean isSameDayOfMillis(long first, long second) {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(first);
        Calendar two = Calendar.getInstance();
        two.setTimeInMillis(second);
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * V-coins, counted in hundredths, as yuan: "150" gives "1.5". A value that is not a number
     * comes back as it is.
     */
    public static String vToRMB(String vCoin) {
        // For example, "100" gives "1" and " 5 " gives "0.05"; a null or non-numeric input lands
        // in the catch and comes back unchanged.
        try {
            return new BigDecimal(vCoin.trim()).movePointLeft(2).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return vCoin;
        }
    }

    /**
     * Every ad-show key lives in this one file, private to the host app.
     */
    public static SharedPreferences adShowPrefs(Context context) {
        return context.getSharedPreferences(AD_SHOW_PREFS, Context.MODE_PRIVATE);
    }
}
