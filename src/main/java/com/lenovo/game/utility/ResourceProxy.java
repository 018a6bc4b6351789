/*
 * Each getter asks the host's Resources for an identifier by type and name in the host's own
 * package; string turns a string id into its text.
 */
package com.lenovo.game.utility;

import android.content.Context;

/**
 * Finds resources by name in the host package, so the SDK's code does not depend on one R class.
 * A missing resource gives 0.
 */
public class ResourceProxy {

    public static int getResource(Context context, String type, String name) {
        // Names must match the host package's resources exactly; anything else gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getString(Context context, String name) {
        return getResource(context, "string", name);
    }

    public static int getLayout(Context context, String name) {
        return getResource(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return getResource(context, "id", name);
    }

    public static int getDrawable(Context context, String name) {
        return getResource(context, "drawable", name);
    }

    /**
     * The text of the named string resource.
     */
    public static String string(Context context, String name) {
        // A missing string gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(getString(context, name));
    }
}
