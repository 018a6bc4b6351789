/*
 * Exercises SingleUserAuth and SingleUserAuthHelper without the screens. start logs in
 * synchronously through loginUserSync and stores the name the way the login screen does, so every
 * test begins signed in with a TGT the AccountServer knows. Tests count requests per server path
 * to check that service tickets are kept per realm, that the TGT is renewed, and how a dropped
 * session and logout end. They also cover the LenovoIdServerApi account calls. The waiting and
 * screen helpers come from LoginScreensTest.
 */
package app.auth.singleuser;

import static app.auth.singleuser.LoginScreensTest.NAME;
import static app.auth.singleuser.LoginScreensTest.RID;
import static app.auth.singleuser.LoginScreensTest.open;
import static app.auth.singleuser.LoginScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.login.ui.LgPsLoginCommonActivity;
import com.lenovo.login.ui.LgStartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.utility.LsfUtility;
import com.sun.net.httpserver.HttpHandler;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.db.UserAccountManager;
import app.account.server.LenovoIdServerApi;
import app.auth.singleuser.server.AuthResult;
import example.StandInSetup;
import standin.AccountServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SingleUserAuthTest {

    static final String GET_ST = "/authen/1.2/st/getbycredential";

    final UserAccountManager store = UserAccountManager.getInstance();
    Activity host;
    StandInServer server;
    AccountServer accounts;

    @Before
    public void start() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInSetup.start(host);
        accounts = server.accountServer;
        accounts.addAccount(NAME, "secret1");
        // signed in as the login screen does it, here in the one-key form
        AuthResult result = SingleUserAuthHelper.loginUserSync(host, NAME, "secret1", true, true, null);
        // The result string becomes the failure message, so a failed setup login shows what the
        // server said.
        assertFalse(result.getResult(), result.failed);
        assertEquals(1, accounts.count("/authen/1.2/tgt/user/get2"));
        store.putMetaValue(host, "login_in_new_username", result.getUserName());
        store.putMetaValue(host, "login_in_username_from", "login_in_username_from_local");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void serviceTicketsAreKeptPerRealmAndTheTgtIsRenewedPastHalfItsLife() {
        // Without forcing, the second call for the same realm returns the kept ticket and the
        // getbycredential count stays 1. Passing true fetches a new ticket, raising the count to
        // 2.
        String st = SingleUserAuth.login(host, "cashier.example", false);
        assertEquals("cashier.example", accounts.serviceTickets.get(st));
        assertEquals("kept", st, SingleUserAuth.login(host, "cashier.example", false));
        assertEquals(1, accounts.count(GET_ST));
        String fresh = SingleUserAuth.login(host, "cashier.example", true);
        assertNotEquals("a new one when asked for", st, fresh);

        // kept until two hours before it runs out
        store.saveAuthToken(host, NAME, "cashier.example", fresh, "7200",
                String.valueOf(SingleUserAuthHelper.currentTimeSeconds()));
        // The ticket was saved with a 7200-second TTL issued now, so it counts as about to expire.
        // The next login fetches a new one and the count reaches 3.
        assertNotEquals(fresh, SingleUserAuth.login(host, "cashier.example", false));
        assertEquals(3, accounts.count(GET_ST));

        String tgt = store.getLoginData(host, "TgtData", NAME);
        // Backdating TgtDatatime by half of TGT_TTL_SECONDS plus one second puts the TGT past half
        // its life. The next login then calls tgt/renew once, stores a new TGT that the server
        // maps to NAME, and leaves the login error store empty.
        store.putUserData(host, "TgtDatatime", String.valueOf(SingleUserAuthHelper.currentTimeSeconds()
                - AccountServer.TGT_TTL_SECONDS / 2 - 1), NAME);
        assertNotNull(SingleUserAuth.login(host, "game.example", false));
        assertEquals(1, accounts.count("/authen/1.2/tgt/renew"));
        String renewed = store.getLoginData(host, "TgtData", NAME);
        assertNotEquals(tgt, renewed);
        assertEquals(NAME, accounts.tgts.get(renewed));
        assertEquals("", LoginErrorStore.getInstance().getLoginError(host));
    }

    @Test
    public void aLoginAnswerWithoutANameKeepsTheTypedName() {
        // The handler answers with a ticket that carries no user name. Both the password login and
        // loginBySt must then report the name they were given.
        HttpHandler nameless = exchange -> {
            byte[] body = "<TicketInfo><Value>TGT-1</Value><TTL>60</TTL><Userid>7</Userid></TicketInfo>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
        server.handle("/authen/1.2/tgt/user/get", nameless).handle("/accounts/1.4/regLogin", nameless);

        assertEquals(NAME, SingleUserAuthHelper.loginUserSync(host, NAME, "secret1", true, false, null).getUserName());
        assertEquals("13900000009", SingleUserAuthHelper.loginBySt(host, "13900000009", "123456", "").getUserName());
    }

    @Test
    public void aSessionTheServerDroppedEndsInItsUssCodeAndTheLoginScreen() throws Exception {
        // Clearing the server's TGTs makes it reject the kept session. login returns null, stores
        // USS-0120 as the last error, and logs the client out on the server.
        accounts.tgts.clear();
        assertNull(SingleUserAuth.login(host, "cashier.example", true));
        assertEquals("USS-0120", LoginErrorStore.getInstance().getLoginError(host));
        assertEquals("无效的TGT", host.getString(ErrorCodes.resolveError(host, "USS-0120", 0)));
        assertTrue("logged out", accounts.count("/authen/1.2/clientlogout") > 0);

        // After the dropped session, the start screen finishes by itself and hands over to the
        // login screen.
        SingleUserAuth.getStDataEx(host, RID, new LoginScreensTest.Answer(), false, null);
        LgStartLoginingGameActivity start = open(host, LgStartLoginingGameActivity.class);
        waitFor(() -> start.isFinishing());
        open(start, LgPsLoginCommonActivity.class);
    }

    @Test
    public void logoutEndsTheSessionAndForgetsTheUser() {
        String tgt = store.getLoginData(host, "TgtData", NAME);
        // Status reads 2 while signed in and 1 after logout and clearUser.
        assertEquals(2, SingleUserAuth.getStatus(host));

        SingleUserAuthHelper.logout(host, NAME);
        SingleUserAuth.clearUser(host);

        assertFalse(accounts.tgts.containsKey(tgt));
        assertNull(SingleUserAuth.getUsername(host));
        assertEquals(1, SingleUserAuth.getStatus(host));
        // With no user kept, getUserId returns the USS-0x0202 code instead of an id.
        assertEquals("USS-0x0202", SingleUserAuth.getUserId(host));
        SingleUserAuth.getStDataEx(host, RID, new LoginScreensTest.Answer(), false, null);
        open(host, LgPsLoginCommonActivity.class);
    }

    @Test
    public void theOtherAccountCallsWork() throws Exception {
        String unknown = "13811112222";
        assertEquals("msisdn", LenovoIdServerApi.getAccountType(NAME));
        assertEquals("email", LenovoIdServerApi.getAccountType("player@mail.example"));
        assertEquals(200, LenovoIdServerApi.isAccountExist(host, NAME));
        assertEquals(103, LenovoIdServerApi.isAccountExist(host, unknown));
        assertFalse(LenovoIdServerApi.isAccountCanUse(host, NAME));
        assertTrue(LenovoIdServerApi.isAccountCanUse(host, unknown));

        // a new password with the code sent by SMS
        assertEquals("200", LenovoIdServerApi.getVerifyCode(host, NAME, 2, "", null));
        // getVerifyCode has the server record an SMS code for NAME. modifyPassword refuses a wrong
        // code with USS-0140 and accepts the recorded one.
        assertTrue(LenovoIdServerApi.modifyPassword(host, NAME, 2, "x", "secret2", null).contains("USS-0140"));
        assertTrue(LenovoIdServerApi.modifyPassword(host, NAME, 2, accounts.sentCodes.get(NAME), "secret2", null)
                .contains("200"));
        // After the change the old password gets USS-0101, while the new one returns a result that
        // LsfUtility.isUssAccount does not classify as a USS code.
        assertEquals("USS-0101", LenovoIdServerApi.getTgtData(host, NAME, "secret1", false));
        assertFalse(LsfUtility.isUssAccount(LenovoIdServerApi.getTgtData(host, NAME, "secret2", false)));

        // the captcha's text, once, lets the SMS code go out
        ImageView image = new ImageView(host);
        // loadVerifyImage fetches the captcha for the current serialKey. The server's text for
        // that key lets one registration SMS go out, and reusing the same text is refused with
        // USS-0140.
        String[] loaded = new String[1];
        LenovoIdServerApi.loadVerifyImage(host, image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loaded[0] = imageUri;
            }
        });
        waitFor(() -> loaded[0] != null);
        assertNotNull(image.getDrawable());
        assertTrue(loaded[0].endsWith("serialKey=" + LenovoIdServerApi.serialKey));
        String text = accounts.captchas.get(LenovoIdServerApi.serialKey);
        assertTrue(LenovoIdServerApi.sendRegisterPhoneCode(host, "13900000003", text).isSuccess());
        assertEquals("USS-0140", LenovoIdServerApi.sendRegisterPhoneCode(host, "13900000003", text).getCode());

        String[] said = new String[1];
        // sendVerifyLink reports its message through the callback asynchronously, so the test
        // waits for it.
        LenovoIdServerApi.sendVerifyLink(host, NAME, message -> said[0] = message);
        waitFor(() -> said[0] != null);
        assertEquals("验证链接已发送至" + NAME, said[0]);
    }
}
