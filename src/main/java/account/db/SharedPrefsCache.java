/*
 * Persists account-related strings in four private SharedPreferences files: one recording composed
 * ticket names, one for user ids, one for namespaced user data and a flat "ldsCache" store. User
 * ids and user data are keyed as namespace#key, with #accountName appended when an account with a
 * non-null name is given. loadUserData therefore finds a value only when called with the same
 * namespace, key and account that saveUserData used. Every method catches all exceptions, prints
 * them and reports failure as false or null instead of throwing.
 */
package account.db;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class SharedPrefsCache
{
  public static boolean cacheStName(Context context, String namespace, String key, String value, Account account)
  {
    try {
        // Runs only for keys containing "st" anywhere and stores the composed name namespace#key
        // as both preference key and value. It returns true whenever no exception occurs, even
        // when the key does not match, and it does not use the commit result.
        if (key.indexOf("st") >= 0) {
            SharedPreferences preferences = context.getSharedPreferences("StNameCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String name = namespace + "#" + key;
            editor.putString(name, name);
            editor.commit();
        }
        return true;
    }catch (Exception e){
        e.printStackTrace();
        return false;
    }


  }

  public static boolean saveUserId(Context context, String namespace, String key, String value, Account account)
  {
    try{
        SharedPreferences preferences = context.getSharedPreferences("userid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // With namespace "ns", key "k" and account name "a" the stored key is "ns#k#a"; without an
        // account, or with a null name, it is "ns#k". commit() writes synchronously and its
        // boolean is the result.
        if ((account != null) && (account.name != null)) {
            editor.putString(namespace + "#" + key + "#" + account.name, value);
        }else {
            editor.putString(namespace + "#" + key, value);
        }
        return editor.commit();
    }catch (Exception e){
        e.printStackTrace();
        return false;
    }
  }

  /**
   * 将用户数据存储在本地
   */
  public static boolean saveUserData(Context context, String namespace, String key, String value, Account account)
  {
    try{
        SharedPreferences preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Same key layout as saveUserId, but in the separate "userdata" file that loadUserData
        // reads, so the two methods never see each other's entries.
        if ((account != null) && (account.name != null)) {
            editor.putString(namespace + "#" + key + "#" + account.name, value);
        }else {
            editor.putString(namespace + "#" + key, value);
        }
        return editor.commit();
    }catch (Exception e){
        e.printStackTrace();
        return false;
    }
  }

  /**
   * 读取本地的用户数据
   */
  public static String loadUserData(Context context, String namespace, String key, Account account)
  {
    String cacheKey = null;
    try{
        SharedPreferences preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
        if ((account != null) && (account.name != null))
            cacheKey = namespace + "#" + key + "#" + account.name;
        else
            cacheKey = namespace + "#" + key;
        // The contains check returns null explicitly for a missing key. getString throws
        // ClassCastException for a non-string entry, and the catch turns that into null as well.
        if (!preferences.contains(cacheKey))
          return null;
        String value = preferences.getString(cacheKey, null);
        return value;

    }catch (Exception e){
    e.printStackTrace();
        return null;
    }
  }

    public static String loadLdsCache(Context context, String key) {
        String value = null;
        try{
            SharedPreferences preferences = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
            // Missing keys and non-string values both end as null, so a caller cannot tell them
            // apart.
            if (!preferences.contains(key))
                return null;
            value = preferences.getString(key, null);
            return value;

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }


  public static boolean saveLdsCache(Context context, String key, String value)
  {
    try{
        SharedPreferences sharedpreferences = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        return editor.commit();

    }catch (Exception e){
        e.printStackTrace();
        return false;
    }
  }

  public static boolean clearLdsCache(Context context)
  {
      try{
          SharedPreferences sharedpreferences = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = sharedpreferences.edit();
          // getAll gives the current entries. Each key is queued for removal on the editor, and
          // one commit writes all removals together.
          Map all = sharedpreferences.getAll();
          if ((all != null) && (!all.isEmpty())) {
              Map.Entry entry;
              for (Iterator iterator = all.entrySet().iterator(); iterator.hasNext(); ) {
                  entry = (Map.Entry) iterator.next();
                  Object entryKey = entry.getKey();
                  editor.remove(entryKey.toString());
              }
              return editor.commit();
          }

          // An empty file returns true without committing anything.
          return true;
      }catch (Exception e){
          e.printStackTrace();
          return false;
      }
  }



}
