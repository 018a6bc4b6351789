/*
 * Tests RealAuthManager's real-name check against a local server started by StandInSetup. Each
 * test calls checkRealAuth or submitRealAuth with a token the server knows, or goes through
 * PaySdk.checkRealName. It then waits for the certification dialog or for listener callbacks.
 * Callbacks are recorded as strings in heard and compared as text. Resident ID numbers are built
 * with a valid check character from the age wanted, so server-side age rules can be tested.
 */
package app.game.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.game.listener.OnLoginAuthenListener;
import com.lenovo.game.utility.ResourceProxy;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.pay.PaySdk;
import example.StandInSetup;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RealAuthManagerTest {

    private Activity activity;
    private StandInServer server;
    /**
     * Each callback adds one line here; tests compare its contents and count them to see exactly
     * which callbacks fired, in order.
     */
    private final List<String> heard = new ArrayList<>();
    private final OnLoginAuthenListener listener = new OnLoginAuthenListener() {
        @Override
        public void onBackSuccess(boolean real, int args, String pi) {
            // A present pi value shows only as " pi", so tests check that one came back without
            // depending on its content.
            heard.add("success " + real + " " + args + (pi == null || pi.isEmpty() ? "" : " pi"));
        }

        @Override
        public void onBackFailed(int code, String errorMsg) {
            heard.add("failed " + code + " " + errorMsg);
        }

        @Override
        public void onSwichAccount() {
            heard.add("switch");
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInSetup.start(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A valid resident ID number of someone the given number of years old. */
    public static String idNumber(int years) {
        String first = "110101" + LocalDate.now().minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first.charAt(i) - '0') * weights[i];
        }
        return first + "10X98765432".charAt(sum % 11);
    }

    private void waitForHeard(int count) throws InterruptedException {
        for (int i = 0; i < 500 && heard.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // With count 0 the loop never runs, so this only asserts that nothing has been heard yet.
        assertEquals(heard.toString(), count, heard.size());
    }

    private Dialog waitForDialog() throws InterruptedException {
        // getLatestDialog can still return an earlier dialog that was closed, so the wait also
        // needs it to be showing.
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceProxy.getId(activity, id));
    }

    private void submit(Dialog dialog, String idNumber) {
        ((TextView) view(dialog, "com_lenovo_game_realauth_name")).setText("张三");
        ((TextView) view(dialog, "com_lenovo_game_realauth_idnumber")).setText(idNumber);
        // Submitting goes to the server; the outcome shows up as a callback or as the dialog's
        // error text.
        view(dialog, "com_lenovo_game_realauth_submit").performClick();
    }

    @Test
    public void uncertifiedUserGetsTheDialogAndAnAdultIdCertifiesTheToken() throws Exception {
        RealAuthManager.INIT.checkRealAuth(activity, "st-adult", 1, listener);
        Dialog dialog = waitForDialog();
        // A login-time check can be dismissed, so close and switch are both offered.
        assertEquals(View.VISIBLE, view(dialog, "com_lenovo_game_realauth_close").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "com_lenovo_game_realauth_switch").getVisibility());

        String bad = idNumber(30);
        // Swapping the last character between '0' and '1' leaves the date intact but breaks the
        // check character.
        submit(dialog, bad.substring(0, 17) + (bad.charAt(17) == '0' ? '1' : '0'));
        // A rejected ID number gives no callback; the dialog stays open and shows the error
        // instead.
        waitForHeard(0);
        for (int i = 0; i < 500 && view(dialog, "com_lenovo_game_realauth_error").getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("身份证号码或姓名有误", ((TextView) view(dialog, "com_lenovo_game_realauth_error")).getText().toString());
        assertTrue(dialog.isShowing());

        submit(dialog, idNumber(30));
        waitForHeard(1);
        assertEquals("success true 30 pi", heard.get(0));
        assertFalse(dialog.isShowing());

        // The same token checked again reports the stored certification without showing the
        // dialog.
        RealAuthManager.INIT.checkRealAuth(activity, "st-adult", 1, listener);
        waitForHeard(2);
        assertEquals("success true 30 pi", heard.get(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCertifiedMinorIsReportedAsMinorAtTheNextCheck() throws Exception {
        // Submitting directly, without a dialog, certifies the token with a 15-year-old's ID
        // number.
        RealAuthManager.INIT.submitRealAuth(activity, "st-minor", idNumber(15), "李四", "10001.app.example", listener);
        waitForHeard(1);
        assertEquals("success true 15 pi", heard.get(0));

        RealAuthManager.INIT.checkRealAuth(activity, "st-minor", 1, listener);
        waitForHeard(2);
        // Once certified as a minor, the token fails the next check with code 1001 instead of
        // succeeding.
        assertEquals("failed 1001 未成年用户", heard.get(1));
    }

    @Test
    public void closingOrSwitchingAccountEndsTheOptionalDialog() throws Exception {
        RealAuthManager.INIT.checkRealAuth(activity, "st-later", 1, listener);
        view(waitForDialog(), "com_lenovo_game_realauth_close").performClick();
        // Closing calls the listener at once with an uncertified success, so no wait is needed.
        assertEquals("[success false 0]", heard.toString());

        RealAuthManager.INIT.checkRealAuth(activity, "st-later", 1, listener);
        // The closed dialog is still the latest one until the new check shows its own.
        for (int i = 0; i < 500 && !ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        view(ShadowDialog.getLatestDialog(), "com_lenovo_game_realauth_switch").performClick();
        assertEquals("[success false 0, switch]", heard.toString());
    }

    @Test
    public void serverRefusalsAndNoAnswerReachTheListener() throws Exception {
        // With verification off on the server, the check succeeds as uncertified without a dialog.
        server.certification.loginVerify = 0;
        RealAuthManager.INIT.checkRealAuth(activity, "st-free", 1, listener);
        waitForHeard(1);
        // An empty token is refused by the server with 20001.
        RealAuthManager.INIT.checkRealAuth(activity, "", 1, listener);
        waitForHeard(2);
        // With a null listener there is nothing to record, and the call must not stop the later
        // check from being heard.
        RealAuthManager.INIT.checkRealAuth(activity, "", 1, null);
        server.stop();
        // Once the server is stopped, the failure arrives with code 0 and an empty message.
        RealAuthManager.INIT.checkRealAuth(activity, "st-free", 1, listener);
        waitForHeard(3);
        assertEquals("[success true 0, failed 20001 无效的登录凭证, failed 0 ]", heard.toString());
    }

    @Test
    public void payCheckForcesTheDialogWithNoWayOut() throws Exception {
        // The pay check uses the pay SDK's session id as its token.
        PaySdk.INIT.sessionId = "st-pay";
        PaySdk.INIT.checkRealName(activity, listener);
        Dialog dialog = waitForDialog();
        // A pay-time check cannot be dismissed: close and switch are hidden, leaving only submit.
        assertEquals(View.GONE, view(dialog, "com_lenovo_game_realauth_close").getVisibility());
        assertEquals(View.GONE, view(dialog, "com_lenovo_game_realauth_switch").getVisibility());

        submit(dialog, idNumber(20));
        waitForHeard(1);
        assertEquals("success true 20 pi", heard.get(0));
    }
}
