/*
 * Decodes an image from a shared Uri, leaving the downsampling to ViewUtils.decodeUri.
 */
package org.bramerel.card_maker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;

import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

import java.io.IOException;

/**
 * Loads an image that another app hands to the editor.
 */
public class ReceivedImageLoader {

    /**
     * The image at the Uri, sampled down towards the screen's longer side, or null when it cannot
     * be read.
     */
    public static Bitmap loadUri(Uri uri, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        try {
            // Passing the longer screen side makes the limit hold in either orientation.
            return ViewUtils.decodeUri(uri, context, Math.max(metrics.widthPixels, metrics.heightPixels));
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
