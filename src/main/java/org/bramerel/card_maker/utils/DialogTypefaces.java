/*
 * Gives dialogs the app's font from FontUtils, in a plain and a bold style.
 */
package org.bramerel.card_maker.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the dialogs: the app's font for their texts, in bold for their headers.
 */
public class DialogTypefaces {

    public static Typeface getTextTypeface(Context context) {
        return FontUtils.getDefaultTypeface(context);
    }

    public static Typeface getHeaderTypeface(Context context) {
        // Typeface.create derives the bold style from the one cached font rather than loading
        // another file.
        return Typeface.create(FontUtils.getDefaultTypeface(context), Typeface.BOLD);
    }
}
