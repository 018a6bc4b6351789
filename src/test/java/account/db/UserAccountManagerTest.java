/*
 * Robolectric tests of the UserAccountManager singleton against the framework's AccountManager
 * shadow. They check that user data and auth tokens are stored only for an account already added,
 * and that a later write under the same key replaces the earlier one. They also check that meta
 * and secure values read back by key, and which names getAllAccountNames merges from history and
 * other apps' accounts.
 */
package account.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAccountManagerTest {

    /**
     * The Robolectric application context; every store call takes it explicitly.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final UserAccountManager store = UserAccountManager.getInstance();

    @Test
    public void keepsAUsersTicketsAndLoginData() {
        // the order saveLoginState uses: the account first, then its data
        store.addAccount(context, "13800000000");
        store.putUserData(context, "TgtData", "tgt-1", "13800000000");
        // This second write under TgtData replaces the first, which the tgt-2 assertion checks.
        store.putUserData(context, "TgtData", "tgt-2", "13800000000");
        // The token and its ttl are read back under the separate keys authtoken and authtokenTtl.
        store.saveAuthToken(context, "13800000000", "game.realm", "st-1", "3600", "1700000000");

        assertEquals("tgt-2", store.getLoginData(context, "TgtData", "13800000000"));
        assertEquals("st-1", store.getAuthToken(context, "13800000000", "game.realm", "authtoken"));
        assertEquals("3600", store.getAuthToken(context, "13800000000", "game.realm", "authtokenTtl"));
        assertArrayEquals(new String[] { "13800000000" }, store.getAccountNames(context));
    }

    @Test
    public void storesNothingForAnAccountNeverAdded() {
        store.putUserData(context, "TgtData", "tgt", "nobody");
        store.saveAuthToken(context, "nobody", "game.realm", "st", "3600", "1");

        assertNull(store.getLoginData(context, "TgtData", "nobody"));
        assertNull(store.getAuthToken(context, "nobody", "game.realm", "authtoken"));
        // With no account added, getAccountNames gives null rather than an empty array.
        assertNull(store.getAccountNames(context));
    }

    @Test
    public void metaAndSecureValuesReadBackUnderTheKeyTheyWereSavedUnder() {
        store.putMetaValue(context, "login_in_username_from", "login_in_username_from_local");
        assertEquals("login_in_username_from_local", store.getMetaValue(context, "login_in_username_from"));

        Account account = new Account("13800000000", "com.lenovo.lsf.account");
        store.setSecureValue(context, "GameUser", "nickname", "Ann", account);
        // A second key in the same group must not overwrite the first, which the nickname read
        // checks.
        store.setSecureValue(context, "GameUser", "level", "7", account);
        assertEquals("Ann", store.getSecureValue(context, "GameUser", "nickname", account));
    }

    @Test
    public void allAccountNamesAddOtherAppsAccountsNamedLikeAPhoneOrAnEmail() {
        store.recordHistory(context, "13900000000");
        AccountManager accounts = AccountManager.get(context);
        // The shadow lets the test add accounts of other types, as if other apps owned them.
        shadowOf(accounts).addAccount(new Account("ann@mail.example", "com.other"));
        shadowOf(accounts).addAccount(new Account("+8613700000000", "com.other"));
        shadowOf(accounts).addAccount(new Account("ann", "com.other"));
        shadowOf(accounts).addAccount(new Account("13600000000", "com.lenovo.lsf.account"));

        String[] names = store.getAllAccountNames(context);

        // Expected: the history name first, plus the email-like name and the plus-prefixed
        // phone-like name; the bare word and the account of the store's own type are left out.
        assertEquals(3, names.length);
        assertEquals("13900000000", names[0]);
        assertFalse(Arrays.asList(names).contains("ann"));
        assertFalse(Arrays.asList(names).contains("13600000000"));
    }
}
