/*
 * Stores each ad list as one Java-serialized object in a file under the app's private files
 * directory, with one file for each kind. The get methods read it back and the save methods
 * replace it. Failures on either side are logged and never thrown, so callers only ever see a list
 * or null.
 */
package com.lenovo.game.advertise;

import android.content.Context;

import com.lenovo.game.utility.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The ads last fetched from the ad server, kept in the app's files so that the popups can show them
 * later (the quit popup too, after a restart). Null while none were fetched.
 */
public class LocalAdvertiseData {

    public static final String TAG = "LocalAdvertiseData";
    public static final String AD_FILE = "le_game_sdk_ad_data";
    public static final String RICHTEXT_FILE = "le_game_sdk_ad_data_richtext";

    /**
     * The image and quit popup ads.
     */
    public static AdvertiseList getAdData(Context context) {
        return read(context, AD_FILE);
    }

    /**
     * The rich-text ads shown after login.
     */
    public static AdvertiseList getAdData_richtext(Context context) {
        return read(context, RICHTEXT_FILE);
    }

    public static void saveAdData(Context context, AdvertiseList list) {
        write(context, AD_FILE, list);
    }

    public static void saveAdData_richtext(Context context, AdvertiseList list) {
        write(context, RICHTEXT_FILE, list);
    }

    public static AdvertiseList read(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        // No file yet means nothing was ever saved, so this returns null without logging.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // A file that fails to read, or holds another type, also gives null.
            return (AdvertiseList) in.readObject();
        } catch (Exception e) {
            LogUtil.d(TAG, "read " + name + " failed: " + e);
            return null;
        }
    }

    public static void write(Context context, String name, AdvertiseList list) {
        // FileOutputStream truncates the file first, so each save replaces the previous list
        // completely.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(list);
        } catch (Exception e) {
            // The caller is not told of the failure.
            LogUtil.d(TAG, "write " + name + " failed: " + e);
        }
    }
}
