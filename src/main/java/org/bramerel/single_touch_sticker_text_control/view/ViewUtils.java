/*
 * Converts dp to pixels, finds where content starts below the status bar, and scales or decodes
 * bitmaps. Both decode methods read the image twice. A bounds-only pass fills outWidth and
 * outHeight, calculateInSampleSize turns them into a power-of-two sampling factor, and a second
 * pass decodes the pixels at that factor. decodeUri gets a new stream from openStream for each
 * pass, because the first pass uses up its stream.
 */
package org.bramerel.single_touch_sticker_text_control.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sizes and bitmap decoding for the editor's item views and canvas.
 */
public class ViewUtils {

    /**
     * applyDimension multiplies dp by the display density, and rounding instead of truncating
     * means 1 dp at density 1.5 gives 2 px, not 1.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The height of the status bar plus the given offset in pixels: where the top of the content
     * area sits on screen.
     */
    public static float getTopOffset(Context context, int offset) {
        int statusBarHeight = 0;
        // Looks up the platform's status_bar_height dimen by name. getIdentifier returns 0 when it
        // is absent, and then only the offset is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight + offset;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales the bitmap, up or down and keeping its aspect ratio, to the largest size that fits
     * inside maxWidth x maxHeight.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller factor decides, so both sides fit. For example, 400x200 into 100x100 gives
        // min(0.25, 0.5) = 0.25 and a 100x50 result. A factor above 1 enlarges the bitmap.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Each side is kept at 1 pixel or more, because a very thin bitmap could otherwise round
        // to 0, which createScaledBitmap does not accept.
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The largest power of two that keeps both sides of the decoded image at least reqSize.
     */
    public static int calculateInSampleSize(int outWidth, int outHeight, int reqSize) {
        int inSampleSize = 1;
        // Doubles only while the next factor still leaves both sides at or above reqSize. For
        // 4000x3000 with reqSize 1000, factor 2 is taken (2000x1500), then the loop stops because
        // 3000 / 4 = 750 is below 1000. An image already smaller than reqSize keeps factor 1.
        while (outWidth / (inSampleSize * 2) >= reqSize && outHeight / (inSampleSize * 2) >= reqSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Context context, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, no pixels are allocated and decodeResource returns null,
        // but outWidth and outHeight are filled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        // The smaller requested side is the target, so the decoded image is at least that size on
        // both sides; it is not made to fit inside reqWidth x reqHeight.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, Math.min(reqWidth, reqHeight));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Decodes a content or file Uri, or a plain file path parsed as a Uri, sampled down towards
     * maxSize.
     */
    public static Bitmap decodeUri(Uri uri, Context context, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = openStream(uri, context);
        // Reads only the header into options; the returned value is ignored.
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxSize);
        // Switches to a full decode. The source is reopened below because the bounds pass used up
        // the first stream. Each decoded side is then about 1/inSampleSize of the original.
        options.inJustDecodeBounds = false;
        in = openStream(uri, context);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    private static InputStream openStream(Uri uri, Context context) throws FileNotFoundException {
        // A Uri without a scheme, such as a bare path run through Uri.parse, and a file: Uri are
        // both read directly from their path. Any other scheme, such as content:, goes through the
        // ContentResolver.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
