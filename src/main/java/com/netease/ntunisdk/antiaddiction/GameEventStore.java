/*
 * Persists a list of GameEvent objects as one JSON array in private SharedPreferences under a
 * single key, and also carries two public response fields that the static methods never use.
 * saveGameEvents puts each event's toJson into the array and overwrites the whole stored value;
 * loadGameEvents reads each entry as a string and rebuilds it with GameEvent.fromJson. Nothing is
 * stored or read until setContext has supplied a context. A stored value that fails to parse is
 * wiped, so later loads start from an empty list.
 */
package com.netease.ntunisdk.antiaddiction;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Response of a game event; also holds the store that saves game events.
 */
public class GameEventStore {

    /**
     * The application context is kept when there is one, so no activity is held in this static
     * field.
     */
    private static Context appContext;
    public int eventCode;
    public int eventStatus;

    /**
     * Before setContext, getPrefs returns null, and the resulting NullPointerException yields the
     * default value.
     */
    private static String getStringPref(String key, String defaultVal) {
        String result = defaultVal;
        try {
            result = getPrefs().getString(key, defaultVal);
        } catch (NullPointerException e) {
            result = defaultVal;
        }
        return result;
    }


    /**
     * load saved game events
     */
    public static ArrayList<GameEvent> loadGameEvents() {
        // No context or no saved value gives an empty list.
        String loadStr = getStringPref("game_events_key", "");
        if (TextUtils.isEmpty(loadStr)) {
            return new ArrayList<>();
        }
        try {
            // Text that is not a JSON array throws JSONException here and goes to the first catch
            // block.
            JSONArray original = new JSONArray(loadStr);
            ArrayList<GameEvent> result = new ArrayList<>(original.length());
            for (int index = 0; index < original.length(); index++) {
                // Empty entries are skipped, so the result can be shorter than the stored array.
                if (!TextUtils.isEmpty(original.getString(index))) {
                    // A JSONException or NullPointerException anywhere in this loop discards every
                    // event read so far, not only the bad entry.
                    result.add(GameEvent.fromJson(original.getString(index)));
                }
            }
            return result;
        } catch (JSONException e) {
            AasLogger.logException(e);
            // Clearing the key stops the same bad value from failing again on every later load.
            putStringPref("game_events_key", "");
            return new ArrayList<>();
        } catch (NullPointerException e) {
            AasLogger.logException(e);
            putStringPref("game_events_key", "");
            return new ArrayList<>();
        }
    }


    /**
     * set application context
     *
     * @param context the related context
     */
    public static void setContext(Context context) {
        // A null context is ignored and the earlier context is kept.
        if (context != null) {
            appContext = context.getApplicationContext();
            // Falls back to the given context when it has no application context.
            if (appContext == null) appContext = context;
        }
    }


    /**
     * Save game events; an empty or null list clears the store.
     *
     * @param events Events list.
     */
    public static void saveGameEvents(ArrayList<GameEvent> events) {
        String result = "";
        // An empty string is stored, which loadGameEvents reads back as an empty list.
        if (events == null || events.size() == 0) {
            result = "";
        } else {
            JSONArray converts = new JSONArray();
            for (int i = 0; i < events.size(); i++) {
                // Null entries are not written, so the saved array can be shorter than the list.
                if (events.get(i) != null) {
                    converts.put(events.get(i).toJson());
                }
            }
            // For example, a list holding only nulls is saved as "[]", which load parses back to
            // an empty list.
            result = converts.toString();
        }
        putStringPref("game_events_key", result);
    }

    private static SharedPreferences getPrefs() {
        if (appContext == null) return null;
        // The preferences are looked up by name on every call, so a later setContext takes effect
        // at once.
        return appContext.getSharedPreferences("com.noah.game.anti_addiction_store", Context.MODE_PRIVATE);
    }

    private static void putStringPref(String key, String value) {
        try {
            // apply writes asynchronously. Without a context the write is dropped and only logged.
            getPrefs().edit().putString(key, value).apply();
        } catch (NullPointerException e) {
            AasLogger.logException(e);
        }
    }
}
