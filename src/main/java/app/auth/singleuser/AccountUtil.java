/*
 * Looks up accounts through the Android AccountManager and reads or writes per-account user data
 * on them. Name lookup and the null-account fallback in getAccountData search one fixed account
 * type, while getFirstAccount takes the type from its caller. The two data methods report failure
 * as false or null instead of throwing.
 */
package app.auth.singleuser;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.lenovo.game.utility.LogUtil;

public class AccountUtil {


    /**
     * Returns the first account of the given type in the order AccountManager lists them, or null
     * when there is none.
     */
    public static Account getFirstAccount(Context context, String type){
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType(type);

        if (accounts != null && accounts.length > 0) {
            return accounts[0];
        } else {
            return null;
        }
    }


    /**
     * 通过name获取account
     */
    public static Account getAccountByName(Context context,String name){
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.lenovo.lsf.account");
        LogUtil.d("", "HHHHHHHHHHH getLastAccount: accounts.length ==" + accounts.length);
        // The match is exact and case-sensitive, so with duplicate names the first listed account
        // wins, and no match gives null.
        for(Account account : accounts) {
            if(account.name.equals(name)){
                return account;
            }
        }
        return null;
    }

    /**
     * 存数据
     */
    public static boolean setAccountData(Context context, String key, String val, Account account){
        // Returns true only when setUserData completes; any exception is logged and reported as
        // false.
        try {
            AccountManager am = AccountManager.get(context);
            am.setUserData(account, key, val);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 取数据
     */
    public static String getAccountData(Context context, String key, Account account) {
        try {
            // 未指定账户时使用第一个账户
            if (account == null) {
                account = getFirstAccount(context, "com.lenovo.lsf.account");
            }

            AccountManager am = AccountManager.get(context);
            return am.getUserData(account, key);
        } catch (Exception e) {
            return null;
        }
    }
}
