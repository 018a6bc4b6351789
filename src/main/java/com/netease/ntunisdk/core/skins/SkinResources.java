/*
 * Static factories for a skin: localised Resources over the skin's assets, and a Typeface loaded
 * from disk or from the host's assets.
 */
package com.netease.ntunisdk.core.skins;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

final class SkinResources {

    private SkinResources() {
    }

    /**
     * Resources over the skin's assets, with the host's display metrics and configuration set to the
     * given country and language.
     */
    static Resources createResources(Resources hostResources, AssetManager assets, String country, String language) {
        // Copying the host configuration keeps its screen and density settings, and only the
        // locale is replaced; for example, language zh with country CN gives the zh_CN locale.
        Configuration configuration = new Configuration(hostResources.getConfiguration());
        configuration.setLocale(new Locale(language, country));
        return new Resources(assets, hostResources.getDisplayMetrics(), configuration);
    }

    /**
     * A font file on disk, else a font of that path in the host's assets; null without a path or
     * when the font cannot be read.
     */
    static Typeface createTypeface(String fontPath, AssetManager hostAssets) {
        if (TextUtils.isEmpty(fontPath)) {
            return null;
        }
        try {
            // A path that is not an existing file on disk is tried as an asset path; a failure
            // either way is caught below as a RuntimeException.
            return new File(fontPath).isFile() ? Typeface.createFromFile(fontPath) : Typeface.createFromAsset(hostAssets, fontPath);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
