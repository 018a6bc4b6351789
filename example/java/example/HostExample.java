/*
 * Drives a channel plug-in and an anti-addiction module under Robolectric the way a host game
 * would, against a local StandInServer, and prints every callback and on-screen text. run builds
 * one game activity, starts the server through StandInSetup, runs the anti-addiction pass and then
 * the plug-in pass on that same activity, and tears both down in finally. Work the modules post to
 * the main looper runs only when waitFor or screen idles it. Every step that expects a screen,
 * dialog or callback must therefore go through one of those two helpers. Screens the plug-in
 * starts are taken from the activity's started-intent queue and built here by hand.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.game.ui.AdvertisementActivity;
import com.lenovo.game.ui.FlexibleActivity;
import com.lenovo.game.ui.LeDragFloatView;
import com.lenovo.game.ui.QuiteActivity;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.login.ui.LgPsLoginCommonActivity;
import com.lenovo.payplussdk.api.PayH5Activity;
import com.netease.ntunisdk.SdkLenovo;
import com.netease.ntunisdk.antiaddiction.AASCallback;
import com.netease.ntunisdk.antiaddiction.AntiAddiction;
import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.antiaddiction.R;
import com.netease.ntunisdk.base.OrderInfo;

import app.game.sdk.ad.FloatBallManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

/**
 * The start: plays the host (the game and its SDK framework) and no more, against the stand-in
 * server on 127.0.0.1, and prints every callback it gets. Each part of the bundle is one method.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The game's screen, a class of its own as a game's is. */
    public static class GameScreen extends Activity {
    }

    @Test
    public void run() throws Exception {
        // Runs the module's application-level hook first, as a host's Application would, before
        // any activity exists.
        AntiAddiction.onApplicationCreate(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so it has a window that
        // dialogs and floating views can attach to.
        ActivityController<GameScreen> game = Robolectric.buildActivity(GameScreen.class).setup();
        // The server is started after the activity because StandInSetup needs a Context to seed
        // the device settings and install the override package.
        StandInServer server = StandInSetup.start(game.get());
        try {
            antiAddiction(game.get(), server);
            sdkLenovo(game, server);
        } finally {
            // The finally block runs even when a waitFor or screen call fails with AssertionError,
            // so the server is always stopped.
            game.pause().stop().destroy();
            server.stop();
        }
    }

    /** Anti-addiction: init, a role enters, plays until one timing report is answered, and quits. */
    private static void antiAddiction(Activity activity, StandInServer server) throws Exception {
        // A 2-second report interval lets the wait for a second left-time callback below finish
        // within seconds, well inside waitFor's 20-second limit.
        server.aas.timingIntervalSeconds = 2;
        PrintingCallback callback = new PrintingCallback();
        AntiAddiction aas = AntiAddiction.getInstance();
        aas.setRealNameDialogStatus(true, false, true);
        // The module's real-name dialog is replaced by a hook that only prints its arguments and
        // returns true.
        aas.setRealNameDialog((gotoWeb, force, message) -> {
            System.out.println("RealNameDialog.showRealName(" + gotoWeb + ", " + force + ", " + message + ")");
            return true;
        });
        // The module's server URL is the test server's base URL plus "aas"; its requests are what
        // server.aas records and the quit check below searches.
        aas.init(activity, "demo-game", "demo-api-key", "demo-channel", "demo-app-channel", "demo-udid",
                server.baseUrl() + "aas", "1.0", callback);
        aas.roleEnter("demo-login-sn", 1, "demo-player", "demo-role", 1, "ad", "Demo Player");
        // Waits until PrintingCallback has counted at least two onAASLeftTime calls.
        waitFor(() -> callback.leftTimeCalls >= 2);
        printScreen(activity);
        System.out.println("queryAASLeftTime() = " + aas.queryAASLeftTime());
        aas.roleQuit(GameEvent.QUIT_ROLE_QUIT);
        // roleQuit returns before its request is sent, so the test waits for the server to log a
        // POST to /client_quit before reading the day's played seconds.
        waitFor(() -> server.aas.requests.stream().anyMatch(request -> request.startsWith("POST /client_quit")));
        System.out.println("server: played " + server.aas.playedSeconds("demo-player") + " s today");
    }

    /**
     * The channel plug-in as the host drives it: init, login, an order, the exit view and exit. The
     * player's part on the screens it opens is played in the fewest steps: sign in, certify, close
     * the post-login ads, leave the pay page unpaid, confirm quitting. It prints whether the floating
     * ball is on the game screen after login and after the ads.
     */
    private static void sdkLenovo(ActivityController<GameScreen> game, StandInServer server) throws Exception {
        Activity activity = game.get();
        // Registers the account that the login screen below signs in with.
        server.accountServer.addAccount("13800000001", "secret1");
        SdkLenovo sdk = new SdkLenovo(activity);
        // The properties are set before init so that init can read them.
        sdk.setPropStr("APPID", "10001.app.example");
        sdk.setPropStr("APP_KEY", "demo-app-key");
        sdk.setPropStr("PAY_CB_URL", "https://game.example/pay/notify");
        sdk.setPropStr("DEVICE_ID", "demo-device");
        sdk.init(code -> System.out.println("OnFinishInitListener.finishInit(" + code + ")"));
        // Printed before login to show the session and uid while no one is signed in.
        System.out.println("getLoginSession() = " + sdk.getLoginSession() + ", getLoginUid() = \"" + sdk.getLoginUid() + "\"");

        sdk.login();
        // screen idles the looper until the plug-in has started its login activity, then builds
        // that activity from the same intent.
        Activity login = screen(activity, LgPsLoginCommonActivity.class).get();
        ((TextView) login.findViewById(ResourceProxy.getId(login, "com_lenovo_lg_account"))).setText("13800000001");
        ((TextView) login.findViewById(ResourceProxy.getId(login, "com_lenovo_lg_password"))).setText("secret1");
        // Clicking sign-in with the registered account leads to the real-name dialog that the next
        // line waits for.
        login.findViewById(ResourceProxy.getId(login, "com_lenovo_lg_login")).performClick();
        // getLatestDialog is null until a dialog has been created, so both the null check and
        // isShowing are needed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog realName = ShadowDialog.getLatestDialog();
        System.out.println("screen: real-name dialog");
        ((TextView) realName.findViewById(ResourceProxy.getId(activity, "com_lenovo_game_realauth_name"))).setText("张三");
        ((TextView) realName.findViewById(ResourceProxy.getId(activity, "com_lenovo_game_realauth_idnumber"))).setText("110101199003071233");
        // Submitting the name and id number finishes login; the plug-in then records "loginDone:0"
        // in doneCalls.
        realName.findViewById(ResourceProxy.getId(activity, "com_lenovo_game_realauth_submit")).performClick();
        waitFor(() -> sdk.doneCalls.contains("loginDone:0"));
        // printDone empties doneCalls, so each later printDone shows only the calls made since.
        printDone(sdk);
        System.out.println("getLoginSession() = " + sdk.getLoginSession() + ", getLoginUid() = " + sdk.getLoginUid()
                + ", REAL_NAME_VERIFIED = " + sdk.getPropStr("REAL_NAME_VERIFIED"));
        // The floating ball is attached by posted work, so it is waited for rather than checked at
        // once.
        waitFor(() -> ballOn(activity));
        System.out.println("floating ball on the game screen: " + ballOn(activity));
        // the post-login ad screens open over the game screen, and the player closes them
        game.pause();
        ActivityController<FlexibleActivity> image = screen(activity, FlexibleActivity.class);
        image.pause();
        ActivityController<AdvertisementActivity> richText = screen(activity, AdvertisementActivity.class);
        richText.get().findViewById(ResourceProxy.getId(activity, "lenovo_pop_adv_close")).performClick();
        richText.pause();
        image.resume();
        richText.stop().destroy();
        image.get().findViewById(ResourceProxy.getId(activity, "lenovo_pop_flexible_close")).performClick();
        image.pause();
        game.resume();
        image.stop().destroy();
        System.out.println("floating ball on the game screen after the ads closed: " + ballOn(activity));

        // An order with its own id and a price of 4.99, sent to the plug-in, which answers by
        // opening the pay page.
        OrderInfo order = new OrderInfo("7");
        order.setOrderId("demo-order-1");
        order.setProductCurrentPrice(4.99f);
        sdk.checkOrder(order);
        PayH5Activity pay = screen(activity, PayH5Activity.class).get();
        System.out.println("pay page: " + pay.mUrl);
        // Backing out and destroying the pay page leaves the order unpaid.
        pay.onBackPressed();
        pay.onDestroy();
        // Waits until the plug-in has moved the order's status off 1, then prints the status and
        // the reason it gives.
        waitFor(() -> order.getOrderStatus() != 1);
        printDone(sdk);
        System.out.println("order status " + order.getOrderStatus() + " (" + order.getOrderErrReason() + ")");

        System.out.println("openExitView() = " + sdk.openExitView());
        // openExitView starts the quit screen; confirming on it produces the host callbacks
        // printed next.
        Activity quit = screen(activity, QuiteActivity.class).get();
        quit.findViewById(ResourceProxy.getId(quit, "lenovo_pop_quit_confirm")).performClick();
        printDone(sdk);
        // The game activity is finished before sdk.exit, as a host does when it closes.
        activity.finish();
        sdk.exit();
        printDone(sdk);
        System.out.println("getChannel() = " + sdk.getChannel() + ", getSDKVersion() = " + sdk.getSDKVersion()
                + ", getUniSDKVersion() = " + sdk.getUniSDKVersion());
    }

    /** Prints the host callbacks the plug-in made since the last call. */
    private static void printDone(SdkLenovo sdk) {
        // doneCalls collects the host callbacks the plug-in makes; it is read and then cleared
        // here.
        for (String call : sdk.doneCalls) {
            System.out.println("host: " + call);
        }
        sdk.doneCalls.clear();
    }

    /** Whether the floating ball is on that screen. */
    private static boolean ballOn(Activity activity) {
        // Takes the ball created under FloatBallManager.INIT; it may be null before the plug-in
        // creates one.
        LeDragFloatView ball = FloatBallManager.getDragFloatView(FloatBallManager.INIT);
        // The ball counts as on the screen only when it is attached and its content view hangs
        // directly under this activity's decor view.
        return ball != null && ball.hasParent() && ball.contentView.getParent() == activity.getWindow().getDecorView();
    }

    /** Prints each screen the game's activity opens and builds the first one of that type. */
    private static <T extends Activity> ActivityController<T> screen(Activity activity, Class<T> type) throws InterruptedException {
        // Gives each screen 20 seconds to open before the test fails.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            // getNextStartedActivity removes the intent it returns, so screens of other types are
            // printed and dropped; call screen in the order the screens open.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                // With no intent yet, idling the main looper lets posted startActivity calls run,
                // and the short sleep lets background threads make progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                continue;
            }
            System.out.println("screen: " + intent.getComponent().getShortClassName());
            if (type.getName().equals(intent.getComponent().getClassName())) {
                // Building from the received intent passes its extras on to the new activity.
                return Robolectric.buildActivity(type, intent).setup();
            }
        }
        throw new AssertionError("not opened: " + type.getName());
    }

    /** Prints the play-time texts on the screen: the rules dialog and the countdown float. */
    private static void printScreen(Activity activity) {
        // The latest alert dialog is null when none has been shown; otherwise it is taken to be
        // the rules dialog and its left-time text is printed.
        Dialog rules = ShadowAlertDialog.getLatestAlertDialog();
        if (rules != null) {
            System.out.println("screen: rules dialog \"" + ((TextView) rules.findViewById(R.id.noah_game__aas_left_time)).getText() + "\"");
        }
        // The countdown float is added straight to the window manager, not to the activity's view
        // tree, so it is found through the shadow window manager's view list.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        for (View view : windowManager.getViews()) {
            // A view counts as the countdown float when it holds the real-name view id; its
            // left-time text is then read from it.
            if (view.findViewById(R.id.noah_game__aas_realname) != null) {
                TextView leftTime = view.findViewById(R.id.noah_game__aas_left_time);
                System.out.println("screen: countdown float \"" + leftTime.getText() + "\"");
            }
        }
    }

    /** Idles the main looper (so posted UI work runs) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails the test with AssertionError once 20 seconds pass without the condition holding.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the looper clock 50 ms ahead, so delayed posts such as timers fire;
            // the sleep gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A final idle runs whatever the step that satisfied the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints every module callback with its arguments and counts the left-time calls that the
     * anti-addiction pass waits on.
     */
    static final class PrintingCallback implements AASCallback {
        /**
         * Read by the waitFor condition in the anti-addiction pass.
         */
        volatile int leftTimeCalls;

        private static void print(String call) {
            System.out.println("AASCallback." + call);
        }

        @Override
        public void onAASLeftTime(boolean enabled, long leftTime) {
            leftTimeCalls++;
            print("onAASLeftTime(" + enabled + ", " + leftTime + ")");
        }

        @Override
        public void onCheckResult(boolean result, boolean detail) {
            print("onCheckResult(" + result + ", " + detail + ")");
        }

        @Override
        public void onError(int code, String msg) {
            print("onError(" + code + ", " + msg + ")");
        }

        @Override
        public void onLogout() {
            print("onLogout()");
        }

        @Override
        public void onRefillRealname(boolean required, boolean forced) {
            print("onRefillRealname(" + required + ", " + forced + ")");
        }

        @Override
        public void onRefreshRealname() {
            print("onRefreshRealname()");
        }

        @Override
        public void onTimeOut() {
            print("onTimeOut()");
        }
    }
}
