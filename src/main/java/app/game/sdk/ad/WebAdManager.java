/*
 * Tracks when each rich-text ad was last shown and whether an ad screen is in front. The single
 * INIT instance holds adScreenShown, which resetAdState sets as each activity resumes and
 * isAdEnabled reads. loadWebAd and recordAdShown read and write a time for each id in the PREFS
 * file.
 */
package app.game.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.game.listener.WebAdListener;
import com.lenovo.game.ui.AdvertisementActivity;
import com.lenovo.game.ui.FlexibleActivity;
import com.lenovo.game.ui.LeDragFloatView;
import com.lenovo.game.ui.QuiteActivity;
import com.lenovo.game.utility.SDKUtility;

/**
 * The rich-text (web) ads shown after login: each is shown once a day, and no new one is fetched
 * while an ad screen is in front.
 */
public enum WebAdManager {
    INIT;

    /**
     * SharedPreferences file holding, for each ad (appAdwordId), when it was last shown.
     */
    public static final String PREFS = "le_game_sdk_web_ad";

    // an ad screen is in front
    public boolean adScreenShown;

    public boolean isAdEnabled(Context context) {
        // Stays false from the time an ad screen resumes until a non-ad activity does.
        return !adScreenShown;
    }

    /**
     * Tells the listener whether the ad was shown today already.
     */
    public void loadWebAd(Context context, String appAdwordId, WebAdListener listener) {
        // A missing entry reads as 0, meaning never shown, so 0 is ruled out before the same-day
        // test.
        long shownAt = prefs(context).getLong(String.valueOf(appAdwordId), 0);
        listener.isAdShowed(shownAt != 0 && SDKUtility.isSameDayOfMillis(System.currentTimeMillis(), shownAt));
    }

    public void recordAdShown(Context context, String appAdwordId) {
        // Overwrites the last time for this id; apply() writes in the background.
        prefs(context).edit().putLong(String.valueOf(appAdwordId), System.currentTimeMillis()).apply();
    }

    /**
     * Called as each activity comes to the front: true for a game screen, false for an ad screen
     * (the floating ball hides there). Back from ad screens to the screen the ball is on, it puts
     * the hidden ball back.
     */
    public boolean resetAdState(Activity activity) {
        // Read before the flag is overwritten, to learn whether the screen being left was an ad
        // screen.
        boolean fromAdScreen = adScreenShown;
        adScreenShown = activity instanceof AdvertisementActivity || activity instanceof FlexibleActivity
                || activity instanceof QuiteActivity;
        LeDragFloatView ball = FloatBallManager.getDragFloatView(FloatBallManager.INIT);
        // E.g. leaving a QuiteActivity for the ball's own screen: fromAdScreen is true and the
        // flag is now false, so a detached ball is re-added. hasParent keeps it from being added
        // twice.
        if (fromAdScreen && !adScreenShown && activity == FloatBallManager.currentActivity
                && FloatBallManager.isFloatEnabled() && ball != null && !ball.hasParent()) {
            ball.addParent();
        }
        return !adScreenShown;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
