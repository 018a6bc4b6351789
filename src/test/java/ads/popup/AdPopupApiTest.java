/*
 * Drives AdPopupApi's quit popup, rich-text ad and flexible popup against a StandInServer started
 * in setUp. Each test opens the screens the host activity started with Robolectric, clicks their
 * views by resource name and checks what the OnAuthenListener heard. The listener appends to the
 * shared heard list, so a test clears it between phases. Ad fetching is asynchronous, so
 * showAdsAfterLogin and the claim checks use waitFor to run the main looper until a callback,
 * toast, clipboard entry or started activity appears. open then takes started intents off the
 * host's queue one at a time, so they must be consumed in the order the queue gives them.
 */
package ads.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lenovo.game.advertise.AdvertiseInfo;
import com.lenovo.game.advertise.AdvertiseList;
import com.lenovo.game.advertise.AdvertiseServerApi;
import com.lenovo.game.advertise.LocalAdvertiseData;
import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.ui.AdvertisementActivity;
import com.lenovo.game.ui.FlexibleActivity;
import com.lenovo.game.ui.QuiteActivity;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import account.db.UserAccountManager;
import app.auth.singleuser.SingleUserAuthHelper;
import app.game.sdk.ad.WebAdManager;
import example.StandInSetup;
import standin.AdServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdPopupApiTest {

    private Activity game;
    private StandInServer server;
    private String appId;
    private final List<String> heard = new ArrayList<>();
    /**
     * Each callback is stored as ret + ":" + data, for example "true:quit". Assertions compare
     * whole lists, so a missing callback or a second one fails the test.
     */
    private final OnAuthenListener listener = (ret, data) -> heard.add(ret + ":" + data);

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInSetup.start(game);
        appId = SDKUtility.getAppID(game);
        // WebAdManager.INIT is one object shared by every test in the JVM, so its adScreenShown
        // flag is reset to false here instead of keeping whatever an earlier test left.
        WebAdManager.INIT.adScreenShown = false;
    }

    @After
    public void tearDown() {
        // setUp starts a fresh server for every test, so each one is stopped after its test, pass
        // or fail.
        server.stop();
    }

    @Test
    public void quitPopupConfirmedAndCancelled() {
        // no ads fetched yet: a forced quit popup still asks, with the default ad id
        AdPopupApi.showDefaultQuitPopup(game, listener, true);
        QuiteActivity quit = open(QuiteActivity.class);
        assertEquals("5", quit.getIntent().getStringExtra("adId"));
        click(quit, "lenovo_pop_quit_confirm");
        assertEquals(List.of("true:quit"), heard);
        assertTrue(quit.isFinishing());

        // once the ads are fetched the quit ad shows its apps, unforced too
        heard.clear();
        showAdsAfterLogin();
        // Drops the intents that showAdsAfterLogin started, so the next open reads the quit
        // screen's intent rather than an ad screen's.
        shadowOf(game).clearNextStartedActivities();
        AdPopupApi.showDefaultQuitPopup(game, listener, false);
        quit = open(QuiteActivity.class);
        // The quit screen fills the lenovo_pop_quit_apps layout with one TextView per app. The
        // first child must show the app name served in the fetched ads.
        TextView app = (TextView) ((LinearLayout) quit.findViewById(ResourceProxy.getId(quit, "lenovo_pop_quit_apps"))).getChildAt(0);
        assertEquals("示例游戏", app.getText().toString());
        click(quit, "lenovo_pop_quit_cancel");
        assertEquals(List.of("false:cancel"), heard);
    }

    @Test
    public void unforcedQuitPopupWithoutAdsTellsTheListener() {
        AdPopupApi.showDefaultQuitPopup(game, listener, false);
        // No waitFor precedes this assertion, so without cached ads and with force false the
        // failure reaches the listener during the call itself, and no screen is started.
        assertEquals(List.of("false:数据拉取失败"), heard);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void adsAfterLoginShowOnceThenTheDailyCapHolds() {
        // The server allows one showing a day. After the first showing
        // SDKUtility.getAlreadyShowTime reads 1, which is what caps the later same-day call.
        server.ads.timesPerDay = 1;
        showAdsAfterLogin();
        // started last, so first out
        FlexibleActivity popup = open(FlexibleActivity.class);
        AdvertisementActivity richText = open(AdvertisementActivity.class);
        assertEquals("登录送V币", text(richText, "lenovo_pop_adv_title"));
        assertEquals("每日登录领取V币", text(richText, "lenovo_pop_adv_content"));
        assertEquals(1, SDKUtility.getAlreadyShowTime(game));
        // The server logged exactly one event, for the ad whose id is the app id followed by
        // -vcoin.
        assertEquals(List.of("0:" + appId + "-vcoin"), server.ads.events);
        click(popup, "lenovo_pop_flexible_close");
        assertEquals(List.of("true:2"), heard);

        // the same day: the rich-text ad was shown already and the popup is capped
        heard.clear();
        AdPopupApi.showPopWindowForGameSdk(game, null, null, null, listener, false);
        waitFor(() -> !heard.isEmpty());
        assertEquals(List.of("false:同一天只显示3次"), heard);
        assertNull(shadowOf(game).getNextStartedActivity());

        // the next day counts afresh
        SDKUtility.adShowPrefs(game).edit().putLong("ad_show_time", System.currentTimeMillis() - 86_400_000L).commit();
        AdPopupApi.showPopWindow(game, "2", listener, false);
        assertEquals(FlexibleActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // a day the server wants no popup
        heard.clear();
        // With the daily allowance set to 0, even a new day gives no popup, and the listener's
        // refusal carries that 0.
        SDKUtility.setNeedShowTime(game, 0);
        SDKUtility.adShowPrefs(game).edit().putLong("ad_show_time", System.currentTimeMillis() - 86_400_000L).commit();
        AdPopupApi.showPopWindow(game, "2", listener, false);
        assertEquals(List.of("false:同一天只显示0次"), heard);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void popupsShowOnlyWithinTheAdsTimeWindow() {
        // Every ad gets an endTime one second in the past before the fetch, so all of them fall
        // outside their time window.
        for (JsonObject ad : server.ads.ads) {
            ad.addProperty("endTime", System.currentTimeMillis() - 1000);
        }
        showAdsAfterLogin();
        // Only the AdvertisementActivity is started and the popup reports failure through the
        // listener. The second, null getNextStartedActivity shows nothing else was queued.
        assertEquals(List.of("false:图片下载失败"), heard);
        assertEquals(AdvertisementActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(game).getNextStartedActivity());

        // forced, the popup opens all the same
        AdPopupApi.showPopWindow(game, "2", listener, true);
        FlexibleActivity popup = open(FlexibleActivity.class);
        assertEquals("2", popup.getIntent().getStringExtra("adId"));
    }

    @Test
    public void richTextAdClaimsVcoinsOnceAndCopiesActivationCodes() {
        signIn("player@example.com");
        // A second rich-text ad with a title, a visible button and loginadType 2 is added. The
        // second login shows it, because the V-coin ad was already shown today.
        JsonObject code = AdServer.ad("code", "6", "3", System.currentTimeMillis());
        code.addProperty("title", "激活码");
        code.addProperty("showButton", "1");
        code.addProperty("loginadType", 2);
        server.ads.ads.add(code);

        showAdsAfterLogin();
        // Discards the first intent the queue gives back, so open then receives the
        // AdvertisementActivity.
        shadowOf(game).getNextStartedActivity();
        AdvertisementActivity vcoin = open(AdvertisementActivity.class);
        click(vcoin, "lenovo_pop_adv_button");
        // The claim answers off the main thread, so the looper is pumped until a toast appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("领取成功，获得5元V币", ShadowToast.getTextOfLatestToast());
        // Clearing the latest toast makes the next waitFor wait for the second claim's toast
        // instead of passing on the first one.
        ShadowToast.reset();
        click(vcoin, "lenovo_pop_adv_button");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您已领取过该活动的V币", ShadowToast.getTextOfLatestToast());

        // the next login shows the ad not shown yet today: the activation code
        shadowOf(game).clearNextStartedActivities();
        showAdsAfterLogin();
        shadowOf(game).getNextStartedActivity();
        AdvertisementActivity activation = open(AdvertisementActivity.class);
        assertEquals("激活码", text(activation, "lenovo_pop_adv_title"));
        click(activation, "lenovo_pop_adv_button");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(clipboard::hasPrimaryClip);
        // The copied text must equal the code the server issued, keyed by user name, "|", and the
        // app id followed by -code.
        assertEquals(server.ads.activationCodes.get("player@example.com|" + appId + "-code"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aFailedVcoinClaimReportsFailure() {
        // nobody signed in: the server refuses the claim
        AdvertiseServerApi.changeVcoin(game, appId, null, appId + "-vcoin", "vb-100", listener);
        waitFor(() -> !heard.isEmpty());
        assertEquals(List.of("false:V币领取失败，请稍后再试"), heard);

        // no answer at all
        heard.clear();
        // With the server stopped no response arrives, yet the listener gets the same message as a
        // refusal, so callers cannot tell the two cases apart.
        server.stop();
        AdvertiseServerApi.changeVcoin(game, appId, null, appId + "-vcoin", "vb-100", listener);
        waitFor(() -> !heard.isEmpty());
        assertEquals(List.of("false:V币领取失败，请稍后再试"), heard);
    }

    @Test
    public void updatingAnAdIntoAnEmptyListAddsIt() {
        AdvertiseList list = new AdvertiseList();
        AdvertiseInfo ad = new AdvertiseInfo();
        ad.setAdId("2");
        // Updating an id that is not in the empty list adds the item. assertSame checks that the
        // same instance is kept, not a copy.
        list.UpdateAdvertiseItem("2", ad);
        assertSame(ad, list.getAdvertiseItem("2"));
    }

    /** What the facade runs after a login; waits for the rich-text and popup ads to be fetched. */
    private void showAdsAfterLogin() {
        AdPopupApi.showPopWindowForGameSdk(game, null, null, null, listener, false);
        // Waiting ends on either a listener callback or a started activity, because a successful
        // fetch can start screens without calling the listener. peek leaves the intent queued for
        // open.
        waitFor(() -> !heard.isEmpty() || shadowOf(game).peekNextStartedActivity() != null);
        // A non-null value from LocalAdvertiseData shows the fetched ads were stored locally.
        assertNotNull(LocalAdvertiseData.getAdData(game));
    }

    private <T extends Activity> T open(Class<T> type) {
        // Consumes the next started intent and asserts its target before building the screen with
        // that same intent, so extras such as adId reach the activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity activity, String id) {
        activity.findViewById(ResourceProxy.getId(activity, id)).performClick();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(ResourceProxy.getId(activity, id))).getText().toString();
    }

    private void signIn(String name) {
        UserAccountManager store = UserAccountManager.getInstance();
        store.addAccount(game, name);
        store.putMetaValue(game, "login_in_new_username", name);
        store.saveAuthToken(game, name, appId, "ST-" + name, "86400", String.valueOf(SingleUserAuthHelper.currentTimeSeconds()));
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
        // all, let background work finish and its posted callbacks run. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
