/*
 * Shows a short toast; call it from a thread with a Looper, usually the main thread.
 */
package org.bramerel.card_maker.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Shows a short toast with the message.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
