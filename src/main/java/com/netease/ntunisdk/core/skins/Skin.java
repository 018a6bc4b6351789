/*
 * Mutable bundle of resources, assets, theme, typeface and package name for one skin; reset drops
 * the loaded objects but keeps mPackageName and path.
 */
package com.netease.ntunisdk.core.skins;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * The resources of one skin: a loaded skin package, or the host app itself (path "").
 */
public class Skin {
    public Resources mRes;
    public AssetManager mAssetManager;
    public Resources.Theme mTheme;
    public Typeface mTypeface;
    public String mPackageName;
    public String path;

    public void reset() {
        mRes = null;
        mAssetManager = null;
        mTheme = null;
        mTypeface = null;
    }
}
