/*
 * Stores accounts and per-account data in a local SQLite file through static methods. Each method
 * that takes a Context builds its own DatabaseHelper, opens the database, does its work and closes
 * the cursor, database and helper in a finally block. Accounts are keyed by name plus the fixed
 * ACCOUNT_TYPE, extras and auth tokens point at an account's _id, and a trigger deletes both when
 * the account row is deleted. The meta table holds global key/value pairs, and the history table
 * keeps recently used names stamped with a time. Most write paths (all but recordHistory) run in a
 * transaction and mark it successful only after every step succeeds, so an early return rolls
 * back, while the helpers that take an SQLiteDatabase leave opening and closing it to the caller.
 */
package account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.game.utility.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so no instance state is shared between calls; the database file is the
 * only state these methods share.
 */
public class AccountDatabase {
    /**
     * Projection used by getUserData; reordering it would change which column index holds the
     * value.
     */
    public static final String[] extrasColumns = { "key", "value" };
    /**
     * Every account row this class writes or looks up carries this type, so together with
     * UNIQUE(name,type) a name maps to at most one account here.
     */
    private static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";

    /**
     * This class helps open, create, and upgrade the database file.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Opens lg_accounts.db at schema version 7; SQLiteOpenHelper calls onCreate for a new file
         * and onUpgrade when the stored version is lower, so raising this number needs matching
         * upgrade steps.
         */
        public DatabaseHelper(Context context) {
            // calls the super constructor, requesting the default cursor
            // factory.
            super(context, "lg_accounts.db", null, 7);
        }

        /**
         * Creates database triggers.
         */
        public final void createTriggers(SQLiteDatabase db) {
            // Deletes extras and authtokens when the accounts are deleted
            db.execSQL(" CREATE TRIGGER accountsDelete DELETE ON accounts BEGIN "
                    + "  DELETE FROM authtokens     WHERE accounts_id=OLD._id ;"
                    + "DELETE FROM extras     WHERE accounts_id=OLD._id ; END");
        }

        /**
         * Called when the database is created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // UNIQUE(name,type) allows one row per account name and type, which findAccountId and
            // the subqueries in the getters rely on to resolve a single _id.
            db.execSQL("CREATE TABLE accounts ( "
                    + // Account table
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "name TEXT NOT NULL, " + "type TEXT NOT NULL, "
                    + "password TEXT, " + "UNIQUE(name,type))");
            // Holds at most one token per account and token type, which is why saveAuthToken
            // deletes the old row before inserting.
            db.execSQL("CREATE TABLE authtokens ( " + // authtokens table
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " accounts_id INTEGER NOT NULL, " + "type TEXT NOT NULL, "
                    + " authtoken TEXT, " + " authtokenTtl TEXT, "
                    + " authtokenTime TEXT, " + " UNIQUE (accounts_id,type))");
            // Keyed by account name rather than account id, so the delete trigger does not clear
            // these rows.
            db.execSQL("CREATE TABLE authtokens_sso ( "
                    + // sso table
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + " accounts_name TEXT NOT NULL, " + "type TEXT NOT NULL, "
                    + " authtoken TEXT, " + " authtokenTtl TEXT, "
                    + " authtokenTime TEXT, " + " UNIQUE (accounts_name,type))");
            // UNIQUE(accounts_id,key) keeps one value per key per account, so a second insert for
            // the same key fails and setUserData has to update instead.
            db.execSQL("CREATE TABLE extras ( "
                    + // the extras table
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "accounts_id INTEGER, " + "key TEXT NOT NULL, "
                    + "value TEXT, " + "UNIQUE(accounts_id,key))");
            // Global key/value store written by setMeta and read by getCommonData, not tied to any
            // account.
            db.execSQL("CREATE TABLE meta ( " + // the meta table
                    "key TEXT PRIMARY KEY NOT NULL, " + "value TEXT)");
            // time is the primary key, so two records stamped with the same millisecond cannot
            // both be inserted.
            db.execSQL("CREATE TABLE history ( " + // the history table
                    "time INTEGER PRIMARY KEY, " + "name TEXT)");

            // Runs after the tables are created, since the trigger is defined on the accounts
            // table.
            createTriggers(db);
        }

        /**
         * Upgrade the database from the current version to the new version
         * 
         * @param db
         *            the database to be upgraded
         * @param oldVersion
         *            the version currently in the database
         * @param newVersion
         *            the new version to store in the database
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.e("DBDataStorage", "upgrade from version " + oldVersion
                    + " to version " + newVersion);

            // Versions up to 5 get a fresh history table, discarding stored history; for example,
            // an upgrade from 5 to 7 runs only this step, while one from 6 to 7 runs no step at
            // all.
            if (oldVersion <= 5) {
                db.execSQL("DROP TABLE IF EXISTS history");
                db.execSQL("CREATE TABLE history ( " + // the history table
                        "time INTEGER PRIMARY KEY, " + "name TEXT)");
            }
            // An upgrade from 2 runs both this trigger rebuild and the history step, and the else
            // means version 3 gets the type rewrite plus the history step.
            if (oldVersion == 2) {
                db.execSQL("DROP TRIGGER accountsDelete");
                createTriggers(db);
            } else if (oldVersion == 3) {
                // Rewrites account rows stored under an older type value to the newer one in
                // place, keeping their ids and linked rows.
                db.execSQL("UPDATE accounts SET type = 'com.google' "
                        + "WHERE type == 'com.google.GAIA'");
            }
        }

        /**
         * Does nothing on open; all schema work happens in onCreate and onUpgrade.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
        }
    }

    /**
     * Returns the names of all accounts ordered by _id, with no filter on type, or null when there
     * are none or the query fails.
     */
    public static String[] getAccounts(Context context) {
        String[] accountnames = null;

        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            openHelper = new DatabaseHelper(context);
            database = openHelper.getReadableDatabase();
            cursor = database.query("accounts", new String[] { "name" }, null,
                    null, null, null, "_id");
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
            }
        
