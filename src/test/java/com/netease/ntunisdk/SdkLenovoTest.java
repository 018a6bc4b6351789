/*
 * Drives SdkLenovo the way the host app does, with a Robolectric game activity and the
 * StandInServer behind it. The test fills in and taps the login, real-name, pay and exit screens,
 * then asserts on the ordered entries SdkLenovo leaves in doneCalls. Screens are found through
 * open, which reads the game activity's started intents; dialogs come from ShadowDialog. waitFor
 * advances the main looper's clock between polls, so delayed work and network answers can land.
 * Every test starts with a fresh SdkLenovo whose init has already reported 0.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.ui.QuiteActivity;
import com.lenovo.login.ui.LgPsLoginCommonActivity;
import com.lenovo.login.ui.LgStartLoginingGameActivity;
import com.lenovo.payplussdk.api.PayH5Activity;
import com.netease.ntunisdk.base.OrderInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.auth.singleuser.SingleUserAuth;
import app.game.sdk.ad.RealAuthManagerTest;
import example.StandInSetup;
import standin.StandInServer;

/** SdkLenovo as the host calls it, the player on the screens, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SdkLenovoTest {

    static final String NAME = "13800000001";
    static final String PASSWORD = "secret1";

    Activity game;
    StandInServer server;
    SdkLenovo sdk;

    @Before
    public void setUp() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInSetup.start(game);
        // Registers the one account that signIn uses. Typing any other password forces a login
        // failure.
        server.accountServer.addAccount(NAME, PASSWORD);
        sdk = newSdk();
    }

    @After
    public void tearDown() {
        PayTask.setAnswerPaid(false);
        server.stop();
    }

    /**
     * The properties are set before init. init reports its code synchronously, since initCode is
     * read right after the call returns.
     */
    SdkLenovo newSdk() {
        SdkLenovo sdk = new SdkLenovo(game);
        sdk.setPropStr("APPID", "10001.app.example");
        sdk.setPropStr("APP_KEY", "app-key");
        sdk.setPropStr("PAY_CB_URL", "https://game.example/notify");
        sdk.setPropStr("DEVICE_ID", "device-1");
        final int[] initCode = {-1};
        sdk.init(code -> initCode[0] = code);
        assertEquals(0, initCode[0]);
        return sdk;
    }

    /**
     * Each of up to 500 rounds advances the main looper by 50 ms and sleeps 10 ms of real time.
     * The condition is then asserted once more, so a timeout fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The screen of that type the game's activity starts next (ads may open before it). */
    <T extends Activity> T open(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(game).getNextStartedActivity();
            if (intent == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            } else if (type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    static void click(Activity screen, String id) {
        screen.findViewById(ResourceProxy.getId(screen, id)).performClick();
    }

    static void type(Activity screen, String id, String text) {
        ((TextView) screen.findViewById(ResourceProxy.getId(screen, id))).setText(text);
    }

    /** Logs in on the login screen. */
    void signIn() throws Exception {
        sdk.login();
        LgPsLoginCommonActivity login = open(LgPsLoginCommonActivity.class);
        type(login, "com_lenovo_lg_account", NAME);
        type(login, "com_lenovo_lg_password", PASSWORD);
        click(login, "com_lenovo_lg_login");
    }

    /** Certifies in the real-name dialog as someone that old. */
    void certify(int age) throws Exception {
        // The real-name dialog opens some time after login, so it is polled for instead of taken
        // at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(ResourceProxy.getId(game, "com_lenovo_game_realauth_name"))).setText("张三");
        ((TextView) dialog.findViewById(ResourceProxy.getId(game, "com_lenovo_game_realauth_idnumber"))).setText(RealAuthManagerTest.idNumber(age));
        dialog.findViewById(ResourceProxy.getId(game, "com_lenovo_game_realauth_submit")).performClick();
    }

    /** Logs in on the login screen and certifies in the real-name dialog as someone that old. */
    void loginAndCertify(int age) throws Exception {
        signIn();
        certify(age);
        waitFor(() -> sdk.doneCalls.contains("loginDone:0"));
    }

    @Test
    public void loginSignsInAndReportsAnAdultsRealNameStatus() throws Exception {
        // Before any login the session reads not_login and the uid is empty.
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getLoginUid());
        loginAndCertify(30);

        assertTrue(sdk.getLoginSession().startsWith("ST-"));
        assertEquals("0", sdk.getLoginUid());
        // An adult certifies to status 2. The realname JSON reports the age entered and
        // realname_type 0.
        assertEquals("2", sdk.getPropStr("REAL_NAME_VERIFIED"));
        JSONObject realname = new JSONObject(sdk.getJFSauth("realname"));
        assertEquals(30, realname.getInt("age"));
        assertEquals(0, realname.getInt("realname_type"));
        // The status report reaches the host as an extendFuncCall, ahead of loginDone.
        assertTrue(sdk.doneCalls.toString(), sdk.doneCalls.get(0).startsWith("extendFuncCall:") && sdk.doneCalls.get(0).contains("\"status\":2"));
    }

    @Test
    public void aMinorIsVerifiedAsMinorAndTheNextLoginsFailedCheckStillLogsIn() throws Exception {
        loginAndCertify(15);
        // A minor certifies to status 3.
        assertEquals("3", sdk.getPropStr("REAL_NAME_VERIFIED"));

        // the next login is silent for the stored user; the check now refuses the minor (1001)
        sdk = newSdk();
        sdk.login();
        // The stored user is logged in through LgStartLoginingGameActivity without the login form.
        // REAL_NAME_VERIFIED stays unset and no status report is added, only loginDone:0.
        open(LgStartLoginingGameActivity.class);
        waitFor(() -> sdk.doneCalls.contains("loginDone:0"));
        assertTrue(sdk.hasLogin());
        assertEquals(null, sdk.getPropStr("REAL_NAME_VERIFIED"));
        assertEquals(List.of("loginDone:0"), sdk.doneCalls);
    }

    @Test
    public void switchingAccountInTheRealNameDialogSignsOutAndLogsInAgain() throws Exception {
        signIn();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Switching account from the real-name dialog clears the stored username and reopens the
        // login form. Backing out of that form reports code 10.
        ShadowDialog.getLatestDialog().findViewById(ResourceProxy.getId(game, "com_lenovo_game_realauth_switch")).performClick();

        LgPsLoginCommonActivity login = open(LgPsLoginCommonActivity.class);
        assertEquals(null, SingleUserAuth.getUsername(game));
        login.onBackPressed();
        assertEquals(List.of("loginDone:10"), sdk.doneCalls);
    }

    @Test
    public void loginFailuresMapToTheirCodes() throws Exception {
        sdk.login();
        LgPsLoginCommonActivity login = open(LgPsLoginCommonActivity.class);
        type(login, "com_lenovo_lg_account", NAME);
        type(login, "com_lenovo_lg_password", "wrong");
        click(login, "com_lenovo_lg_login");
        // Waits until the form shows an error and is no longer busy. Backing out after a failed
        // attempt reports 2. Backing out of an untouched form reports 10, and the session stays
        // not_login.
        waitFor(() -> login.lastError != null && !login.busy);
        login.onBackPressed();
        assertEquals(List.of("loginDone:2"), sdk.doneCalls);

        sdk.login();
        open(LgPsLoginCommonActivity.class).onBackPressed();
        assertEquals(List.of("loginDone:2", "loginDone:10"), sdk.doneCalls);
        assertEquals("not_login", sdk.getLoginSession());
    }

    @Test
    public void anOrderWithABadProductIdFailsBeforeAnyScreen() {
        // A product id that does not parse as an integer fails inside checkOrder with status 3 and
        // a reason, before any screen opens.
        OrderInfo order = new OrderInfo("gem-pack");
        order.setOrderId("order-bad");
        sdk.checkOrder(order);
        assertEquals(List.of("checkOrderDone:order-bad:3"), sdk.doneCalls);
        assertEquals("not Integer productID", order.getOrderErrReason());
    }

    /** Orders through SdkLenovo and waits for the pay screen, which shows the gateway's page. */
    PayH5Activity order(String orderId, OrderInfo[] out) throws Exception {
        startOrder(orderId, 4.99f, out);
        return open(PayH5Activity.class);
    }

    /**
     * A valid order is accepted at once with status 1; its outcome arrives later in doneCalls.
     */
    void startOrder(String orderId, float price, OrderInfo[] out) {
        OrderInfo order = new OrderInfo("7");
        order.setOrderId(orderId);
        order.setProductCurrentPrice(price);
        out[0] = order;
        sdk.checkOrder(order);
        assertEquals(1, order.getOrderStatus());
    }

    /** The player follows the gateway page's link to the Alipay cashier. */
    static void followAlipayLink(PayH5Activity screen) throws Exception {
        // The gateway page is fetched from the server, and its first href is fed to the screen's
        // WebViewClient as if the player had tapped it.
        String page;
        try (InputStream in = new URL(screen.mUrl).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(screen.webView, link.group(1));
    }

    @Test
    public void ordersArePaidCancelledOrFailedOnceEach() throws Exception {
        loginAndCertify(30);
        sdk.doneCalls.clear();
        OrderInfo[] order = new OrderInfo[1];

        PayTask.setAnswerPaid(true);
        PayH5Activity screen = order("order-paid", order);
        // The price 4.99 reaches the gateway as fee=499, the price times 100.
        assertTrue(screen.mUrl, screen.mUrl.contains("fee=499"));
        followAlipayLink(screen);
        waitFor(() -> sdk.doneCalls.size() == 1);
        assertEquals("checkOrderDone:order-paid:2", sdk.doneCalls.get(0));
        // Destroying the screen after a paid result adds no second entry, so each order reports
        // once.
        screen.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sdk.doneCalls.size());

        PayTask.setAnswerPaid(false);
        // An unpaid answer reports status 3 with the cancel reason. A main-frame load error,
        // below, reports 3 with the purchase-failed reason.
        followAlipayLink(order("order-unpaid", order));
        waitFor(() -> sdk.doneCalls.size() == 2);
        assertEquals("checkOrderDone:order-unpaid:3", sdk.doneCalls.get(1));
        assertEquals("用户已取消购买", order[0].getOrderErrReason());

        screen = order("order-error", order);
        shadowOf(screen.webView).getWebViewClient().onReceivedError(screen.webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", screen.mUrl);
        waitFor(() -> sdk.doneCalls.size() == 3);
        assertEquals("checkOrderDone:order-error:3", sdk.doneCalls.get(2));
        assertEquals("购买失败", order[0].getOrderErrReason());

        // an order the pay init refuses (no amount) fails once the player confirms the message
        startOrder("order-free", 0f, order);
        // The message dialog is found by its confirm button, and the order's failure is read only
        // after that button is clicked.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(ResourceProxy.getId(game, "com_lenovo_pay_message_sure")) != null);
        ShadowDialog.getLatestDialog().findViewById(ResourceProxy.getId(game, "com_lenovo_pay_message_sure")).performClick();
        assertEquals("checkOrderDone:order-free:3", sdk.doneCalls.get(3));
    }

    @Test
    public void leavingThePayScreenCancelsTheOrderOnce() throws Exception {
        loginAndCertify(30);
        sdk.doneCalls.clear();
        OrderInfo[] order = new OrderInfo[1];
        PayH5Activity screen = order("order-back", order);
        // Backing out finishes the screen, and the single cancel report arrives after onDestroy.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        screen.onDestroy();
        waitFor(() -> !sdk.doneCalls.isEmpty());
        assertEquals(List.of("checkOrderDone:order-back:3"), sdk.doneCalls);
    }

    @Test
    public void aMinorWhoCertifiesInThePayChecksDialogIsRefused() throws Exception {
        // With loginVerify 0 the login completes without the real-name dialog. The dialog
        // therefore first appears during the order's checks, and certifying there as a 12-year-old
        // ends the order with status 3.
        server.certification.loginVerify = 0;
        signIn();
        waitFor(() -> sdk.doneCalls.contains("loginDone:0"));
        sdk.doneCalls.clear();
        startOrder("order-minor", 4.99f, new OrderInfo[1]);
        certify(12);
        waitFor(() -> !sdk.doneCalls.isEmpty());
        assertEquals(List.of("checkOrderDone:order-minor:3"), sdk.doneCalls);
    }

    @Test
    public void exitViewExitsOnlyWhenThePlayerConfirms() throws Exception {
        // openExitView returns true. Cancelling reports nothing, while confirming reports
        // exitDone.
        assertTrue(sdk.openExitView());
        click(open(QuiteActivity.class), "lenovo_pop_quit_cancel");
        assertTrue(sdk.doneCalls.isEmpty());

        sdk.openExitView();
        click(open(QuiteActivity.class), "lenovo_pop_quit_confirm");
        assertEquals(List.of("exitDone"), sdk.doneCalls);
    }
}
