package com.weltatix.investor.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets, each loaded once.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    /**
     * @return the typeface of the asset, null when it can't be loaded
     */
    public static synchronized Typeface getTypeface(String assetPath, Context context) {
        if (fontCache.containsKey(assetPath)) {
            return fontCache.get(assetPath);
        }
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (Exception e) {
            typeface = null;
        }
        fontCache.put(assetPath, typeface);
        return typeface;
    }
}
