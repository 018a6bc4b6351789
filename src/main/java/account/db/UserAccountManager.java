/*
 * Acts as a single facade over AccountDatabase, SharedPrefsCache and AccountUtil, routing account
 * names, auth tokens, login tickets and namespaced values to the right store. Callers take the
 * shared object from getInstance and pass a Context on every call; the object itself holds no
 * state. When Utility.isCalledByAPK returns true, names and login data come first from the system
 * AccountManager and the account data, otherwise from AccountDatabase. getSecureValue and
 * setSecureValue branch on the namespace: one fixed namespace goes to per-account data through
 * AccountUtil, and any other goes to the "userdata" preferences.
 */
package account.db;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.game.utility.Utility;

import app.auth.singleuser.AccountNameValidator;
import app.auth.singleuser.AccountUtil;

import java.util.List;

/**
 * 用户数据管理类
 */
public class UserAccountManager {

    /**
     * Created lazily by getInstance; because it is a public non-final field, it can also be
     * replaced directly.
     */
    public static UserAccountManager instance;

    /**
     * synchronized keeps two first callers from each constructing their own instance.
     */
    public static synchronized UserAccountManager getInstance() {
        if (instance == null) {
            instance = new UserAccountManager();
        }
        return instance;
    }

    public String getMetaValue(Context context, String key) {
        return AccountDatabase.getCommonData(context, key);
    }

    public String[] getAccountNames(Context context) {
        String[] names = null;
        // Returns null when the system lists no accounts of the type literal, or whatever
        // AccountDatabase.getAccounts yields otherwise.
        if (Utility.isCalledByAPK(context)) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.lenovo.lsf.account");
            if ((accounts != null) && (accounts.length > 0)) {
                names = new String[accounts.length];
                int i = 0;
                // i and j advance together, so names keeps the order of the accounts array.
                for (int j = 0; j < names.length; j++) {
                    names[i] = accounts[j].name;
                    i++;
                }

            }
        } else {
            names = AccountDatabase.getAccounts(context);
        }
        return names;
    }

    public String getLdsValue(Context context, String key) {
        return SharedPrefsCache.loadLdsCache(context, key);
    }

    public boolean setLdsValue(Context context, String key, String value) {
        return SharedPrefsCache.saveLdsCache(context, key, value);
    }

    /**
     * 全部人员信息成员列表本地存储的有id信息
     */
    public String[] getAllAccountNames(Context context) {
        // A null context returns null before any lookup; otherwise the result starts from the
        // recorded history.
        if(context == null) {
            return null;
        }

        List<String> history = AccountDatabase.getHistory(context);
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        if((accounts == null) || (accounts.length <= 0)) {

        } else {
            // Merges device accounts into the history. Accounts of the type literal are skipped,
            // as are empty names and names already present. A remaining name is appended only if
            // it passes the name check or the email check, so the order is history first, then new
            // device names in AccountManager order. The list from getHistory is extended in place.
            for (Account account : accounts) {
                String type = account.type;
                if("com.lenovo.lsf.account".equals(type)) {

                } else {
                    String accountName = account.name;
                    if (TextUtils.isEmpty(accountName)) {

                    } else if (history.contains(accountName)) {

                    } else if (AccountNameValidator.isValidName(accountName)) {
                        history.add(accountName);
                    } else if (AccountNameValidator.isValidEmail(accountName)) {
                        history.add(accountName);
                    }

                }
            }
        }
        return history.toArray(new String[history.size()]);
    }


    public boolean addAccount(Context context, String accountName) {
        return AccountDatabase.addAccount(context, accountName);
    }

    public boolean saveAuthToken(Context context, String accountName, String realm, String authToken, String authTokenTtl, String authTokenTime) {
        return AccountDatabase.saveAuthToken(context, accountName, realm, authToken, authTokenTtl, authTokenTime);
    }

    public String getAuthToken(Context context, String accountName, String realm, String columnName) {
        return AccountDatabase.getAuthTokenByColumnName(context, accountName, realm, columnName);
    }

    /**
     * 获取Tgt或者St
     */
    public String getLoginData(Context context, String loginMode, String accountName) {
        String loginData;
        if (Utility.isCalledByAPK(context)) {
            // getSecureValue returns only the part before the first '#' for keys containing "st".
            // A null or empty result falls through to the database lookup below.
            loginData = getSecureValue(context, "LenovoUser", loginMode, AccountUtil.getAccountByName(context, accountName));
            if (!TextUtils.isEmpty(loginData)) {
                return loginData;
            }
        }
        // Reached when Utility.isCalledByAPK is false or the account data held nothing for this
        // mode.
        return AccountDatabase.getUserData(context, loginMode, accountName);
    }

    public boolean clearLdsStore(Context context) {
        return SharedPrefsCache.clearLdsCache(context);
    }


    /**
     * 更新数据库中的用户数据
     * @param key TgtData或者st
     */
    public void putUserData(Context context, String key, String value, String accountName) {
        AccountDatabase.setUserData(context, key, value, accountName);
    }

    public void putMetaValue(Context context, String key, String value) {
        AccountDatabase.setMeta(context, key, value);
    }

    public void recordHistory(Context context, String name) {
        // A null context or an empty name returns silently, so nothing is recorded.
        if (context == null)
            return;
        if (TextUtils.isEmpty(name))
            return;
        AccountDatabase.recordHistory(context, name);
    }

    public String getSecureValue(Context context, String namespace, String key, Account account) {
        try{
            if("LenovoUser".equals(namespace)){
                // Values for keys containing "st" are split on '#' and only the first part is
                // returned. If that lookup yields null, the same read is repeated below and its
                // null returned.
                int i = key.indexOf("st");
                if(i >= 0) {
                    String str = AccountUtil.getAccountData(context, namespace + "#" + key, account);
                    if(str != null){
                        return str.split("#")[0];
                    }
                }
                String str = AccountUtil.getAccountData(context, namespace + "#" + key, account);
                return str;
            }
            // Other namespaces read the preferences copy keyed by namespace, key and, when
            // present, account name.
            return SharedPrefsCache.loadUserData(context,namespace, key, account);

        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean setSecureValue(Context context, String namespace, String key, String value, Account account) {
        try{
            if("LenovoUser".equals(namespace)) {
                // The account data write happens first for every key in this namespace. The
                // preference writes below only add a side record, and keys that neither contain
                // "st" nor equal "Userid" return true without one.
                AccountUtil.setAccountData(context, namespace + "#" + key, value, account);
                int i = key.indexOf("st");
                if(i >= 0) {
                    return SharedPrefsCache.cacheStName(context, namespace, key, value, account);
                } else if("Userid".equals(key)) {
                    return SharedPrefsCache.saveUserId(context, namespace, key, value, account);
                } else {
                    return true;
                }
            }
            return SharedPrefsCache.saveUserData(context, namespace, key, value, account);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
