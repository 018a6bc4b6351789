/*
 * Looks through the account apps in a fixed order for a readable setting file, loads it as Java
 * properties, and can turn two of its flags into a LenovoSetBean.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the setting the account app keeps in files/lenovo_set.cfg of its data directory
 * (properties: is_contect_apk, half_contact_apk, contact_apps); the newer account app first.
 */
public class LenovoSetLoader {

    /**
     * Order matters: the first package that has a setting file wins, even when the other one also
     * has one.
     */
    public static final String[] ACCOUNT_PACKAGES = { "com.lenovo.lsf.user", "com.lenovo.lsf" };

    /**
     * The setting, or null when no account app has one.
     */
    public static LenovoSetBean load(Context context) {
        Properties properties = read(context);
        if (properties == null) {
            return null;
        }
        LenovoSetBean bean = new LenovoSetBean();
        // parseBoolean ignores case and gives false for null, so a missing property means false.
        bean.is_contect_apk = Boolean.parseBoolean(properties.getProperty("is_contect_apk"));
        bean.half_contact_apk = Boolean.parseBoolean(properties.getProperty("half_contact_apk"));
        return bean;
    }

    public static Properties read(Context context) {
        for (String packageName : ACCOUNT_PACKAGES) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                File file = new File(appInfo.dataDir + "/files/lenovo_set.cfg");
                // A package that is installed but has no file falls through to the next package.
                if (file.exists()) {
                    Properties properties = new Properties();
                    InputStream in = new FileInputStream(file);
                    try {
                        properties.load(in);
                    } finally {
                        // Closed in finally, so a failed load never leaves the stream open; that
                        // failure then moves the loop on to the next package.
                        in.close();
                    }
                    return properties;
                }
            } catch (Exception e) {
                // not installed or not readable: try the next one
            }
        }
        return null;
    }
}
