/*
 * Converts bitmaps to and from PNG bytes, works out decode sample sizes and writes PNGs to the
 * media store, public storage or app files. The file-saving methods build a timestamped name and
 * hand it to saveBitmapToPath, which makes the folders and reports success as a boolean that they
 * turn into a path or null. The remaining methods build bitmaps or text for drawing: a drawable
 * rendered at a size, a texture repeated over a bitmap's area, and a string set in a typeface.
 */
package org.bramerel.card_maker.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap encoding, decoding and storage. Images the user sees go to DCIM/FramesMaker, design
 * thumbnails to the app's files.
 */
public class BitmapUtils {

    /** Null in, null out. */
    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect and a round trip through
        // bytesToBitmap keeps every pixel.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Null in, null out. */
    public static Bitmap bytesToBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // decodeByteArray returns null for bytes it cannot decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The largest power of two that keeps both sides of the image in options at least the
     * requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // The options must already hold outWidth and outHeight, as a bounds-only decode leaves
        // them. The loop doubles while one more halving keeps both sides at or above the request.
        // For a 4000x3000 image and a 1000x1000 request it reaches 2 (2000x1500), then stops
        // because 4 would give 750 rows.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Adds the bitmap to the gallery as a PNG and returns its content Uri, or null when it cannot
     * be written.
     */
    public static Uri insertIntoGallery(Context context, Bitmap bitmap) {
        ContentResolver resolver = context.getContentResolver();
        String name = "pic_" + System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // DATE_ADDED is in seconds, hence the division by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = null;
        try {
            // The row is created first to get a Uri to write to; every failure after this deletes
            // it, so no empty entry stays in the gallery.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            OutputStream out = resolver.openOutputStream(uri);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            if (!written) {
                resolver.delete(uri, null, null);
                return null;
            }
            return uri;
        } catch (Exception e) {
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }

    /**
     * Writes the card's source image to DCIM/FramesMaker/thumbs, where a reloaded design looks for
     * it, and returns its path, or null when it cannot be written.
     */
    public static String saveRawBitmap(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FramesMaker/thumbs");
        String path = new File(dir, "raw_" + System.currentTimeMillis() + ".png").getPath();
        // saveBitmapToPath does not read its context, so null is passed.
        return saveBitmapToPath(null, bitmap, path) ? path : null;
    }

    /**
     * Writes a design's thumbnail to the app's files and returns its path (the designs list knows
     * thumbnails by "thumb" in the path), or null when it cannot be written.
     */
    public static String saveThumbnail(Context context, Bitmap bitmap) {
        String path = new File(context.getFilesDir(), "thumb_" + System.currentTimeMillis() + ".png").getPath();
        return saveBitmapToPath(null, bitmap, path) ? path : null;
    }

    /** Writes the bitmap as a PNG at path, making its folders; true when written. */
    public static boolean saveBitmapToPath(Context context, Bitmap bitmap, String path) {
        File file = new File(path);
        // Fails without writing when the bitmap is null or the missing folders cannot be made.
        if (bitmap == null || (!file.getParentFile().exists() && !file.getParentFile().mkdirs())) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return written;
        } catch (IOException e) {
            return false;
        }
    }

    /** The drawable drawn into a new bitmap of the given size. */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable is stretched over the whole bitmap, and its bounds on the passed drawable
        // are changed to this size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A bitmap the size of the given one, covered with the texture drawable repeated at its own
     * size. The blur seek bar is not read.
     */
    public static Bitmap createTiledBitmap(Context context, int drawableResId, Bitmap bitmap, SeekBar seekBar) {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), drawableResId);
        Bitmap tiled = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // REPEAT on both axes tiles the decoded image from the top-left corner until the rectangle
        // below is covered.
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(tiled).drawRect(0, 0, tiled.getWidth(), tiled.getHeight(), paint);
        return tiled;
    }

    /** The string resource set in the typeface, for dialog texts. */
    public static CharSequence getStyledText(Context context, final Typeface typeface, int stringRes) {
        SpannableString text = new SpannableString(context.getString(stringRes));
        // Setting the typeface for both measuring and drawing keeps the measured width equal to
        // the drawn one; the span covers the whole string.
        text.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
