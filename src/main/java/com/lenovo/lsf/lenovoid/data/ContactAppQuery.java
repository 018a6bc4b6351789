/*
 * Reads the contact_apps list from the account app's setting through LenovoSetLoader and keeps
 * only the names the package manager finds.
 */
package com.lenovo.lsf.lenovoid.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.lsf.lenovoid.utility.LenovoSetLoader;

import java.util.Properties;

/**
 * The contact apps the account app lists in its setting (contact_apps, comma-separated package
 * names) that are installed here.
 */
public class ContactAppQuery {

    public static String[] query(Context context) {
        Properties properties = LenovoSetLoader.read(context);
        String list = properties != null ? properties.getProperty("contact_apps") : null;
        // No setting, or an empty list, gives an empty array, never null.
        if (TextUtils.isEmpty(list)) {
            return new String[0];
        }
        List<String> installed = new ArrayList<String>();
        for (String packageName : list.split(",")) {
            try {
                // getPackageInfo throws for a package that is not installed, so only found names
                // are kept; "a, b" with only b installed gives [b].
                context.getPackageManager().getPackageInfo(packageName.trim(), 0);
                installed.add(packageName.trim());
            } catch (Exception e) {
                // not installed
            }
        }
        return installed.toArray(new String[0]);
    }
}
