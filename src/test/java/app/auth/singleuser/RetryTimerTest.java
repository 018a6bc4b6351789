/*
 * Checks RetryTimer.INIT's failure count for the "login" type. onFailure stores failure times in
 * the login_share_preference_for_notice preferences under startTimeOne, startTimeTwo and so on,
 * and getFailTime counts only those inside the last ten minutes. The shared instance is cleared
 * before each test so counts do not carry over.
 */
package app.auth.singleuser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetryTimerTest {

    private static final long ELEVEN_MINUTES = 11 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();
    private final RetryTimer timer = RetryTimer.INIT;

    @Before
    public void startClean() {
        timer.clear(context, "login");
    }

    @Test
    public void countsFailuresWithinTenMinutes() {
        for (int i = 0; i < 5; i++) {
            timer.onFailure(context, "login");
        }
        assertEquals(5, timer.getFailTime());
        timer.clear(context, "login");
        timer.onFailure(context, "login");
        assertEquals(1, timer.getFailTime());
    }

    @Test
    public void dropsFailuresOlderThanTenMinutes() {
        timer.onFailure(context, "login");
        timer.onFailure(context, "login");
        timer.onFailure(context, "login");
        // Pushing the first of three failures eleven minutes back makes the next onFailure drop
        // it, leaving 2 kept plus 1 new = 3.
        movePrefsBack("startTimeOne", ELEVEN_MINUTES);
        timer.onFailure(context, "login");
        assertEquals(3, timer.getFailTime());

        // With all three stored times pushed past the window, only the new failure counts, giving
        // 1.
        movePrefsBack("startTimeOne", ELEVEN_MINUTES);
        movePrefsBack("startTimeTwo", ELEVEN_MINUTES);
        movePrefsBack("startTimeThree", ELEVEN_MINUTES);
        timer.onFailure(context, "login");
        assertEquals(1, timer.getFailTime());
    }

    private void movePrefsBack(String key, long millis) {
        android.content.SharedPreferences prefs =
                context.getSharedPreferences("login_share_preference_for_notice", Context.MODE_PRIVATE);
        // Shifts the stored time by the given amount, starting from 0 when the key is missing.
        prefs.edit().putLong(key, prefs.getLong(key, 0) - millis).commit();
    }
}
