/*
 * Thin wrappers over android.util.Log, so the app's debug and info messages go through one place.
 */
package org.bramerel.card_maker.utils;

import android.util.Log;

/**
 * The app's log calls, written to the Android log under the caller's tag.
 */
public class LogUtils {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
