/*
 * Opens the SDK's quit and login advertisement popups from locally cached ad data, falling back to
 * a default popup or to a failure callback. Quit popups go through showQuitPopup, which checks the
 * cached item's time window and starts QuiteActivity. Login popups go through
 * showPopWindowForGameSdk, which refreshes ad data via fetchRichTextAd and then calls
 * showPopWindow. showPopWindow first opens a rich-text ad screen, then applies a per-day display
 * cap and the item's time window before starting FlexibleActivity. The static adShown flag is
 * shared by the rich-text callbacks, and listeners reach the activities through static setters
 * called just before each start.
 */
package ads.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lenovo.game.advertise.AdvertiseInfo;
import com.lenovo.game.advertise.AdvertiseList;
import com.lenovo.game.advertise.AdvertiseManager;
import com.lenovo.game.advertise.AdvertiseServerApi;
import com.lenovo.game.advertise.LocalAdvertiseData;
import com.lenovo.game.advertise.ToolApi;
import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.listener.WebAdListener;
import com.lenovo.game.ui.AdvertisementActivity;
import com.lenovo.game.ui.FlexibleActivity;
import com.lenovo.game.ui.QuiteActivity;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;

import app.game.sdk.ad.FloatBallManager;
import app.game.sdk.ad.WebAdManager;

public class AdPopupApi {

    /**
     * Shared by the rich-text callbacks in showPopWindow: it is reset to false before the load
     * loop and set to true once an ad screen opens. Being volatile, a write is visible to
     * callbacks running on other threads.
     */
    public static volatile boolean adShown = false;

    public static boolean isAdShown() {
        return adShown;
    }

