/*
 * Loads the font from assets once, on the first call, and hands the same Typeface to every later
 * caller, whatever context they pass.
 */
package org.bramerel.card_maker.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's own font, default.ttf in assets.
 */
public class FontUtils {

    private static Typeface defaultTypeface;

    public static Typeface getDefaultTypeface(Context context) {
        if (defaultTypeface == null) {
            defaultTypeface = Typeface.createFromAsset(context.getAssets(), "default.ttf");
        }
        return defaultTypeface;
    }
}
