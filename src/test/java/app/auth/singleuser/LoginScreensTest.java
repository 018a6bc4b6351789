/*
 * Runs the login screens end to end under Robolectric against the AccountServer of a StandInServer
 * seeded with one account. Tests open LgPsLoginCommonActivity through SingleUserAuth.getStDataEx,
 * type into fields and press buttons by resource name, and use waitFor to let server replies reach
 * the main looper. Answer records what the OnAuthenListener finally got. start turns RetryTimer's
 * login limit off and clears its stored failures, so counts left by one test cannot block another.
 * SingleUserAuthTest reuses the static helpers.
 */
package app.auth.singleuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.login.ui.LgPsLoginCommonActivity;
import com.lenovo.login.ui.LgStartLoginingGameActivity;
import com.lenovo.login.ui.LgWebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.server.LenovoIdServerApi;
import example.StandInSetup;
import standin.AccountServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    static final String RID = "10001.app.example";
    static final String NAME = "13800000001";

    /** Records what the screens report. */
    static class Answer implements OnAuthenListener {
        Boolean ok;
        String data;

        @Override
        public void onFinished(boolean ret, String data) {
            this.ok = ret;
            this.data = data;
        }
    }

    Activity host;
    StandInServer server;
    AccountServer accounts;

    @Before
    public void start() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInSetup.start(host);
        accounts = server.accountServer;
        accounts.addAccount(NAME, "secret1");
        RetryTimer.limitLoginTime = false;
        RetryTimer.INIT.clear(host, LgPsLoginCommonActivity.RETRY_TYPE);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Idles the main looper, moving its clock on, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds, each with a real 10 ms sleep, bound the wait to about four seconds of wall
        // time while the looper clock moves 50 ms per round, enough for delayed posts such as
        // timers to fire.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }


    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, String id, String text) {
        ((EditText) screen.findViewById(ResourceProxy.getId(screen, id))).setText(text);
    }

    static void press(Activity screen, String id) {
        screen.findViewById(ResourceProxy.getId(screen, id)).performClick();
    }

    static String message(Activity screen) {
        return ((TextView) screen.findViewById(ResourceProxy.getId(screen, "com_lenovo_lg_message"))).getText().toString();
    }

    LgPsLoginCommonActivity openLogin(String rid, Answer answer) {
        SingleUserAuth.getStDataEx(host, rid, answer, false, null);
        return open(host, LgPsLoginCommonActivity.class);
    }

    void passwordLogin(Activity screen, String name, String password) throws InterruptedException {
        // Counting the requests first makes the wait end on this attempt's request, not an earlier
        // one. Also waiting for busy to clear ensures the screen has handled the reply before the
        // test reads its message.
        int before = accounts.count("/authen/1.2/tgt/user/get");
        type(screen, "com_lenovo_lg_account", name);
        type(screen, "com_lenovo_lg_password", password);
        press(screen, "com_lenovo_lg_login");
        waitFor(() -> accounts.count("/authen/1.2/tgt/user/get") > before && !((LgPsLoginCommonActivity) screen).busy);
    }

    @Test
    public void passwordLoginKeepsTheUserAndTheNextLoginIsSilent() throws Exception {
        Answer first = new Answer();
        LgPsLoginCommonActivity login = openLogin(RID, first);
        passwordLogin(login, NAME, "secret1");

        assertEquals(Boolean.TRUE, first.ok);
        // The answer's data is a service ticket that the server recorded as issued for RID.
        assertEquals(RID, accounts.serviceTickets.get(first.data));
        assertTrue(login.isFinishing());
        assertEquals(NAME, SingleUserAuth.getUsername(host));
        assertEquals(accounts.accounts.get(NAME).userId, SingleUserAuth.getUserId(host));

        Answer second = new Answer();
        SingleUserAuth.getStDataEx(host, RID, second, false, null);
        // With a user already kept, the request goes to LgStartLoginingGameActivity. It answers
        // from the kept ticket, and the getbycredential count staying at 1 shows no new ticket was
        // fetched.
        LgStartLoginingGameActivity start = open(host, LgStartLoginingGameActivity.class);
        waitFor(() -> second.ok != null);
        assertEquals(Boolean.TRUE, second.ok);
        assertEquals("the kept ticket", first.data, second.data);
        assertEquals(1, accounts.count("/authen/1.2/st/getbycredential"));
        assertTrue(start.isFinishing());

        // switching account hands the listener to the login screen
        Answer third = new Answer();
        SingleUserAuth.getStDataEx(host, RID, third, false, null);
        LgStartLoginingGameActivity again = open(host, LgStartLoginingGameActivity.class);
        press(again, "com_lenovo_lg_switch_account");
        LgPsLoginCommonActivity switched = open(again, LgPsLoginCommonActivity.class);
        // Backing out of the login screen reached through the switch button reports false with
        // USS-0x0202 to the listener given to the original request.
        switched.onBackPressed();
        assertEquals(Boolean.FALSE, third.ok);
        assertEquals("USS-0x0202", third.data);
    }

    @Test
    public void smsCodeLoginAsksForTheCodeWithTheCaptchasText() throws Exception {
        Answer answer = new Answer();
        LgPsLoginCommonActivity login = openLogin(RID, answer);
        ImageView captcha = login.findViewById(ResourceProxy.getId(login, "com_lenovo_lg_captcha_image"));
        // The captcha image loads asynchronously, so typing waits until it is shown.
        waitFor(() -> captcha.getDrawable() != null);
        String phone = "13900000002";
        type(login, "com_lenovo_lg_account", phone);

        // A wrong captcha text makes the server refuse and a new captcha with a new serialKey is
        // loaded. The test waits for both the message and the key change before reading the text
        // for the new key.
        type(login, "com_lenovo_lg_captcha", "x");
        String shownKey = LenovoIdServerApi.serialKey;
        press(login, "com_lenovo_lg_get_sms_code");
        waitFor(() -> !message(login).isEmpty() && !shownKey.equals(LenovoIdServerApi.serialKey));
        assertEquals(ErrorCodes.errorMessages[22], message(login)); // USS-0140
        assertFalse(accounts.sentCodes.containsKey(phone));

        // The right text is looked up on the server by the current serialKey, which belongs to the
        // captcha now shown.
        type(login, "com_lenovo_lg_captcha", accounts.captchas.get(LenovoIdServerApi.serialKey));
        press(login, "com_lenovo_lg_get_sms_code");
        waitFor(() -> accounts.sentCodes.containsKey(phone));
        type(login, "com_lenovo_lg_sms_code", accounts.sentCodes.get(phone));
        press(login, "com_lenovo_lg_sms_login");
        waitFor(() -> answer.ok != null);

        assertEquals(Boolean.TRUE, answer.ok);
        assertEquals(RID, accounts.serviceTickets.get(answer.data));
        assertTrue("registered by its first login", accounts.accounts.containsKey(phone));
        assertEquals(phone, SingleUserAuth.getUsername(host));
    }

    @Test
    public void failedLoginsShowTheirMessageAndLeavingReportsTheLastCode() throws Exception {
        Answer answer = new Answer();
        LgPsLoginCommonActivity login = openLogin(RID, answer);

        // Both a wrong password and an unknown user keep the screen open with their message and
        // send no answer to the listener.
        passwordLogin(login, NAME, "wrong");
        assertEquals("口令错误", message(login));
        passwordLogin(login, "13811112222", "secret1");
        assertEquals("无此用户，请检查用户名是否正确", message(login));
        assertFalse(login.isFinishing());
        assertEquals(null, answer.ok);

        // Leaving reports the code of the last failure, USS-0103 from the unknown user, not the
        // earlier wrong-password code, and no user is kept.
        login.onBackPressed();
        assertEquals(Boolean.FALSE, answer.ok);
        assertEquals("USS-0103", answer.data);
        assertEquals(null, SingleUserAuth.getUsername(host));
    }

    @Test
    public void withTheLimitOnFiveFailuresInTenMinutesStopPasswordLogin() throws Exception {
        Answer answer = new Answer();
        LgPsLoginCommonActivity login = openLogin(RID, answer);
        // With the limit off, all six failures reach the server.
        for (int i = 0; i < 6; i++) {
            passwordLogin(login, NAME, "wrong");
        }
        assertEquals("no window while the limit is off", 6, accounts.count("/authen/1.2/tgt/user/get"));

        RetryTimer.limitLoginTime = true;
        // After five failures inside the window, pressing login shows the limit message without
        // sending a request, so the count stays at 6 + 5 = 11.
        for (int i = 0; i < 5; i++) {
            passwordLogin(login, NAME, "wrong");
        }
        String limit = ResourceProxy.string(login, "com_lenovo_lg_login_limit");
        type(login, "com_lenovo_lg_password", "secret1");
        press(login, "com_lenovo_lg_login");
        assertEquals(limit, message(login));
        assertEquals(11, accounts.count("/authen/1.2/tgt/user/get"));

        // ten minutes after the first of the five the window has passed
        login.getSharedPreferences("login_share_preference_for_notice", Context.MODE_PRIVATE).edit()
                .putLong("startTimeOne", System.currentTimeMillis() - 11 * 60 * 1000).commit();
        // With the first failure now outside the window, the password is accepted. The success
        // resets the stored failure count, which load reads back below.
        passwordLogin(login, NAME, "secret1");
        assertEquals(Boolean.TRUE, answer.ok);
        RetryTimer.INIT.load(login, LgPsLoginCommonActivity.RETRY_TYPE);
        assertEquals("a success clears the count", 0, RetryTimer.INIT.getFailTime());
    }

    @Test
    public void aRealmToConfirmOpensTheServersPageAndItsTicketIsTheAnswer() throws Exception {
        // Listing the realm in confirmRealms makes the server require confirmation. The login
        // therefore opens LgWebViewActivity on the confirm address carrying the TGT.
        accounts.confirmRealms.add("confirm.example");
        Answer answer = new Answer();
        LgPsLoginCommonActivity login = openLogin("confirm.example", answer);
        type(login, "com_lenovo_lg_account", NAME);
        type(login, "com_lenovo_lg_password", "secret1");
        press(login, "com_lenovo_lg_login");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        LgWebViewActivity page = open(login, LgWebViewActivity.class);
        WebView webView = page.findViewById(ResourceProxy.getId(page, "com_lenovo_lg_webview"));
        String pageUrl = shadowOf(webView).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith(server.baseUrl() + "authen/1.2/st/confirm?ticket=TGT-"));

        // the player confirms: the page goes on to the address with the new ticket
        HttpURLConnection confirm = (HttpURLConnection) new URL(pageUrl + "&confirm=1").openConnection();
        confirm.setInstanceFollowRedirects(false);
        assertEquals(302, confirm.getResponseCode());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, confirm.getHeaderField("Location")));
        waitFor(() -> answer.ok != null);

        assertEquals(Boolean.TRUE, answer.ok);
        assertEquals("confirm.example", accounts.serviceTickets.get(answer.data));
        assertEquals("kept for the realm", answer.data, SingleUserAuthHelper.getCachedSt(host, "confirm.example", NAME));
    }
}
