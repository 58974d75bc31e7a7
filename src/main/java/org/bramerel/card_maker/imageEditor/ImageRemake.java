/*
 * Keeps two bitmaps: originalBitmap stays as decoded, and every tool replaces editedBitmap with a
 * new bitmap. Tools therefore stack in the order they are tapped, and RESET simply points back at
 * the original. applyTool reads the current editedBitmap, builds its result and refreshes the
 * image view once at the end. Finishing always sets a result: RESULT_CANCELED after a failed
 * decode or Cancel, and RESULT_OK with a file Uri after a successful save.
 */
package org.bramerel.card_maker.imageEditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.bramerel.card_maker.utils.BitmapUtils;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

import java.io.File;

/**
 * The image editor: opens the picture at the intent's data Uri, sampled towards "picresolution"
 * pixels, and shows one button per title in "tool_title": CROP (centred square), ORIENTATION
 * (turn 90 degrees clockwise), EFFECTS (greyscale), BORDER (a white frame) and RESET (the picture
 * as it came). Done writes the result as a PNG in the app's cache and returns its file Uri as the
 * result's data.
 */
public class ImageRemake extends AppCompatActivity {

    private ImageView imageView;
    /**
     * applyTool only assigns new bitmaps to editedBitmap and never draws into this one, so RESET
     * can return to it.
     */
    private Bitmap originalBitmap;
    private Bitmap editedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_remake);
        imageView = (ImageView) findViewById(R.id.image_remake_iv);
        // A missing extra reads 0; it and any negative value fall back to the screen width in
        // pixels.
        int maxSize = getIntent().getIntExtra("picresolution", 0);
        if (maxSize <= 0) {
            maxSize = getResources().getDisplayMetrics().widthPixels;
        }
        try {
            // Any exception from decoding becomes a null bitmap, so both kinds of failure take the
            // same exit below.
            originalBitmap = ViewUtils.decodeUri(getIntent().getData(), this, maxSize);
        } catch (Exception e) {
            originalBitmap = null;
        }
        if (originalBitmap == null) {
            ToastHelper.showToast(this, "Could not open the picture");
            setResult(RESULT_CANCELED);
            finish();
            // finish() does not stop onCreate, so without this return the code below would use the
            // null bitmap.
            return;
        }
        // The same object as originalBitmap, not a copy; the tools replace the reference instead
        // of drawing into it.
        editedBitmap = originalBitmap;
        imageView.setImageBitmap(editedBitmap);

        LinearLayout tools = (LinearLayout) findViewById(R.id.image_remake_tools_ll);
        String[] titles = getIntent().getStringArrayExtra("tool_title");
        if (titles != null) {
            // Each listener keeps its own final title; a title that matches no tool gives a button
            // that only redraws the current picture.
            for (final String title : titles) {
                Button button = new Button(this);
                button.setText(title);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyTool(title);
                    }
                });
                tools.addView(button);
            }
        }
        findViewById(R.id.image_remake_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnImage();
            }
        });
        findViewById(R.id.image_remake_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void applyTool(String title) {
        if (title.equals("CROP")) {
            // Keeps the centred square: an 800x600 picture gives size 600 and offsets (800-600)/2
            // = 100 and 0. An odd difference rounds down, so the square sits half a pixel left of
            // or above the centre.
            int size = Math.min(editedBitmap.getWidth(), editedBitmap.getHeight());
            editedBitmap = Bitmap.createBitmap(editedBitmap, (editedBitmap.getWidth() - size) / 2,
                    (editedBitmap.getHeight() - size) / 2, size, size);
        } else if (title.equals("ORIENTATION")) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // A 90 degree turn swaps width and height, so an 800x600 picture becomes 600x800;
            // filter true smooths the resampled pixels.
            editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight(), matrix, true);
        } else if (title.equals("EFFECTS")) {
            Bitmap grey = Bitmap.createBitmap(editedBitmap.getWidth(), editedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 maps every colour to grey; the picture is drawn through this filter
            // onto a fresh ARGB_8888 bitmap of the same size.
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(grey).drawBitmap(editedBitmap, 0, 0, paint);
            editedBitmap = grey;
        } else if (title.equals("BORDER")) {
            // The border is a twentieth of the shorter side, and at least 4 px. A 600x400 picture
            // gets 400/20 = 20 px, becomes 640x440 and is drawn at (20,20); a 60x60 one gets
            // max(4, 3) = 4 px.
            int border = Math.max(4, Math.min(editedBitmap.getWidth(), editedBitmap.getHeight()) / 20);
            Bitmap framed = Bitmap.createBitmap(editedBitmap.getWidth() + 2 * border, editedBitmap.getHeight() + 2 * border, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(framed);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(editedBitmap, border, border, null);
            editedBitmap = framed;
        } else if (title.equals("RESET")) {
            editedBitmap = originalBitmap;
        }
        imageView.setImageBitmap(editedBitmap);
    }

    private void returnImage() {
        // The file name is the same every time, so each Done overwrites the previous result.
        File file = new File(getCacheDir(), "image_remake.png");
        if (!BitmapUtils.saveBitmapToPath(this, editedBitmap, file.getPath())) {
            ToastHelper.showToast(this, "Could not save the picture");
            // After a failed save the screen stays open with its edits, so Done can be tried
            // again.
            return;
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }
}
