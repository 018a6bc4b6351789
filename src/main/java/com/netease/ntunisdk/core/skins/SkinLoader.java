/*
 * Builds the active Skin from a package archive at construction. It parses the archive, opens its
 * resources, rebuilds them with the requested locale, and adds a theme and an optional typeface.
 * It then prepares SkinManager and records its origin skin, so both are ready when the constructor
 * returns.
 */
package com.netease.ntunisdk.core.skins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Loads a skin package (an APK file at skinPath) on the calling thread. Throws when the file is
 * not a readable package.
 */
final class SkinLoader {
    final Skin activeSkin;
    final Skin originSkin;

    SkinLoader(Context context, String skinPath, String fontPath, String country, String language)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = packageManager.getPackageArchiveInfo(skinPath, 0);
        if (info == null) {
            throw new PackageManager.NameNotFoundException(skinPath);
        }
        // Archive info has no install path, so both source dirs are pointed at the file; otherwise
        // getResourcesForApplication cannot open the package's resources.
        info.applicationInfo.sourceDir = skinPath;
        info.applicationInfo.publicSourceDir = skinPath;
        Resources packageResources = packageManager.getResourcesForApplication(info.applicationInfo);

        Skin skin = new Skin();
        skin.mAssetManager = packageResources.getAssets();
        skin.mRes = SkinResources.createResources(context.getResources(), skin.mAssetManager, country, language);
        skin.mTheme = skin.mRes.newTheme();
        skin.mTypeface = SkinResources.createTypeface(fontPath, context.getAssets());
        skin.mPackageName = info.packageName;
        skin.path = skinPath;
        activeSkin = skin;

        SkinManager.getInstance().prepare(context);
        originSkin = SkinManager.getInstance().getOrigin();
    }
}