            LogUtil.d("DBDataStorage", "getAccounts : count == " + count);
            // Zero rows gives null rather than an empty array, so callers must check for null.
            if (count == 0) {
                return null;
            }
            accountnames = new String[cursor.getCount()];
            int i = 0;
            // The do-while reads a row before advancing, so the cursor must sit on the first row;
            // count greater than zero guarantees that row exists.
            cursor.moveToFirst();
            do {
                String u = cursor.getString(cursor.getColumnIndex("name"));
                accountnames[i] = u;
                i++;
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // An exception after the array was created returns it with the unread slots still
            // null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
        }
        return accountnames;

    }

    /**
     * Returns false for a null name, an existing account, a failed insert or an exception, and
     * true only after the transaction is marked successful.
     */
    public static boolean addAccount(Context context, String username) {
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase database = null;
        LogUtil.d("DBDataStorage", "addAccount : username ==" + username);
        if (username == null) {
            return false;
        }

        try {
            openHelper = new DatabaseHelper(context);
            database = openHelper.getWritableDatabase();
            database.beginTransaction();
            String[] params = { username, ACCOUNT_TYPE };
            // The count runs inside the transaction, so the existence check and the insert below
            // work on the same state.
            long numMatches = DatabaseUtils
                    .longForQuery(
                            database,
                            "select count(*) from "
                                    + "accounts"
                                    + " WHERE name=? AND type=?", params);
            if (numMatches > 0) {
                LogUtil.w("DBDataStorage",
                        "insertAccountIntoDatabase: " + username
                                + ", skipping since the account already exists");
                // Returning here skips setTransactionSuccessful, so endTransaction in the finally
                // block rolls back; nothing has been written yet.
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("name", username);
            values.put("type", ACCOUNT_TYPE);
            long accountId = database.insert(
                    "accounts", "name", values);
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so the
            // id has to be checked.
            if (accountId < 0) {
                LogUtil.w("DBDataStorage",
                        "insertAccountIntoDatabase: " + username
                                + ", skipping the DB insert failed");
                return false;
            }
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                // endTransaction commits only if setTransactionSuccessful ran; every other path
                // rolls the transaction back.
                database.endTransaction();
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
        }
        return false;
    }

    /**
     * Returns the account's _id or -1 when absent; the caller owns the database and only the
     * cursor is closed here.
     */
    public static long findAccountId(SQLiteDatabase database, String username) {
        Cursor cursor = database.query("accounts",
                new String[] { "_id" }, "name=? AND type=?", new String[] {
                        username, ACCOUNT_TYPE }, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the extras row id for this account and key, or -1; accountId goes into the clause as
     * a number while key is bound as an argument.
     */
    public static long findExtraId(SQLiteDatabase database, long accountId,
            String key) {
        Cursor cursor = database.query("extras",
                new String[] { "_id" }, "accounts_id=" + accountId
                        + " AND key=?", new String[] { key }, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example because the account already
     * has this key.
     */
    public static long insertExtra(SQLiteDatabase db, long accountId,
            String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("accounts_id", accountId);
        values.put("value", value);
        long extraId = db.insert("extras", "key",
                values);
        return extraId;
    }

    /**
     * Reads one value in a single query: the subquery maps the name to its _id, and for a missing
     * account it yields NULL, which matches no row, so null is returned.
     */
    public static String getUserData(Context context, String key,
            String username) {
        if (username == null) {
            LogUtil.w("DBDataStorage", "getUserData : accountName is null!");
            return null;
        }
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String result = null;
        try {
            openHelper = new DatabaseHelper(context);
            database = openHelper.getReadableDatabase();

            cursor = database
                    .query("extras",
                            extrasColumns,
                            "key = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)",
                            new String[] { key, username, ACCOUNT_TYPE },
                            null, null, null);

            LogUtil.w("DBDataStorage", "getUserData : cursor=" + cursor);
            if (cursor != null && cursor.moveToNext()) {
                // extrasColumns is key then value, so index 1 is the value.
                result = cursor.getString(1);
                LogUtil.w("DBDataStorage", "getUserData : value=" + result);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
        }
        return result;
    }

    /**
     * Updates the value when the key exists and inserts it otherwise; a missing account or failed
     * insert returns before setTransactionSuccessful, so the transaction rolls back and nothing
     * changes.
     */
    public static void setUserData(Context context, String key, String value,
            String username) {
        if (username == null) {
            LogUtil.w("DBDataStorage", "setUserData : accountName is null!");
            return;
        }
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase database = null;
        try {
            openHelper = new DatabaseHelper(context);
            database = openHelper.getWritableDatabase();
            database.beginTransaction();
            long accountId = findAccountId(database, username);

            if (accountId >= 0) {
                long extrasId = findExtraId(database, accountId, key);
                // account exists id found
                if (extrasId < 0) {
                    long insertedId = insertExtra(database, accountId, key,
                            value);
                    if (insertedId < 0) {
                        return;
                    }
                } else {
                    ContentValues values = new ContentValues();
                    values.put("value", value);
                    // if key found, update value
                    database.update("extras", values,
                            "_id=" + extrasId, null);
                }
            } else {
                return;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
        }

    }

    /**
     * Looks the key up inside the same transaction, then inserts a new meta row or updates the
     * existing row's value.
     */
    public static void setMeta(Context context, String key, String value) {

        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase database = null;
        try {
            openHelper = new DatabaseHelper(context);
            database = openHelper.getWritableDatabase();
            database.beginTransaction();
            String existingKey = findMetaKey(database, key);
            if (existingKey == null) {
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", value);
                database.insert("meta", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("value", value);
                database.update("meta", values, "key = ?",
                        new String[] { key });
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
        }
    }

    /**
     * Returns the key itself when present and null otherwise, so it only tests existence; the
     * caller owns the database.
     */
    public static String findMetaKey(SQLiteDatabase database, String key) {
        Cursor cursor = database.query("meta",
                new String[] { "key" }, "key= ?", new String[] { key }, null,
                null, null);
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the meta value for key, or null when the key is missing, its value is null, or the
     * read fails.
     */
    public static String getCommonData(Context context, String key) {
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String result = null;
        LogUtil.d("DBDataStorage", "HHHH getCommenData key = "
                + key);
        try {
            openHelper = new DatabaseHelper(context);
            LogUtil.d("DBDataStorage", "HHHH openHelper = "
                    + openHelper);
            database = openHelper.getReadableDatabase();

            cursor = database.query("meta",
                    new String[] { "value" }, "key = ?", new String[] { key },
                    null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getString(0);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
        }
        return result;
    }

    /**
     * Walks the history oldest first, trimming rows while more than 10 remain, stops at the user's
     * own row, then re-stamps that row with the current time or inserts a new one.
     */
    public static void recordHistory(Context context, String username) {

        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase database = null;
        try {
            openHelper = new DatabaseHelper(context);
            database = openHelper.getWritableDatabase();
            Cursor cursor = database.query("history",
                    null, null, null, null, null, "time asc");
            boolean found = false;
            if (cursor != null) {
                try {
                    int count = cursor.getCount();
                    while (cursor.moveToNext()) {
                        // Column 1 is name because a null projection returns the columns in table
                        // order, time then name.
                        String name = cursor.getString(1);
                        if (username.equals(name)) {
                            found = true;
                            break;
                        }
                        // Example: with 12 rows and the user in the fifth, the first two scanned
                        // rows are deleted (count 12 to 11 to 10), the next two are kept and the
                        // loop stops at the fifth; without a match trimming stops at 10 rows, so
                        // the insert below leaves 11.
                        if (count > 10) {
                            database.delete("history",
                                    "name=?", new String[] { name });
                            count--;
                        }
                    }
                } catch (Exception e) {
                    // a failure while scanning the history is ignored
                } finally {
                    cursor.close();
                }
            }
            ContentValues values = new ContentValues();
            values.put("name", username);
            values.put("time", System.currentTimeMillis());
            // A name already present is re-stamped instead of getting a second row, which moves it
            // to the newest end of the time order.
            if (found) {
                database.update("history", values,
                        "name=?", new String[] { username });
            } else {
                database.insert("history", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
        }
    }

    /**
     * Returns every stored history name, or an empty list when there are none or the read fails;
     * the query sets no order.
     */
    public static List<String> getHistory(Context context) {
        List<String> history = new ArrayList<String>();
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase database = null;
        try {
            openHelper = new DatabaseHelper(context);
            database = openHelper.getReadableDatabase();
            Cursor cursor = database.query("history",
                    null, null, null, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // Index 1 is the name column, as in recordHistory.
                        history.add(cursor.getString(1));
                    }
                } catch (Exception e) {
                    // a failure while reading the history is ignored
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
        }
        return history;
    }

    /**
     * Sets the authToken for the given username of the specified authTokenType
     * to the specified value.
     * 
     * @return true if Token has been successfully saved otherwise false
     */
    public static boolean saveAuthToken(Context context, String accountName,
            String authTokenType, String authToken, String authTokenTtl,
            String authTokenTime) {
        // A null name returns false before the database is opened.
        if (accountName == null)
            return false;
        SQLiteOpenHelper openHelper = null;
        SQLiteDatabase database = null;
        try {
            openHelper = new DatabaseHelper(context);
            database = openHelper.getWritableDatabase();
            database.beginTransaction();
            // No matching account means nothing is deleted or stored and false is returned.
            long accountId = findAccountId(database, accountName);
            if (accountId < 0) {
                return false;
            }
            long authTokenId = -1;
            String whereCause = "accounts_id=" + accountId
                    + " AND type=?";
            // The old token of this type is removed first because UNIQUE(accounts_id,type) would
            // reject the insert; if the insert still fails, returning false skips
            // setTransactionSuccessful, so the delete is rolled back too.
            database.delete("authtokens", whereCause,
                    new String[] { authTokenType });
            ContentValues values = new ContentValues();
            values.put("accounts_id", accountId);
            values.put("type", authTokenType);
            values.put("authtoken", authToken);
            values.put("authtokenTtl", authTokenTtl);
            values.put("authtokenTime", authTokenTime);
            authTokenId = database.insert(
                    "authtokens", "authtoken", values);
            if (authTokenId < 0)
                return false;
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
        }
        return false;
    }

    /**
     * Returns the named column of the account's token of type authType (for example authtoken,
     * authtokenTtl or authtokenTime), or null when the account, token or value is missing or the
     * query throws.
     */
    public static String getAuthTokenByColumnName(final Context context,
            String userName, String authType, String columnName) {
        LogUtil.d("DBDataStorage",
                "getAuthTokenByColumName : username ==" + userName);

        SQLiteOpenHelper openHelper = null;

        SQLiteDatabase database = null;

        Cursor cursor = null;

        try {
            openHelper = new DatabaseHelper(context);
            database = openHelper.getReadableDatabase();
            // As in getUserData, the subquery resolves the name to its _id under ACCOUNT_TYPE, so
            // a missing account matches no row.
            cursor = database.query("authtokens",
                    new String[] { columnName },
                    "type = ? and accounts_id=(select _id FROM accounts WHERE name=? AND type=?)",
                    new String[] { authType, userName, ACCOUNT_TYPE }, null,
                    null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
        }

        return null;
    }
}
