/*
 * Runs AntiAddiction as the host does, against the StandInServer's aas endpoints, with a
 * Robolectric game activity whose lifecycle the tests drive. A dynamic proxy implements
 * AASCallback and records each call as its method name plus arguments, so tests wait for exact
 * strings such as onAASLeftTime[true, 3600]. The real-name dialog hook records its three arguments
 * the same way. Work runs on AntiExecutor and the main looper, so waitFor pumps the looper against
 * a deadline. tearDown waits for the executor to go idle before stopping the server. The server
 * logs each request as a "METHOD /path ..." string, which tests filter by prefix.
 */
package com.netease.ntunisdk.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.ntunisdk.aas.channel.StubFactory;
import com.netease.ntunisdk.aas.hw.HWChannelApi;
import com.netease.ntunisdk.aas.net.EventResponse;
import com.netease.ntunisdk.aas.net.GameEventRequest;
import com.netease.ntunisdk.aas.net.NetTask;
import com.netease.ntunisdk.aas.wigdet.ActivityStateTracker;
import com.netease.ntunisdk.aas.wigdet.AlertParams;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;
import com.netease.ntunisdk.core.others.OnUnShiveringClickListener;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.StandInServer;

/** The anti-addiction jobs as the host calls them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * The left-time call with a first argument of false and Integer.MAX_VALUE seconds. It is seen
     * for a real-named adult and when the status is switched off.
     */
    static final String MAX = "onAASLeftTime[false, 2147483647]";
    StandInServer server;
    ActivityController<Activity> game;
    AntiAddiction aas;
    /**
     * Copy-on-write lists let callback threads append while the test thread iterates them in
     * conditions.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    final List<String> realNameDialogs = new CopyOnWriteArrayList<>();
    /**
     * Returning null fits only methods returning void or an object; a primitive return type would
     * fail on unboxing.
     */
    final AASCallback callback = (AASCallback) Proxy.newProxyInstance(AASCallback.class.getClassLoader(),
            new Class<?>[]{AASCallback.class}, (proxy, method, args) -> {
                calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            });

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start();
        // A one-second timing interval lets a test see the first tick, 3600 then 3599, within its
        // wait.
        server.aas.timingIntervalSeconds = 1;
        AntiAddiction.onApplicationCreate(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup();
        aas = AntiAddiction.getInstance();
        aas.setRealNameDialog((gotoWeb, force, message) -> realNameDialogs.add(gotoWeb + " " + force + " " + message));
        // resetClickEvent is protected, so a throwaway subclass calls it from its initializer.
        // This clears the click throttling before the test taps anything.
        new OnUnShiveringClickListener() {
            { resetClickEvent(); }

            @Override
            protected void onUnShiveringClick(View v) {
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        try {
            // Waiting for the executor to go idle keeps a request from running against a stopped
            // server. The finally block still tears down the activity and the server if the wait
            // times out.
            waitFor(() -> AntiExecutor.getInstance().currentTask == null);
        } finally {
            game.pause().stop().destroy();
            server.stop();
        }
    }

    void init() {
        aas.init(game.get(), "game", "key", "channel", "app", "udid", server.baseUrl() + "aas", "1.0", callback);
    }

    void enter(String uid) {
        aas.roleEnter("sn-" + uid, 1, uid, "role", 1, "ad", "name");
    }

    void enterAndWait(String uid, String leftTimeCall) throws Exception {
        enter(uid);
        waitFor(() -> calls.contains(leftTimeCall));
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fifteen seconds of wall time. The failure message includes the server's request log and
        // the recorded calls. The trailing idle flushes UI work posted alongside the condition.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out " + server.aas.requests + calls, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> requests(String prefix) {
        return server.aas.requests.stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickSpan(TextView view) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    View countdownFloat() {
        // The countdown float is added straight to the window manager rather than shown as a
        // dialog. It is found there by its real-name button, and null means it is gone.
        ShadowWindowManagerImpl windowManager = Shadow.extract(game.get().getWindowManager());
        return windowManager.getViews().stream().filter(v -> v.findViewById(R.id.noah_game__aas_realname) != null)
                .findFirst().orElse(null);
    }

    @Test
    public void initFetchesConfig() throws Exception {
        init();
        waitFor(() -> aas.getConfig().isHasFetchConfig());
        assertTrue(requests("GET /get_sdk_aas_config").get(0).contains("gameid=game&login_channel=channel"));
        assertTrue(aas.getConfig().isAASReady());
        // The config is ready once fetched, but the countdown shows only after the host enables
        // the real-name dialog status.
        assertFalse(aas.getConfig().showCountDown());
        aas.setRealNameDialogStatus(true, false, false);
        assertTrue(aas.getConfig().showCountDown());
    }

    @Test
    public void roleEnterShowsRulesAndCountdownThenTimesAndQuits() throws Exception {
        aas.setRealNameDialogStatus(true, false, false);
        init();
        // A new player gets 3600 seconds, shown as 60 min in both the rules alert and the float.
        enterAndWait("p1", "onAASLeftTime[true, 3600]");
        waitFor(() -> countdownFloat() != null);
        assertEquals("60 min left", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.noah_game__aas_left_time));
        assertEquals("60 min left", ((TextView) countdownFloat().findViewById(R.id.noah_game__aas_left_time)).getText().toString());
        // After one timing tick the left time is 3599, and the server has counted 1 second of
        // play.
        waitFor(() -> calls.contains("onAASLeftTime[true, 3599]"));
        assertEquals(1, server.aas.playedSeconds("p1"));
        // Quitting the role sends quit_reason 6 and removes the float.
        aas.roleQuit(GameEvent.QUIT_ROLE_QUIT);
        waitFor(() -> requests("POST /client_quit").size() == 1 && countdownFloat() == null);
        assertTrue(requests("POST /client_quit").get(0).contains("\"quit_reason\":6"));
    }

    @Test
    public void countdownToastUnderFifteenMinutesLeadsToRealName() throws Exception {
        // A 600-second limit leaves 10 minutes, under fifteen, so a toast is shown. %@ in the tip
        // becomes 10, and the realname tag becomes the clickable word Verify.
        server.aas.dailyLimitSeconds = 600;
        server.aas.timingIntervalSeconds = 5;
        server.aas.tipText = "Left: %@ min. <realname>Verify</realname>";
        aas.setRealNameDialogStatus(true, false, false);
        init();
        enterAndWait("p1", "onAASLeftTime[true, 600]");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        TextView text = toast.getView().findViewById(R.id.noah_game__aas_left_time);
        assertEquals("Left: 10 min. Verify", text.getText().toString());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, toast.getGravity());
        // Tapping the span opens the real-name dialog with gotoWeb false, force false and a fixed
        // message.
        clickSpan(text);
        waitFor(() -> realNameDialogs.contains("false false Verify your real name to keep your play time."));
    }

    @Test
    public void timeOutShowsTheQuitGuideToAGuest() throws Exception {
        // A one-second limit is used up by the first answer. The guest's guide offers Quit, which
        // logs out and sends quit_reason 2.
        server.aas.dailyLimitSeconds = 1;
        init();
        enterAndWait("p1", "onAASLeftTime[true, 0]");
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("Quit", text(guide, R.id.noah_game__aas_confirm));
        click(guide, R.id.noah_game__aas_confirm);
        assertTrue(calls.contains("onLogout"));
        assertTrue(requests("POST /client_quit").get(0).contains("\"quit_reason\":2"));
    }

    @Test
    public void timeOutTellsTheGameThenForceQuitsARealNamedMinor() throws Exception {
        server.aas.dailyLimitSeconds = 1;
        server.aas.setRealNamed("p1", false);
        aas.setAutoTimeoutAlert(false);
        init();
        enterAndWait("p1", "onTimeOut");
        assertFalse(calls.contains("onAASLeftTime[true, 0]"));
        aas.showNoTimeLeftDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.contains("onAASLeftTime[true, 0]"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("I know", text(alert, R.id.noah_game__aas_confirm));
        click(alert, R.id.noah_game__aas_confirm);
        assertTrue(calls.contains("onLogout"));
    }

    @Test
    public void backgroundQuitAndForegroundReenter() throws Exception {
        init();
        enterAndWait("p1", "onAASLeftTime[true, 3600]");
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // BackgroundQuitTask is run by hand after the pause and sends quit_reason 7. Returning to
        // the foreground enters again, giving a second client_enter.
        new BackgroundQuitTask(aas).run();
        waitFor(() -> requests("POST /client_quit").size() == 1);
        assertTrue(requests("POST /client_quit").get(0).contains("\"quit_reason\":7"));
        game.restart().resume();
        waitFor(() -> requests("POST /client_enter").size() == 2);
    }

    @Test
    public void recreatingTheGameScreenKeepsTheSession() throws Exception {
        init();
        enterAndWait("p1", "onAASLeftTime[true, 3600]");
        // Recreating the activity leaves the same AntiAddiction singleton in place.
        game.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(aas, AntiAddiction.getInstance());
    }

    @Test
    public void dialogsHeldWhilePausedShowOnResume() throws Exception {
        aas.setRealNameDialogStatus(true, false, false);
        init();
        enterAndWait("p1", "onAASLeftTime[true, 3600]");
        game.pause();
        // A real-name request made while paused is held, and reaches the hook only once the
        // activity resumes.
        aas.onRealName(true, "verify now", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(realNameDialogs.isEmpty());
        game.resume();
        waitFor(() -> realNameDialogs.contains("false true verify now"));
        aas.updateRealnameStatus("p1", "name", "ad", true, false, true, false, 1);

        Dialog before = ShadowDialog.getLatestDialog();
        game.pause();
        // A kick while paused delivers the zero left time at once. The latest dialog stays
        // unchanged until resume, when the session-ended tip shows.
        server.aas.kick("p1");
        waitFor(() -> calls.contains("onAASLeftTime[true, 0]"));
        assertSame(before, ShadowDialog.getLatestDialog());
        game.resume();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Your play session has ended. Please log in again.", text(tip, R.id.noah_game__aas_alert_message));
        click(tip, R.id.noah_game__aas_confirm);
        assertTrue(calls.contains("onLogout"));
    }

    @Test
    public void enterErrorsReachTheGame() throws Exception {
        init();
        // An empty uid fails the enter. onError with code 1 comes first, then a left time of 0 and
        // an alert with the reason. A real-named adult then gets MAX.
        enterAndWait("", "onAASLeftTime[true, 0]");
        assertTrue(calls.get(0).startsWith("onError[1, {"));
        assertEquals("sdkuid is missing", text(ShadowDialog.getLatestDialog(), R.id.noah_game__aas_alert_message));
        server.aas.setRealNamed("adult", true);
        enterAndWait("adult", MAX);
    }

    @Test
    public void realNameBlockHoldsRoleEnterAndReplaysItOnce() throws Exception {
        aas.setRealNameDialogStatus(true, false, false);
        init();
        enterAndWait("p1", "onAASLeftTime[true, 3600]");
        waitFor(() -> countdownFloat() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Tapping the float's real-name button opens the dialog and blocks role enter while it is
        // open.
        countdownFloat().findViewById(R.id.noah_game__aas_realname).performClick();
        waitFor(() -> realNameDialogs.size() == 1);
        // The enter for p2 is held: 300 ms later only one client_enter has reached the server.
        enter("p2");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(1, requests("POST /client_enter").size());
        // Reporting the real-name result replays the held enter. It sends sdkuid p2 and yields a
        // second 3600.
        aas.updateRealnameStatus("p2", "name", "ad", true, false, true, false, 1);
        waitFor(() -> calls.stream().filter(c -> c.equals("onAASLeftTime[true, 3600]")).count() == 2);
        assertTrue(requests("POST /client_enter").get(1).contains("\"sdkuid\":\"p2\""));
        // A second report has nothing left to replay, so the count stays at two.
        aas.updateRealnameStatus("p2", "name", "ad", true, false, true, false, 1);
        Thread.sleep(300);
        assertEquals(2, requests("POST /client_enter").size());
    }

    @Test
    public void guideTipAndStatusRequery() throws Exception {
        // The third flag turns on the guide dialog, which requestRealnameStatus brings up.
        aas.setRealNameDialogStatus(true, false, true);
        init();
        enterAndWait("p1", "onAASLeftTime[true, 3600]");
        aas.requestRealnameStatus();
        waitFor(() -> aas.realNameGuideDialog != null);
        Dialog guide = aas.realNameGuideDialog;
        assertEquals("Play time today is limited to 60 min.", text(guide, R.id.noah_game__aas_alert_message));
        // Confirm opens the real-name dialog with the guide's text. Cancel on the same guide leads
        // to the Quit dialog.
        click(guide, R.id.noah_game__aas_confirm);
        waitFor(() -> realNameDialogs.contains("false false Play time today is limited to 60 min."));
        click(guide, R.id.noah_game__aas_cancel);
        assertEquals("Quit", text(ShadowDialog.getLatestDialog(), R.id.noah_game__aas_confirm));
        // recheckRealnameStatus while still unverified logs out. Once the server marks p1
        // real-named, requestRealnameStatus enters again.
        aas.recheckRealnameStatus();
        waitFor(() -> calls.contains("onLogout"));
        server.aas.setRealNamed("p1", false);
        aas.requestRealnameStatus();
        waitFor(() -> requests("POST /client_enter").size() == 2);
    }

    @Test
    public void checkRealnameWithSnPassesOrExplains() throws Exception {
        init();
        // With time left the check passes as onCheckResult[true, false]. With a zero limit, a
        // titled guest tip shows and its confirm reports [false, false]. A player set with
        // setRealNamed(..., false) gets an untitled no-time tip.
        aas.checkRealnameWithSn("sn", 1, "p1", "role", 1, "ad", "name");
        waitFor(() -> calls.contains("onCheckResult[true, false]"));
        server.aas.dailyLimitSeconds = 0;
        aas.checkRealnameWithSn("sn", 1, "p1", "role", 1, "ad", "name");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog guestTip = ShadowDialog.getLatestDialog();
        assertEquals("Friendly tip", text(guestTip, R.id.noah_game__aas_alert_title));
        click(guestTip, R.id.noah_game__aas_confirm);
        assertTrue(calls.contains("onCheckResult[false, false]"));
        server.aas.setRealNamed("p2", false);
        aas.checkRealnameWithSn("sn", 1, "p2", "role", 1, "ad", "name");
        waitFor(() -> ShadowDialog.getLatestDialog() != guestTip);
        Dialog quitTip = ShadowDialog.getLatestDialog();
        assertNull(quitTip.findViewById(R.id.noah_game__aas_alert_title));
        assertEquals("No play time left today.", text(quitTip, R.id.noah_game__aas_alert_message));
    }

    @Test
    public void checkRealnameStatusReportsTheAgeRange() throws Exception {
        init();
        // An empty uid answers [false, false] synchronously, as the very first call, before any
        // request.
        aas.checkRealnameStatus("", "ad", "sn");
        assertEquals("onCheckResult[false, false]", calls.get(0));
        aas.checkRealnameStatus("p1", "ad", "client-sn");
        waitFor(() -> calls.contains("onCheckResult[false, true]"));
        String query = requests("GET /client_query_aas").get(0);
        // The query sends the client serial number and no username. p1 answers [false, true],
        // while a player set real-named true answers [true, false].
        assertTrue(query.contains("client_login_sn=client-sn") && !query.contains("username"));
        server.aas.setRealNamed("p2", true);
        aas.checkRealnameStatus("p2", "ad", "client-sn");
        waitFor(() -> calls.contains("onCheckResult[true, false]"));
    }

    @Test
    public void queryLeftTime() throws Exception {
        init();
        // No left time exists before a role has entered.
        assertNull(aas.queryAASLeftTime());
        enterAndWait("p1", "onAASLeftTime[true, 3600]");
        JSONObject status = new JSONObject(aas.queryAASLeftTime());
        // At least 3599, because a timing tick may already have run.
        assertTrue(status.getInt("leftTime") >= 3599);
        assertFalse(status.getBoolean("isRealname"));
    }

    @Test
    public void hostSettingsAndDialog() throws Exception {
        init();
        waitFor(() -> aas.getConfig().isHasFetchConfig());
        // With the status switched to 0, enter answers MAX at once as the first call, without
        // waiting on the server.
        aas.setAASStatus(0);
        enter("p1");
        assertEquals(MAX, calls.get(0));
        aas.setAASStatus(1);
        StandInServer other = new StandInServer().start();
        try {
            // After updateMainHost every request goes to the other server, and the main one sees
            // no client_enter.
            aas.updateMainHost(other.baseUrl() + "aas");
            enterAndWait("p1", "onAASLeftTime[true, 3600]");
            assertTrue(other.aas.requests.get(0).startsWith("POST /client_enter"));
            aas.roleQuit(GameEvent.QUIT_ROLE_QUIT);
            waitFor(() -> other.aas.requests.stream().anyMatch(r -> r.startsWith("POST /client_quit")));
            // The quit's answer must arrive before the server stops, or the quit retries for two minutes.
            waitFor(() -> AntiExecutor.getInstance().currentTask == null);
        } finally {
            other.stop();
        }
        assertTrue(requests("POST /client_enter").isEmpty());
        List<String> clicks = new CopyOnWriteArrayList<>();
        // The dialog renders the realname tag as a clickable span. The OK listener receives -1
        // (DialogInterface.BUTTON_POSITIVE), and the dialog then closes.
        assertTrue(aas.showAASDialog("Title", "Read <realname>this</realname>.", new NtSdkTagParser.OnSpanClickListener() {
            @Override
            protected void onRealnameClicked() {
                clicks.add("span");
            }

            @Override
            protected void onUrsRealnameClicked(String url) {
            }
        }, "OK", (dialog, which) -> clicks.add("ok " + which), null, null));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title", text(dialog, R.id.noah_game__aas_alert_title));
        clickSpan(dialog.findViewById(R.id.noah_game__aas_alert_message));
        click(dialog, R.id.noah_game__aas_confirm);
        assertEquals(Arrays.asList("span", "ok -1"), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertWithoutAnActivityStillConfirms() {
        List<String> clicks = new CopyOnWriteArrayList<>();
        // With no activity to show in, the alert calls the confirm listener right away.
        AlertParams.show(null, "Time is up.", null, v -> clicks.add("confirm"));
        assertEquals(Arrays.asList("confirm"), clicks);
    }

    @Test
    public void trackerFollowsTheActivityThatTheOnlyOneStartsAsItFinishes() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityStateTracker.getInstance().register(first.get());
        // The first activity is finishing when the next one is created, so once the first is
        // destroyed the tracker reports the next.
        first.get().finish();
        first.pause();
        ActivityController<Activity> next = Robolectric.buildActivity(Activity.class).setup();
        first.stop().destroy();
        assertSame(next.get(), ActivityStateTracker.getInstance().getCurrentActivity());
        next.pause().stop().destroy();
    }

    @Test
    public void crashReplaysStoredEventsAsQuit() throws Exception {
        init();
        enterAndWait("p1", "onAASLeftTime[true, 3600]");
        // The enter must finish before the game quits. onGameQuit then sends nothing and leaves
        // the stored events.
        waitFor(() -> AntiExecutor.getInstance().currentTask == null);
        aas.onGameQuit();
        assertTrue(requests("POST /client_quit").isEmpty());
        aas = AntiAddiction.getInstance();
        // The next init replays those events as a quit with reason 1, then empties the store.
        init();
        waitFor(() -> requests("POST /client_quit").size() == 1);
        assertTrue(requests("POST /client_quit").get(0).contains("\"quit_reason\":1"));
        waitFor(() -> GameEventStore.loadGameEvents().isEmpty());
    }

    @Test
    public void sessionInitsAgainAfterRelease() throws Exception {
        init();
        waitFor(() -> aas.getConfig().isHasFetchConfig());
        // Releasing the session and initialising it again must still let a role enter.
        aas.aasSession.release();
        aas.aasSession.init("channel", "app", "1.0", aas);
        enterAndWait("p1", "onAASLeftTime[true, 3600]");
    }

    String send(GameEvent event, EventResponse[] reply) {
        String[] result = new String[1];
        // NetTask.run is called on the test thread, so the result is set before send returns.
        // Failures read "code/messageType".
        new NetTask(event, new NetTask.ResultListener() {
            @Override
            public void onFailure(int code, String message, int messageType) {
                result[0] = code + "/" + messageType;
            }

            @Override
            public void onSuccess(GameEventStore store) {
                result[0] = "ok";
                reply[0] = (EventResponse) store;
            }
        }).run();
        return result[0];
    }

    @Test
    public void netTaskMapsServerCodes() throws Exception {
        init();
        server.aas.dailyLimitSeconds = 10;
        server.aas.setRealNamed("minor", false);
        server.aas.setRealNamed("adult", true);
        EventResponse[] reply = new EventResponse[1];
        GameEvent enter = new GameEvent(EventType.ENTER, GameRole.createAASGameRole("sn", 1, "p1", "r", 1, "ad", "n"));
        // The enter leaves 10 seconds, matching the limit. A timing with an unknown serial fails
        // 100/0, and a timing that reports all 10 seconds fails 406/0.
        assertEquals("ok", send(enter, reply));
        assertEquals(10, reply[0].onlineTimeLeft);
        GameEvent timing = new GameEvent(EventType.TIMING, enter);
        timing.setRoleEnterSN("unknown");
        assertEquals("100/0", send(timing, reply));
        timing.setRoleEnterSN(reply[0].roleEnterSN);
        timing.setOnlineTime(10);
        assertEquals("406/0", send(timing, reply));
        // After that, entering again and checking the enter both fail 401/0. An adult gets 200/1,
        // and a minor with a zero limit gets 405/1.
        assertEquals("401/0", send(enter, reply));
        assertEquals("401/0", send(new GameEvent(EventType.CHECK_ENTER, enter), reply));
        assertEquals("200/1", send(new GameEvent(EventType.ENTER, GameRole.createAASGameRole("sn", 1, "adult", "r", 1, "ad", "n")), reply));
        server.aas.dailyLimitSeconds = 0;
        assertEquals("405/1", send(new GameEvent(EventType.ENTER, GameRole.createAASGameRole("sn", 1, "minor", "r", 1, "ad", "n")), reply));
    }

    @Test
    public void hwChannelReportsHostDurationAndPausesInBackground() throws Exception {
        // The channel reports 5, which reaches the server as duration 300 (5 × 60). The left time
        // is therefore 3600 − 300 = 3300.
        HWChannelApi api = (requestId, aid, openId, roleId, hostId, cb) -> cb.onSuccess(0, 5);
        aas.setLoginChannelApi(api);
        init();
        enterAndWait("p1", "onAASLeftTime[true, 3300]");
        assertTrue(requests("POST /client_enter_huawei").get(0).contains("\"duration\":300"));
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Going to the background pauses the timing scheduler, and resuming unpauses it. Switching
        // account then quits with reason 5.
        assertTrue(aas.timingScheduler.isPaused());
        game.restart().resume();
        assertFalse(aas.timingScheduler.isPaused());
        aas.roleQuit(GameEvent.QUIT_SWITCH_ACCOUNT);
        waitFor(() -> requests("POST /client_quit").size() == 1);
        assertTrue(requests("POST /client_quit").get(0).contains("\"quit_reason\":5"));
    }

    @Test
    public void repeatingTaskRunsAgainAfterPauseAndResume() throws Exception {
        TaskScheduler scheduler = new TaskScheduler();
        // A repeating task that is paused and resumed before its first run still runs.
        scheduler.scheduleRepeating(() -> calls.add("tick"), 1, "tick", true);
        scheduler.pause();
        scheduler.resume();
        waitFor(() -> calls.contains("tick"));
        scheduler.cancelAll();
    }

    @Test
    public void hwStubBuildsRequestsFromTheHostDuration() throws Exception {
        GameEvent enter = new GameEvent(EventType.ENTER, GameRole.createAASGameRole("sn", 1, "p1", "r", 1, "ad", "n"));
        int[] failure = {1};
        HWChannelApi api = (requestId, aid, openId, roleId, hostId, cb) -> cb.onFailure(failure[0]);
        AASConfig config = aas.getConfig();
        // A channel failure with code 1 still builds a request, with duration -2; code 2 builds
        // none.
        GameEventRequest request = (GameEventRequest) new StubFactory(api).createStub().generateRequest(config, enter);
        assertEquals(-2, request.createJSONData().getInt("duration"));
        failure[0] = 2;
        assertNull(new StubFactory(api).createStub().generateRequest(config, enter));
        GameEvent history = new GameEvent(EventType.TIMING, enter);
        history.fromHistory = true;
        // A timing replayed from history builds no request. A realname quit carries quit_reason 8.
        assertNull(new StubFactory(api).createStub().generateRequest(config, history));
        GameEvent quit = new GameEvent(EventType.QUIT, enter);
        quit.setQuitReason(GameEvent.QUIT_REALNAME);
        JSONObject body = ((GameEventRequest) new StubFactory(api).createStub().generateRequest(config, quit)).createJSONData();
        assertEquals(8, body.getInt("quit_reason"));
    }
}
