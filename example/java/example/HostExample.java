package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.antiaddiction.AASCallback;
import com.netease.ntunisdk.antiaddiction.AntiAddiction;
import com.netease.ntunisdk.antiaddiction.GameEvent;
import com.netease.ntunisdk.antiaddiction.R;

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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

/**
 * The start: plays the host (the game and its SDK framework) and no more, against the stand-in
 * server on 127.0.0.1, and prints every callback it gets. Each part of the bundle is one method.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer().start();
        AntiAddiction.onApplicationCreate(RuntimeEnvironment.getApplication());
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        try {
            antiAddiction(game.get(), server);
        } finally {
            game.pause().stop().destroy();
            server.stop();
        }
    }

    /** Anti-addiction: init, a role enters, plays until one timing report is answered, and quits. */
    private static void antiAddiction(Activity activity, StandInServer server) throws Exception {
        server.aas.timingIntervalSeconds = 2;
        PrintingCallback callback = new PrintingCallback();
        AntiAddiction aas = AntiAddiction.getInstance();
        aas.setRealNameDialogStatus(true, false, true);
        aas.setRealNameDialog((gotoWeb, force, message) -> {
            System.out.println("RealNameDialog.showRealName(" + gotoWeb + ", " + force + ", " + message + ")");
            return true;
        });
        aas.init(activity, "demo-game", "demo-api-key", "demo-channel", "demo-app-channel", "demo-udid",
                server.baseUrl() + "aas", "1.0", callback);
        aas.roleEnter("demo-login-sn", 1, "demo-player", "demo-role", 1, "ad", "Demo Player");
        waitFor(() -> callback.leftTimeCalls >= 2);
        printScreen(activity);
        System.out.println("queryAASLeftTime() = " + aas.queryAASLeftTime());
        aas.roleQuit(GameEvent.QUIT_ROLE_QUIT);
        waitFor(() -> server.aas.requests.stream().anyMatch(request -> request.startsWith("POST /client_quit")));
        System.out.println("server: played " + server.aas.playedSeconds("demo-player") + " s today");
    }

    /** Prints the play-time texts on the screen: the rules dialog and the countdown float. */
    private static void printScreen(Activity activity) {
        Dialog rules = ShadowAlertDialog.getLatestAlertDialog();
        if (rules != null) {
            System.out.println("screen: rules dialog \"" + ((TextView) rules.findViewById(R.id.noah_game__aas_left_time)).getText() + "\"");
        }
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        for (View view : windowManager.getViews()) {
            if (view.findViewById(R.id.noah_game__aas_realname) != null) {
                TextView leftTime = view.findViewById(R.id.noah_game__aas_left_time);
                System.out.println("screen: countdown float \"" + leftTime.getText() + "\"");
            }
        }
    }

    /** Idles the main looper (so posted UI work runs) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final class PrintingCallback implements AASCallback {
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
