/*
 * Sets up the Robolectric device and package manager so the channel SDK reaches the local server.
 * start fills in the ANDROID_ID, the app's signature and its app-id meta-data, but only where each
 * is missing. It then starts the server and calls pointAt. pointAt copies the app's signature onto
 * the override package, so it must run after the signature is set.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import standin.StandInServer;

/**
 * Points the channel SDK at the stand-in server under Robolectric, through the setting the code
 * already has: ServerAddresses.readLdsConfig reads the address server's URL from files/lds.cfg in
 * the data directory of the package com.lenovo.ChangeServerAddress, when it is signed like the app.
 */
public final class StandInSetup {

    /**
     * The package whose files/lds.cfg holds the address-server URL.
     */
    public static final String OVERRIDE_PACKAGE = "com.lenovo.ChangeServerAddress";
    /**
     * Written into the app's meta-data only when that meta-data is missing.
     */
    public static final String APP_ID = "10001.app.example";

    private StandInSetup() {
    }

    /**
     * Starts the stand-in server and points every channel server at it; stop it when done. Also gives
     * the Robolectric device the ANDROID_ID every real device has (the sign-in calls send it), and the app
     * a signature and the game's app id in its manifest meta-data.
     */
    public static StandInServer start(Context context) throws IOException {
        // Writes an id only when none is set, so a value set earlier in the test is kept.
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3b9d7f2468");
        }
        // The mutable PackageInfo of the running app; changes made to it are what the package
        // manager returns afterwards.
        PackageInfo self = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        if (self != null && self.signatures == null) {
            // and the signing certificate every installed app has (the ticket requests send its hash)
            self.signatures = new Signature[] { new Signature("5a1e0c3b") };
        }
        if (self != null && self.applicationInfo.metaData == null) {
            // and the app id a game's manifest gives, the fallback when the game passes none to doInit
            self.applicationInfo.metaData = new Bundle();
            self.applicationInfo.metaData.putString("lenovo.open.appid", APP_ID);
        }
        StandInServer server = new StandInServer().start();
        pointAt(context, server.baseUrl());
        return server;
    }

    /**
     * Installs the override package, signed like the app, and writes the address server's URL into
     * its lds.cfg.
     */
    public static void pointAt(Context context, String addressServerUrl) throws IOException {
        // Two levels up from the files directory is the directory that holds every package's data
        // directory, so the override package's data directory sits beside the app's own.
        File dataDir = new File(context.getFilesDir().getParentFile().getParentFile(), OVERRIDE_PACKAGE);
        PackageInfo info = new PackageInfo();
        info.packageName = OVERRIDE_PACKAGE;
        // Copying the app's signatures makes the override package pass the check that it is signed
        // like the app.
        info.signatures = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = OVERRIDE_PACKAGE;
        info.applicationInfo.dataDir = dataDir.getPath();
        // Registers the package with the shadow package manager so that lookups by
        // OVERRIDE_PACKAGE find its data directory.
        shadowOf(context.getPackageManager()).installPackage(info);
        File config = new File(dataDir, "files/lds.cfg");
        // Creates the files directory; the writer below would fail without it.
        config.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(config)) {
            // The file holds just the URL and a newline, and each call overwrites it.
            writer.write(addressServerUrl + "\n");
        }
    }
}
