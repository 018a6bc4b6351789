/*
 * Reads the ad id from the intent and finds the ad in the stored ad list to get its web URL. It
 * then loads the intent's image URI and records one show per new popup. Both ways of closing run
 * through close, which reports once to the static listener set before the activity starts, then
 * finishes.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.game.advertise.AdvertiseInfo;
import com.lenovo.game.advertise.AdvertiseList;
import com.lenovo.game.advertise.LocalAdvertiseData;
import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.game.sdk.ad.CertCheckingImageDownloader;

/**
 * The image ad popup after login: the ad's image (a click opens its web page) and a close button.
 * Each popup counts towards the day's shows that AdPopupApi caps.
 */
public class FlexibleActivity extends Activity {

    /**
     * Static so the caller can set it before starting the activity; close clears it after one
     * report, so a second close reports nothing.
     */
    public static OnAuthenListener mListener;
    public String adId;
    public String webUrl;

    public static void setListener(OnAuthenListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_pop_flexible"));
        adId = getIntent().getStringExtra("adId");
        AdvertiseList data = LocalAdvertiseData.getAdData(this);
        AdvertiseInfo item = data != null && adId != null ? data.getAdvertiseItem(adId) : null;
        webUrl = item != null ? item.getWebUrl() : null;

        ImageView image = (ImageView) findViewById(ResourceProxy.getId(this, "lenovo_pop_flexible_image"));
        displayImage(this, getIntent().getStringExtra("imageUri"), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a web URL the image click does nothing; with one it logs the click,
                // opens the page and closes the popup.
                if (!TextUtils.isEmpty(webUrl)) {
                    AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_login_click");
                    LeGameAcShowActivity.startActivity(FlexibleActivity.this, webUrl);
                    close();
                }
            }
        });
        findViewById(ResourceProxy.getId(this, "lenovo_pop_flexible_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // A recreated activity, for example after rotation, has saved state and is not counted
        // again.
        if (savedInstanceState == null) {
            countShow(this);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    public void close() {
        if (mListener != null) {
            // The popup reports success with its ad id whichever way it closed.
            mListener.onFinished(true, adId);
            mListener = null;
        }
        finish();
    }

    /**
     * One more show today.
     */
    public static void countShow(Context context) {
        // The day is not checked here: a stored count of 2 becomes 3 and the show time becomes
        // now. clearAdShowTime is what starts a day over.
        SDKUtility.adShowPrefs(context).edit()
                .putInt("already_show_time", SDKUtility.getAlreadyShowTime(context) + 1)
                .putLong("ad_show_time", System.currentTimeMillis()).commit();
    }

    /**
     * Loads an ad image into the view, over HTTPS with the certificate-checking downloader.
     */
    public static void displayImage(Context context, String uri, ImageView view) {
        // An empty or null URI leaves the view as it is.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        // The shared loader is configured once, with the application context so that no activity
        // is held; later calls reuse that configuration.
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .imageDownloader(new CertCheckingImageDownloader(context.getApplicationContext())).build());
        }
        loader.displayImage(uri, view);
    }
}
