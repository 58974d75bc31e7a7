/*
 * Lets the user pick a colour from the editor's current picture and returns it as an activity
 * result. The picture is read from a static field on AppController; without it the activity
 * cancels at once. Touches map view coordinates back to bitmap pixels and update pickedColor and
 * the swatch. Done copies the two routing extras from the incoming intent into the result, so the
 * caller knows where to apply the colour.
 */
package org.bramerel.card_maker.textDecorator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.bramerel.card_maker.main.AppController;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.frames.R;

/**
 * Shows the card's picture (AppController.bitmap, set by the editor's displayBitmap); a touch
 * picks the colour under the finger, shown in the swatch, and Done returns it under
 * pickedColorKey with the incoming pickedWayKey ("txtColor" or "txtShadow") and
 * pickedColorVisiblePosKey, which are what the editor's applyTextColor takes.
 */
public class PickColorFromImageActivity extends AppCompatActivity {

    private ImageView pictureView;
    private View colorView;
    private Bitmap picture;
    private int pickedColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_color_from_image);
        picture = AppController.bitmap;
        if (picture == null) {
            ToastHelper.showToast(this, "No picture to pick a colour from");
            // The caller sees RESULT_CANCELED with no data when no picture exists.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The swatch starts at the colour the caller passed, or white when none was given.
        pickedColor = getIntent().getIntExtra(AppConstants.pickedColorKey, Color.WHITE);
        pictureView = (ImageView) findViewById(R.id.pick_color_image_iv);
        colorView = findViewById(R.id.picked_color_view);
        pictureView.setImageBitmap(picture);
        colorView.setBackgroundColor(pickedColor);
        pictureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pickAt(event.getX(), event.getY());
                // Returning true keeps the gesture, so move events keep arriving and dragging
                // updates the colour continuously.
                return true;
            }
        });
        findViewById(R.id.pick_color_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(AppConstants.pickedWayKey, getIntent().getStringExtra(AppConstants.pickedWayKey));
                // The position falls back to 0 when the caller sent none.
                data.putExtra(AppConstants.pickedColorVisiblePosKey, getIntent().getIntExtra(AppConstants.pickedColorVisiblePosKey, 0));
                data.putExtra(AppConstants.pickedColorKey, pickedColor);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /** The opaque colour of the picture's pixel under the view point (x, y); outside it, nothing. */
    private void pickAt(float x, float y) {
        Drawable drawable = pictureView.getDrawable();
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one with zero scale, leaves the colour
        // unchanged.
        if (drawable == null || !pictureView.getImageMatrix().invert(inverse)) {
            return;
        }
        // Padding is removed first because the image matrix maps from the content area, not from
        // the view's edge.
        float[] point = {x - pictureView.getPaddingLeft(), y - pictureView.getPaddingTop()};
        inverse.mapPoints(point);
        // The inverse matrix gives drawable coordinates; scaling by bitmap size over intrinsic
        // size turns them into pixel coordinates, since the two sizes can differ with screen
        // density. With intrinsic width 200 and bitmap width 400, a drawable x of 50 gives px 100.
        int px = (int) (point[0] * picture.getWidth() / drawable.getIntrinsicWidth());
        int py = (int) (point[1] * picture.getHeight() / drawable.getIntrinsicHeight());
        // Points outside the picture, such as margins beside a scaled image, map outside the
        // bitmap and are ignored.
        if (px < 0 || py < 0 || px >= picture.getWidth() || py >= picture.getHeight()) {
            return;
        }
        // Setting the top byte forces full opacity, so a transparent pixel yields its colour at
        // full alpha.
        pickedColor = picture.getPixel(px, py) | 0xFF000000;
        colorView.setBackgroundColor(pickedColor);
    }
}
