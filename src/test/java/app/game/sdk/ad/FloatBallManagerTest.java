/*
 * Drives the floating ball through FloatBallManager on Robolectric activities, with a local server
 * started by StandInSetup answering its network calls. FloatBallManager.INIT is one shared
 * instance with static state, so setUp clears its flags and views before every test. Most tests
 * sign a player in, call init and poll the main looper until the ball exists. Then they tap it,
 * drag it with raw MotionEvents, or drive activity lifecycles and check where the ball is
 * attached. The popup, the delete target, the edge slide and the reminder red dot are each
 * observed through fields of LeDragFloatView.
 */
package app.game.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.game.listener.FloatDataListener;
import com.lenovo.game.ui.FlexibleActivity;
import com.lenovo.game.ui.LeDragFloatView;
import com.lenovo.game.ui.LeGameAcShowActivity;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.SDKUtility;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import account.db.UserAccountManager;
import app.auth.singleuser.SingleUserAuthHelper;
import example.StandInSetup;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FloatBallManagerTest {

    /** A game's screen (the ball skips screens whose name is part of its list, plain "Activity" too). */
    public static class GameScreen extends Activity {
    }

    private final FloatBallManager manager = FloatBallManager.INIT;
    private ActivityController<GameScreen> gameScreen;
    private Activity game;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a test; left set, a ball or reminder flag from the previous test
        // would make init skip work or attach to a dead activity.
        FloatBallManager.currentActivity = null;
        FloatBallManager.floatEnabled = false;
        FloatBallManager.hasRemind = false;
        FloatBallManager.dragFloatAdded = false;
        manager.dragFloatView = null;
        manager.rootView = null;
        gameScreen = Robolectric.buildActivity(GameScreen.class).setup();
        game = gameScreen.get();
        // The server is bound to this activity's context and stopped in tearDown, so each test
        // gets fresh server state.
        server = StandInSetup.start(game);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ballAttachesAndItsPopupOpensThePageAndMarksRemindersRead() {
        signIn();
        manager.init(game);
        // init reaches the server off the main thread, so the ball only exists after polling;
        // hasRemind also waits for the first reminder answer.
        waitFor(() -> ball() != null && FloatBallManager.hasRemind);
        assertTrue(ball().hasParent());
        assertSame(game.getWindow().getDecorView(), ball().contentView.getParent());
        assertTrue(FloatBallManager.getBaseUrl().contains("openAppId=" + SDKUtility.getAppID(game)));

        // A press and release at one spot counts as a tap: it opens the popup and detaches the
        // ball while the popup is up.
        tap(ball().dragView);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertFalse(ball().hasParent());
        View remind = popup.findViewById(ResourceProxy.getId(game, "lenovo_game_float_content_remind"));
        // the popup's own check brings the reminders' newest ids
        waitFor(() -> manager.contentDialog.remindIds != null);
        assertEquals(View.VISIBLE, remind.getVisibility());

        popup.findViewById(ResourceProxy.getId(game, "lenovo_game_float_content_web")).performClick();
        // The click posts the page start to the main looper, so it must run before the next
        // started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(LeGameAcShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(FloatBallManager.getBaseUrl(), page.getStringExtra(LeGameAcShowActivity.TAG_URL));
        assertFalse(popup.isShowing());
        assertTrue(ball().hasParent());
        // Opening the page hides the red dot, matching the reminders being marked read below.
        assertEquals(View.GONE, ball().lenovo_game_iv_drag_float_remind.getVisibility());

        // read: the next check finds nothing new, until the server has a newer reminder
        assertEquals(List.of(false), checkRemind());
        // Raising one newest id past what was read makes the next check report something new.
        // checkRemind idles once more after the first callback, so both calls, false then true,
        // are collected.
        server.ball.newestIds.put("giftbat", 5);
        assertEquals(List.of(false, true), checkRemind());
    }

    @Test
    public void ballDroppedOnTheDeleteTargetGoesAway() {
        // A press at (10, 10) dragged to (150, 150) lifts the ball off its edge, which makes the
        // delete target appear.
        long down = grabBall(10, 10, 150, 150);
        View drag = ball().dragView;
        // Lets 100 ms of posted work run, so deleteX and deleteY hold the target's laid-out
        // position before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Adding 10 puts the touch inside the delete target rather than on its corner.
        int x = ball().deleteX + 10;
        int y = ball().deleteY + 10;
        drag.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
        // Waits 300 ms over the target before the release, giving any posted hover work time to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        drag.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));

        assertFalse(ball().hasParent());
        assertNull(ball().deleteView.getParent());
        assertFalse(FloatBallManager.isFloatEnabled());
        // Dropping on the target must not also count as a tap, so no popup dialog was shown.
        assertNull(ShadowDialog.getLatestDialog());
        // it stays away on the next screen
        Robolectric.buildActivity(GameScreen.class).setup();
        assertFalse(ball().hasParent());
    }

    @Test
    public void releasedBallSlidesToTheNearestEdgeWithoutOvershooting() {
        // Released at x = 60, the ball sits much nearer the left edge than the right, so the slide
        // goes left.
        long down = grabBall(0, 0, 60, 250);
        View drag = ball().dragView;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // a screen that draws every 10 ms, so the slide's ticks come every 10 ms
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
        drag.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 60, 250, 0));
        // the left edge is nearest: two thirds of the ball end up past it
        int leftmost = ball().lastX;
        // 40 ticks of 10 ms cover 400 ms of frames. The smallest lastX seen is tracked because an
        // overshoot past the resting spot would show as a value below the final one.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            leftmost = Math.min(leftmost, ball().lastX);
        }
        // The ball rests with two thirds of its width off screen; a width of 90 gives lastX = -60.
        assertEquals(-ball().width * 2 / 3, ball().lastX);
        assertEquals(ball().lastX, leftmost);
    }

    @Test
    public void ballFollowsTheScreensAndTheirActivitiesFinishOnQuit() {
        signIn();
        manager.init(game);
        waitFor(() -> ball() != null && FloatBallManager.hasRemind);
        // The red dot's state before the ad screen is kept so it can be compared once the ball
        // comes back.
        int redDot = ball().lenovo_game_iv_drag_float_remind.getVisibility();
        // an ad screen over the game screen hides the ball; once it closes, the ball is back
        gameScreen.pause();
        ActivityController<FlexibleActivity> ad = Robolectric.buildActivity(FlexibleActivity.class).setup();
        assertFalse(ball().hasParent());
        // The steps follow Android's order for closing a screen: the ad finishes and pauses, the
        // game resumes, and only then does the ad stop and get destroyed. The ball must reattach
        // while the ad is still alive.
        ad.get().finish();
        ad.pause();
        gameScreen.resume();
        ad.stop().destroy();
        assertSame(game.getWindow().getDecorView(), ball().contentView.getParent());
        assertEquals(redDot, ball().lenovo_game_iv_drag_float_remind.getVisibility());

        // Resuming a new game screen moves the ball onto that screen's decor view.
        ActivityController<GameScreen> next = Robolectric.buildActivity(GameScreen.class).setup();
        assertSame(next.get().getWindow().getDecorView(), ball().contentView.getParent());

        // The manager finishes the game screens it has seen, including the newest one.
        manager.finishAllActivities();
        assertTrue(next.get().isFinishing());
    }

    @Test
    public void ballShowsOnTheInitScreenResumedBeforeTheServerAnswers() {
        signIn();
        manager.init(game);
        // The pause and resume happen before the server has answered init, and the ball must still
        // land on this screen once it is built.
        gameScreen.pause().resume();
        waitFor(() -> ball() != null);
        assertSame(game.getWindow().getDecorView(), ball().contentView.getParent());
    }

    @Test
    public void noBallWithoutASignedInPlayer() {
        manager.init(game);
        // About 300 ms of polling are used instead of waitFor, because waitFor fails when its
        // condition stays false.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertNull(ball());
    }

    private LeDragFloatView ball() {
        return FloatBallManager.getDragFloatView(manager);
    }

    /**
     * Runs one reminder check against the current max id and returns every isShow value the
     * listener heard, in order.
     */
    private List<Boolean> checkRemind() {
        List<Boolean> heard = new ArrayList<>();
        FloatRemindManager.INIT.checkRemind(game, FloatRemindManager.INIT.getRemindMaxId(game), new FloatDataListener<Object>() {
            @Override
            public void onRemindBack(boolean isShow, Object ids) {
                heard.add(isShow);
            }
        });
        // The first callback can come from a background thread; the extra idle below delivers any
        // calls it posted to the main looper.
        waitFor(() -> !heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    /** Signs in, shows the ball, presses it at (x, y) and drags it to (toX, toY); returns the press time. */
    private long grabBall(int x, int y, int toX, int toY) {
        signIn();
        manager.init(game);
        waitFor(() -> ball() != null);
        // Five seconds of main looper time let the ball's delayed startup work finish before any
        // touch is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View drag = ball().dragView;
        // All events share this press time, so the view reads them as one gesture.
        long down = SystemClock.uptimeMillis();
        drag.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, toX, toY, 0));
        drag.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, toX, toY, 0));
        return down;
    }

    /**
     * Stores an account, marks it as the signed-in user and saves a token for this app id stamped
     * with the current time, which is what init needs before it shows a ball.
     */
    private void signIn() {
        UserAccountManager store = UserAccountManager.getInstance();
        store.addAccount(game, "player@example.com");
        store.putMetaValue(game, "login_in_new_username", "player@example.com");
        store.saveAuthToken(game, "player@example.com", SDKUtility.getAppID(game), "ST-1", "86400", String.valueOf(SingleUserAuthHelper.currentTimeSeconds()));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time, with no move between them, so the view treats it
        // as a click rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Polls up to 500 times, about five seconds, idling the main looper each time so callbacks
     * posted from worker threads run; fails if the condition is still false.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Interruption becomes a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