    /**
     * 退出弹窗
     */
    public static void showQuitPopup(final Context context, final String adId, final OnAuthenListener listener,
                                     final boolean forceShow) {
        // Chooses between the requested quit ad, the default ad id "5", or a failure callback. The
        // requested ad opens only while the current UTC time is strictly between its start and end
        // times; e.g. start 1000, end 2000: now 1500 opens it, but now 2000 does not. With
        // forceShow set, each miss still starts QuiteActivity. Without it, the listener gets a
        // failure and an analytics event names the cause.
        try {
            AdvertiseList data = LocalAdvertiseData.getAdData(context);
            if (data != null) {
                AdvertiseInfo item = data.getAdvertiseItem(adId);
                if (item != null) {
                    if (ToolApi.getUTCCurrentMillis() > item.getStartTime() && ToolApi.getUTCCurrentMillis()
                            < item.getEndTime()) {
                        LogUtil.d("PopWindowApi", "1=data=" + item.getData().toString());
                        // The listener reaches QuiteActivity through a static setter rather than
                        // the Intent, so it must be set before startActivity.
                        QuiteActivity.setListener(listener);
                        Intent intent = new Intent(context, QuiteActivity.class);
                        intent.putExtra("adId", adId);
                        intent.putExtra("forceShow", forceShow);
                        context.startActivity(intent);
                    } else {
                        if (forceShow) {
                            LogUtil.d("PopWindowApi", "2");
                            QuiteActivity.setListener(listener);
                            Intent intent = new Intent(context, QuiteActivity.class);
                            // Outside its time window, a forced popup swaps to the default quit ad
                            // id "5" instead of the requested one.
                            intent.putExtra("adId", "5");
                            intent.putExtra("forceShow", true);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    if (forceShow) {
                        LogUtil.d("PopWindowApi", "3");
                        QuiteActivity.setListener(listener);
                        Intent intent = new Intent(context, QuiteActivity.class);
                        intent.putExtra("adId", "5");
                        intent.putExtra("forceShow", true);
                        context.startActivity(intent);
                    } else {
                        // No cached item for this id and no forcing: the failure is reported
                        // directly, without opening any screen.
                        listener.onFinished(false, "图片下载失败");
                        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_fail_photo");
                    }
                }
            } else {
                if (forceShow) {
                    LogUtil.d("PopWindowApi", "4");
                    QuiteActivity.setListener(listener);
                    Intent intent = new Intent(context, QuiteActivity.class);
                    // Unlike the other forced fallbacks, a missing ad list keeps the caller's adId
                    // rather than switching to "5".
                    intent.putExtra("adId", adId);
                    intent.putExtra("forceShow", true);
                    context.startActivity(intent);
                } else {
                    listener.onFinished(false, "数据拉取失败");
                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_fail_data");
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup or the start lands here. Forcing still tries the
            // default id "5"; otherwise the listener, if present, gets the failure and the event
            // is tracked.
            LogUtil.d("PopWindowApi", "advertise login success exception" + e);

            if (forceShow) {
                LogUtil.d("PopWindowApi", "5");
                QuiteActivity.setListener(listener);
                Intent intent = new Intent(context, QuiteActivity.class);
                intent.putExtra("adId", "5");
                intent.putExtra("forceShow", true);
                context.startActivity(intent);
            } else {
                if (listener != null) {
                    listener.onFinished(false, "调起弹窗失败");

                }
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_fail_pop");

            }

        }
    }

    /**
     * Assigns the shared flag and returns the new value, so the assignment can be used as an
     * expression.
     */
    public static boolean setAdShown(boolean adShown) {
        return AdPopupApi.adShown = adShown;
    }

    /**
     * Does nothing unless both a context and a non-empty URL are given. The context is only
     * checked; the URL alone is handed to FloatBallManager to open.
     */
    public static void openWebUrl(Context context, String weburl) {
        LogUtil.d("PopWindowApi", "MessageSDK: startWebUrl!");
        if (context != null && weburl != null && weburl.length() > 0) {
            LogUtil.d("PopWindowApi", "MessageSDK: is running out sdk!");
            FloatBallManager.INIT.startShowActivity(weburl);
        }
    }

    /**
     * 显示 id 为 5 的默认退出弹窗
     */
    public static void showDefaultQuitPopup(final Context context, final OnAuthenListener listener,
                                            final boolean forceShow) {
        // Same as showQuitPopup with the fixed default quit ad id "5".
        showQuitPopup(context, "5", listener, forceShow);
    }

    /**
     * Requires context to be an Activity, because it is cast in order to post the work on the UI
     * thread. Two requests run in a row. The general ad info request uses "1-2-5" and "1". Only
     * after it succeeds, and only if WebAdManager reports ads enabled, the rich-text request with
     * "3" follows. The given listener hears only the rich-text success, so any failure along the
     * way leaves it uncalled.
     */
    public static void fetchRichTextAd(final Context context, final OnAuthenListener listener) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AdvertiseManager.getInstance().getAdvertiseInfo(context, SDKUtility.getAppID(context), "1-2-5", "1", new OnAuthenListener() {
                    @Override
                    public void onFinished(boolean success, String message) {
                        if (success) {

                            // Wraps the caller's listener so that a failed rich-text request is
                            // dropped and only success is forwarded.
                            final OnAuthenListener richTextListener = new OnAuthenListener() {
                                @Override
                                public void onFinished(boolean success, String message) {
                                    if (success) {
                                        listener.onFinished(success, message);
                                    }
                                }
                            };
                            boolean isAdEnabled = WebAdManager.INIT.isAdEnabled(context);
                            if (isAdEnabled) {
                                AdvertiseManager.getInstance().getAdvertiseInfo_richtext(context, SDKUtility.getAppID(context), "3", richTextListener);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Login popup entry point. Ad data is refreshed first, and only a successful refresh leads to
     * showPopWindow with the login ad id "2".
     */
    public static void showPopWindowForGameSdk(final Context context, String cpName, String appName, String mac_carrier, final OnAuthenListener listener, final boolean needShow) {

        fetchRichTextAd(context, new OnAuthenListener() {
            @Override
            public void onFinished(boolean success, String message) {
                if (success) {
                    LogUtil.d("PopWindowApi", "popWindowForGameSDK==onFinished=popWindow");
                    showPopWindow(context, "2", listener, needShow);
                }
            }
        });

    }

    /**
     * 先加载图文广告，再按展示次数和有效期弹出图片弹窗
     */
    public static void showPopWindow(final Context context, String id, final OnAuthenListener listener, final boolean forceShow) {
        // Two stages run in one call: the rich-text ad screens, then the image popup. A missing
        // rich-text list reports a data failure to the listener but does not stop the image stage
        // below.
        try {
            LogUtil.d("PopWindowApi", "hasshowvbadv == false!!!!");

            AdvertiseList richTextData = LocalAdvertiseData.getAdData_richtext(context);
            LogUtil.d("PopWindowApi", "002");
            // Needs a non-null list with at least one entry; an empty list counts the same as
            // missing data.
            if (richTextData != null && richTextData.adlist != null && richTextData.adlist.size() > 0 ) {

                LogUtil.d("PopWindowApi", "003");
                LogUtil.d("PopWindowApi", "004 = " + richTextData.adlist.size());
                // Cleared before the loop so that a screen opened by an earlier call does not
                // block this one. Each ad in the list is loaded. A callback reporting false opens
                // AdvertisementActivity only while the flag is still false, then sets the flag, so
                // later callbacks skip.
                adShown = false;
                for (final AdvertiseInfo info : richTextData.adlist) {

                    WebAdManager.INIT.loadWebAd(context, info.getAppAdwordId(), new WebAdListener() {

                        @Override
                        public void isAdShowed(boolean isShow) {

                            if(!isShow&&!adShown){
                                // The screen receives the ad's id, title, HTML content, button
                                // text, button visibility and web URL as extras.
                                Intent intent = new Intent();
                                intent.putExtra("advid", info.getAppAdwordId());
                                intent.putExtra("titlename", info.getTitleName());
                                intent.putExtra("content", info.getHtml());
                                intent.putExtra("buttonname", info.getButtonName());
                                intent.putExtra("isshowbutton", info.getShowButton());
                                intent.putExtra("weburl", info.getWebUrl());

                                intent.setClass(context, AdvertisementActivity.class);
                                context.startActivity(intent);

                                // After the screen starts, the show is reported to the server with
                                // event type "0" and recorded by WebAdManager. The flag is set
                                // last.
                                AdvertiseServerApi.sendAdvertiseInfo_event(context, "0",info.getAppAdwordId());

                                WebAdManager.INIT.recordAdShown(context, info.getAppAdwordId());

                                setAdShown(true);
                            }
                        }
                    });
                }
            }else{
                if (listener != null) {
                    listener.onFinished(false, "数据拉取失败");
                }
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_data");
            }


            LogUtil.d("PopWindowApi", "01" + forceShow);
            // Image stage: reads the cached ad list again, independently of the rich-text result.
            AdvertiseList data = LocalAdvertiseData.getAdData(context);
            LogUtil.d("PopWindowApi", "02");
            AdvertiseInfo item = null;

            LogUtil.d("PopWindowApi", "AlreadyShowTime(context)=" + SDKUtility.getAlreadyShowTime(context));
            LogUtil.d("PopWindowApi", "AdShowTime(context)=" + SDKUtility.getAdShowTime(context));
            LogUtil.d("PopWindowApi", "NeedShowTime(context)=" + SDKUtility.getNeedShowTime(context));

            if (data != null) {
                try {
                    LogUtil.d("PopWindowApi", "03");

                    item = data.getAdvertiseItem(id);

                    if (item == null) {
                        LogUtil.d("PopWindowApi", "item == null");

                    }

                    // The daily cap is getNeedShowTime, not a fixed 3. When it is reached on the
                    // same day, the listener is told and no popup opens.
                    if (SDKUtility.getAlreadyShowTime(context) >= SDKUtility.getNeedShowTime(context) && SDKUtility.isSameDayOfMillis(System.currentTimeMillis(), SDKUtility.getAdShowTime(context))) {
                        LogUtil.d("PopWindowApi", "同一天只显示3次");
                        if (listener != null) {
                            listener.onFinished(false, "同一天只显示3次");
                        }
                        return;
                    } else if ((!SDKUtility.isSameDayOfMillis(System.currentTimeMillis(), SDKUtility.getAdShowTime(context)))) {
                        SDKUtility.clearAdShowTime(context);
                        if (SDKUtility.getNeedShowTime(context) == 0) {
                            LogUtil.d("PopWindowApi", "同一天只显示0次");
                            if (listener != null) {
                                listener.onFinished(false, "同一天只显示0次");
                            }
                            return;
                        }
                    }

                    LogUtil.d("PopWindowApi", "07:" + ToolApi.getUTCCurrentMillis() + " -- " + item.getStartTime() + " -- " + ToolApi.getUTCCurrentMillis()
                            + " -- " + item.getEndTime());

                    // Same strict UTC time window as the quit popup. Inside it, the image URL and
                    // id go to FlexibleActivity, which gets the listener through its static
                    // setter.
                    if (ToolApi.getUTCCurrentMillis() > item.getStartTime() && ToolApi.getUTCCurrentMillis() < item.getEndTime()) {
                        LogUtil.d("PopWindowApi", "071");
                        FlexibleActivity.setListener(listener);

                        Intent intent = new Intent(context,
                                FlexibleActivity.class);
                        intent.putExtra("imageUri", item.getImageUrl());
                        intent.putExtra("adId", id);
                        intent.putExtra("forceShow", forceShow);
                        context.startActivity(intent);
                    } else {

                        // Outside the window, forcing still opens the same item's image. Only
                        // without forcing does the listener get the image failure.
                        if (forceShow) {
                            LogUtil.d("PopWindowApi", "072");
                            FlexibleActivity.setListener(listener);
                            Intent intent = new Intent(context,
                                    FlexibleActivity.class);
                            intent.putExtra("adId", id);
                            intent.putExtra("imageUri", item.getImageUrl());
                            intent.putExtra("forceShow", forceShow);
                            context.startActivity(intent);
                        } else {
                            LogUtil.d("PopWindowApi", "073");

                            if (listener != null) {
                                listener.onFinished(false, "图片下载失败");

                            }
                            AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_photo");

                        }
                    }

                } catch (Exception e) {
                    // Errors in the cap check or the window check land here. The forced fallback
                    // opens FlexibleActivity with the login id "2" and no image URL.
                    LogUtil.d("PopWindowApi", "advertise login success exception" + e);

                    if (forceShow) {
                        LogUtil.d("PopWindowApi", "5");
                        FlexibleActivity.setListener(listener);
                        Intent intent = new Intent(context,
                                FlexibleActivity.class);
                        intent.putExtra("adId", "2");
                        intent.putExtra("forceShow", forceShow);
                        context.startActivity(intent);
                    } else {
                        if (listener != null) {
                            listener.onFinished(false, "调起弹窗失败");

                        }
                        AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_pop");

                    }

                }
            } else {
                // No cached ad list: forcing opens FlexibleActivity with the caller's id and no
                // image URL; otherwise a data failure is reported and tracked.
                if (forceShow) {
                    LogUtil.d("PopWindowApi", "4");
                    FlexibleActivity.setListener(listener);
                    Intent intent = new Intent(context,
                            FlexibleActivity.class);
                    intent.putExtra("adId", id);
                    intent.putExtra("forceShow", forceShow);
                    context.startActivity(intent);
                } else {
                    LogUtil.d("PopWindowApi", "5");

                    if (listener != null) {
                        listener.onFinished(false, "数据拉取失败");
                    }
                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_data");
                }
            }

        } catch (Exception e) {
            // Covers the rich-text stage and the list reads, with the same fallback as the inner
            // catch.
            LogUtil.d("PopWindowApi", "advertise login success exception" + e);
            if (forceShow) {
                LogUtil.d("PopWindowApi", "5");
                FlexibleActivity.setListener(listener);
                Intent intent = new Intent(context,
                        FlexibleActivity.class);
                intent.putExtra("adId", "2");
                intent.putExtra("forceShow", forceShow);
                context.startActivity(intent);
            } else {
                if (listener != null) {
                    listener.onFinished(false, "调起弹窗失败");

                }
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_fail_pop");

            }
        }
    }
}
