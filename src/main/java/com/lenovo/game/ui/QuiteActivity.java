/*
 * Looks the ad up by the intent's adId in the stored ad list. Only inside the ad's time window
 * does it show the ad's image and the names of the apps parsed from its data. Confirm, cancel and
 * back all go through close, which reports once to a static listener that the caller sets before
 * starting the activity.
 */
package com.lenovo.game.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.game.advertise.AdvertiseAppInfo;
import com.lenovo.game.advertise.AdvertiseInfo;
import com.lenovo.game.advertise.AdvertiseList;
import com.lenovo.game.advertise.HttpJsonAdvertiseParser;
import com.lenovo.game.advertise.LocalAdvertiseData;
import com.lenovo.game.advertise.ToolApi;
import com.lenovo.game.analytics.AnalyticsDataHelper;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.ResourceProxy;

/**
 * The quit popup: the quit ad (its image and the apps it recommends) while the ad is in its time
 * window, and the choice to quit the game or stay. The listener hears true when the player quits,
 * false otherwise.
 */
public class QuiteActivity extends Activity {

    public static OnAuthenListener mListener;

    public static void setListener(OnAuthenListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.getLayout(this, "com_lenovo_pop_quit"));
        String adId = getIntent().getStringExtra("adId");
        AdvertiseList data = LocalAdvertiseData.getAdData(this);
        AdvertiseInfo item = data != null && adId != null ? data.getAdvertiseItem(adId) : null;
        // Both bounds are strict: exactly at the start or end time, or with no stored ad, the
        // popup shows only the quit choice.
        if (item != null && ToolApi.getUTCCurrentMillis() > item.getStartTime()
                && ToolApi.getUTCCurrentMillis() < item.getEndTime()) {
            FlexibleActivity.displayImage(this, item.getImageUrl(),
                    (ImageView) findViewById(ResourceProxy.getId(this, "lenovo_pop_quit_image")));
            // Each recommended app becomes a text view holding its name, in the order the parser
            // returns them.
            if (!TextUtils.isEmpty(item.getData())) {
                LinearLayout apps = (LinearLayout) findViewById(ResourceProxy.getId(this, "lenovo_pop_quit_apps"));
                for (AdvertiseAppInfo app : HttpJsonAdvertiseParser.parseAdvertiseAppInfo(item.getData())) {
                    TextView name = new TextView(this);
                    name.setText(app.getName());
                    apps.addView(name);
                }
            }
        }
        findViewById(ResourceProxy.getId(this, "lenovo_pop_quit_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsDataHelper.trackEvent("gamesdk_activity", "pop_quit_confirm");
                close(true, "quit");
            }
        });
        findViewById(ResourceProxy.getId(this, "lenovo_pop_quit_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false, "cancel");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back counts as staying in the game.
        close(false, "cancel");
    }

    /**
     * The listener is taken and cleared before it is called, so a second close, or one caused by
     * the callback itself, reports nothing more; the activity finishes either way.
     */
    public void close(boolean quit, String message) {
        if (mListener != null) {
            OnAuthenListener listener = mListener;
            mListener = null;
            listener.onFinished(quit, message);
        }
        finish();
    }
}
