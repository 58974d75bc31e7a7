package org.bramerel.card_maker.main;

import android.graphics.Shader;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import java.io.IOException;
import org.bramerel.card_maker.textDecorator.TextDecoratorListener;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.view.ColorSeekBar;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

/**
 * This is the card editing screen. It receives seek bar, click, colour and sticker/text callbacks,
 * and applies edits to the stickers and texts on the canvas. Most edits reach only the children
 * whose border is currently showing.
 */
public class MainCanvasActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextDecoratorListener, AutofitTextRel.AutofitTextListener, ColorSeekBar.ColorPickListener, ResizableStickerView.ResizableStickerListener {

    public static RelativeLayout canvasLayout;
    static RelativeLayout overlayLayout;
    public static LinearLayout mainToolbar;
    // sticker and text stuff
    private RelativeLayout stickerContainer;
    private RelativeLayout secondaryCanvasLayout;
    // seek bars
    SeekBar sizeSeekBar;
    SeekBar textRotateVerticalSeekBar;
    SeekBar spacingSeekBar;
    SeekBar textRotateHorizontalSeekBar;
    SeekBar shadowSeekBar;
    SeekBar textCurveBendSeekBar;
    SeekBar curveSeekBar;
    // text font
    String[] fontNames;
    String fontName;
    private String currentFilter;
    // text color stuff
    int lastTextColor;
    private int textColor;
    private int shadowColor;
    private String textGravity;
    private int brightness;
    // animation
    static Animation slideInAnimation;
    static Animation slideOutAnimation;
    static Animation fadeInAnimation;
    static Animation fadeOutAnimation;
    Animation fadeAnimation;
    // scroll view
    private ScrollView canvasScrollView;
    /**
     * These hold the signed shadow offsets derived from the X and Y shadow bars, not the raw
     * progress.
     */
    private int selectedWidthIndex;
    private int selectedHeightIndex;
    int shadowState;
    int stickerColor;
    /**
     * This is the Y that adjustScrollViewPosition restores the scroll view to, less the top
     * offset.
     */
    float lastScrollTopY;

    /**
     * Each bar edits only items whose border is showing. Sticker bars walk both stickerContainer
     * and secondaryCanvasLayout, while text bars walk only stickerContainer. With nothing showing
     * a border, most cases change nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            // Progress 0 is ignored here, so dragging to the minimum leaves the scale as it was.
            // Alpha and hue below have no such guard and do apply 0.
            case R.id.sticker_compress_seekbar:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty())
                                cimageView.setScaleViewProg(progress);
                        }
                    }
                    // Stickers can also live in the secondary canvas, so every sticker edit is
                    // repeated for its children.
                    for (int i = 0; i < secondaryCanvasLayout.getChildCount(); i++) {
                        View child = secondaryCanvasLayout.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty())
                                cimageView.setScaleViewProg(progress);
                        }
                    }
                }
                break;
            case R.id.sticker_alpha_seekbar:
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View child = stickerContainer.getChildAt(i); // Get the child at the position.
                    if (child instanceof ResizableStickerView) {
                        ResizableStickerView cimageView = (ResizableStickerView) child;
                        if(cimageView.getBorderVisbilty())
                            cimageView.setAlphaProg(progress);
                    }
                }
                for (int i = 0; i < secondaryCanvasLayout.getChildCount(); i++) {
                    View child = secondaryCanvasLayout.getChildAt(i); // Get the child at the position.
                    if (child instanceof ResizableStickerView) {
                        ResizableStickerView cimageView = (ResizableStickerView) child;
                        if(cimageView.getBorderVisbilty())
                            cimageView.setAlphaProg(progress);
                    }
                }
                break;
            case R.id.sticker_hue_seekbar:
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View child = stickerContainer.getChildAt(i); // Get the child at the position.
                    if (child instanceof ResizableStickerView) {
                        ResizableStickerView cimageView = (ResizableStickerView) child;
                        if(cimageView.getBorderVisbilty())
                            cimageView.setHueProg(progress);
                    }
                }
                for (int i = 0; i < secondaryCanvasLayout.getChildCount(); i++) {
                    View child = secondaryCanvasLayout.getChildAt(i); // Get the child at the position.
                    if (child instanceof ResizableStickerView) {
                        ResizableStickerView cimageView = (ResizableStickerView) child;
                        if(cimageView.getBorderVisbilty())
                            cimageView.setHueProg(progress);
                    }
                }
                break;
            // Zero is skipped here, as in every rotation case. A rotation can therefore never be
            // applied from the bar's minimum.
            case R.id.sticker_rotate_seekbar:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty()) {
                                // Progress 175..185 snaps the bar to 180 and applies a zero third
                                // angle, giving a dead zone around the centre. Outside it the
                                // angle is 180 - progress, so 100 gives 80.
                                if (progress >= 175 && progress <= 185) {
                                    // The snap writes to shadowSeekBar because the third angle and
                                    // the stored third progress are both read from that bar.
                                    shadowSeekBar.setProgress(180);
                                    // The first two angles are 45 minus the other two bars'
                                    // progress, so every rotation call carries all three current
                                    // values, not just the one that moved.
                                    cimageView.applyRotation(45 - sizeSeekBar.getProgress(), 45 - spacingSeekBar.getProgress(), 0, sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - sizeSeekBar.getProgress(), 45 - spacingSeekBar.getProgress(), 180 - progress, sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                }
                            }
                        }
                    }
                    for (int i = 0; i < secondaryCanvasLayout.getChildCount(); i++) {
                        View child = secondaryCanvasLayout.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty()) {
                                if (progress >= 175 && progress <= 185) {
                                    shadowSeekBar.setProgress(180);
                                    cimageView.applyRotation(45 - sizeSeekBar.getProgress(), 45 - spacingSeekBar.getProgress(), 0, sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - sizeSeekBar.getProgress(), 45 - spacingSeekBar.getProgress(), 180 - progress, sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.sticker_rotate_seekbar_horizontal:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty()) {
                                // Progress 42..48 snaps to 45 and applies a zero second angle.
                                // Otherwise the angle is 45 - progress, so 30 gives 15 and 60
                                // gives -15.
                                if (progress >= 42 && progress <= 48) {
                                    spacingSeekBar.setProgress(45);
                                    cimageView.applyRotation(45 - sizeSeekBar.getProgress(), 0, 180 - shadowSeekBar.getProgress(), sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - sizeSeekBar.getProgress(), 45 - progress, 180 - shadowSeekBar.getProgress(), sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                }
                            }
                        }
                    }
                    for (int i = 0; i < secondaryCanvasLayout.getChildCount(); i++) {
                        View child = secondaryCanvasLayout.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty()) {
                                if (progress >= 42 && progress <= 48) {
                                    spacingSeekBar.setProgress(45);
                                    cimageView.applyRotation(45 - sizeSeekBar.getProgress(), 0, 180 - shadowSeekBar.getProgress(), sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - sizeSeekBar.getProgress(), 45 - progress, 180 - shadowSeekBar.getProgress(), sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.sticker_rotate_seekbar_vertical:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty()) {
                                // Progress 42..48 snaps to 45 and applies a zero first angle.
                                // Otherwise the angle is 45 - progress, so 10 gives 35.
                                if (progress >= 42 && progress <= 48) {
                                    sizeSeekBar.setProgress(45);
                                    cimageView.applyRotation(0, 45 - spacingSeekBar.getProgress(), 180 - shadowSeekBar.getProgress(), sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - progress, 45 - spacingSeekBar.getProgress(), 180 - shadowSeekBar.getProgress(), sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                }
                            }
                        }
                    }
                    for (int i = 0; i < secondaryCanvasLayout.getChildCount(); i++) {
                        View child = secondaryCanvasLayout.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty()) {
                                if (progress >= 42 && progress <= 48) {
                                    sizeSeekBar.setProgress(45);
                                    cimageView.applyRotation(0, 45 - spacingSeekBar.getProgress(), 180 - shadowSeekBar.getProgress(), sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - progress, 45 - spacingSeekBar.getProgress(), 180 - shadowSeekBar.getProgress(), sizeSeekBar.getProgress(), spacingSeekBar.getProgress(), shadowSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            // The brightness is stored even when no text is showing a border, so it keeps the last
            // bar value rather than the value of any text.
            case R.id.text_color_alpha_seekbar:
                brightness = progress;
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View child = stickerContainer.getChildAt(i);
                    if (child instanceof AutofitTextRel) {
                        AutofitTextRel cimageView = (AutofitTextRel) child;
                        if (cimageView.getBorderVisibility())
                            cimageView.setTextAlpha(progress);
                    }
                }
                break;
            case R.id.text_curve_bend_seekbar:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof AutofitTextRel) {
                            AutofitTextRel cimageView = (AutofitTextRel) child;
                            if (cimageView.getBorderVisibility()) {
                                // This uses the same 175..185 dead zone as the sticker rotation.
                                // The last argument is always 250 minus the curve bar, so text
                                // rotation and curve stay in step.
                                if (progress >= 175 && progress <= 185) {
                                    textCurveBendSeekBar.setProgress(180);
                                    cimageView.applyTextRotation(45 - textRotateVerticalSeekBar.getProgress(), 45 - textRotateHorizontalSeekBar.getProgress(), 0, textRotateVerticalSeekBar.getProgress(), textRotateHorizontalSeekBar.getProgress(), textCurveBendSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                                } else {
                                    cimageView.applyTextRotation(45 - textRotateVerticalSeekBar.getProgress(), 45 - textRotateHorizontalSeekBar.getProgress(), 180 - progress, textRotateVerticalSeekBar.getProgress(), textRotateHorizontalSeekBar.getProgress(), textCurveBendSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.text_curve_bend_seekbar1:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof AutofitTextRel) {
                            AutofitTextRel cimageView = (AutofitTextRel) child;
                            if (cimageView.getBorderVisibility()) {
                                // Progress 245..255 snaps to 250 and applies no curve. Otherwise
                                // the curve is 250 - progress, so 200 gives 50 and 300 gives -50.
                                if (progress >= 245 && progress <= 255) {
                                    curveSeekBar.setProgress(250);
                                    cimageView.setTextCurveRotateProg(0);
                                } else {
                                    cimageView.setTextCurveRotateProg(250 - progress);
                                }
                            }
                        }
                    }
                }
                break;
            // shadowState changes only when at least one text is showing a border. With none, it
            // keeps its earlier value.
            case R.id.text_intensity_seekbar:
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View child = stickerContainer.getChildAt(i);
                    if (child instanceof AutofitTextRel) {
                        AutofitTextRel cimageView = (AutofitTextRel) child;
                        if (cimageView.getBorderVisibility()) {
                            cimageView.setTextShadowProg(progress);
                            shadowState = progress;
                        }
                    }
                }
                break;
            case R.id.text_rotate_horizontal_seekbar:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof AutofitTextRel) {
                            AutofitTextRel cimageView = (AutofitTextRel) child;
                            if (cimageView.getBorderVisibility()) {
                                if (progress >= 42 && progress <= 48) {
                                    textRotateHorizontalSeekBar.setProgress(45);
                                    cimageView.applyTextRotation(45 - textRotateVerticalSeekBar.getProgress(), 0, 180 - textCurveBendSeekBar.getProgress(), textRotateVerticalSeekBar.getProgress(), textRotateHorizontalSeekBar.getProgress(), textCurveBendSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                                } else {
                                    cimageView.applyTextRotation(45 - textRotateVerticalSeekBar.getProgress(), 45 - progress, 180 - textCurveBendSeekBar.getProgress(), textRotateVerticalSeekBar.getProgress(), textRotateHorizontalSeekBar.getProgress(), textCurveBendSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.text_rotate_vertical_seekbar:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof AutofitTextRel) {
                            AutofitTextRel cimageView = (AutofitTextRel) child;
                            if (cimageView.getBorderVisibility()) {
                                if (progress >= 42 && progress <= 48) {
                                    textRotateVerticalSeekBar.setProgress(45);
                                    cimageView.applyTextRotation(0, 45 - textRotateHorizontalSeekBar.getProgress(), 180 - textCurveBendSeekBar.getProgress(), textRotateVerticalSeekBar.getProgress(), textRotateHorizontalSeekBar.getProgress(), textCurveBendSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                                } else {
                                    cimageView.applyTextRotation(45 - progress, 45 - textRotateHorizontalSeekBar.getProgress(), 180 - textCurveBendSeekBar.getProgress(), textRotateVerticalSeekBar.getProgress(), textRotateHorizontalSeekBar.getProgress(), textCurveBendSeekBar.getProgress(), 250 - curveSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            // The bar's progress is turned into a signed shadow offset before it is applied.
            // Progress 10..20 becomes 0..10 (subtract 10), and 0..9 becomes -11..-2 (subtract 11).
            // So 15 gives 5 and 3 gives -8. The value -1 is never produced, and any progress above
            // 20 passes through unchanged.
            case R.id.x_angle_seekbar_shadow:
                int count = stickerContainer.getChildCount();
                selectedWidthIndex = progress;
                if (selectedWidthIndex == 10)
                    selectedWidthIndex = 0;
                else if (selectedWidthIndex == 11)
                    selectedWidthIndex = 1;
                else if (selectedWidthIndex == 12)
                    selectedWidthIndex = 2;
                else if (selectedWidthIndex == 13)
                    selectedWidthIndex = 3;
                else if (selectedWidthIndex == 14)
                    selectedWidthIndex = 4;
                else if (selectedWidthIndex == 15)
                    selectedWidthIndex = 5;
                else if (selectedWidthIndex == 16)
                    selectedWidthIndex = 6;
                else if (selectedWidthIndex == 17)
                    selectedWidthIndex = 7;
                else if (selectedWidthIndex == 18)
                    selectedWidthIndex = 8;
                else if (selectedWidthIndex == 19)
                    selectedWidthIndex = 9;
                else if (selectedWidthIndex == 20)
                    selectedWidthIndex = 10;
                else if (selectedWidthIndex == 9)
                    selectedWidthIndex = -2;
                else if (selectedWidthIndex == 8)
                    selectedWidthIndex = -3;
                else if (selectedWidthIndex == 7)
                    selectedWidthIndex = -4;
                else if (selectedWidthIndex == 6)
                    selectedWidthIndex = -5;
                else if (selectedWidthIndex == 5)
                    selectedWidthIndex = -6;
                else if (selectedWidthIndex == 4)
                    selectedWidthIndex = -7;
                else if (selectedWidthIndex == 3)
                    selectedWidthIndex = -8;
                else if (selectedWidthIndex == 2)
                    selectedWidthIndex = -9;
                else if (selectedWidthIndex == 1)
                    selectedWidthIndex = -10;
                else if (selectedWidthIndex == 0)
                    selectedWidthIndex = -11;

                // The child count was read before the mapping. Only texts whose border is showing
                // get the new X offset.
                for (int i = 0; i < count; i++) {
                    View child = stickerContainer.getChildAt(i); // Get the child at the position.
                    if (child instanceof AutofitTextRel) {
                        AutofitTextRel cimageView = (AutofitTextRel) child;
                        if (cimageView.getBorderVisibility())
                            cimageView.setTextShadowAngleX(selectedWidthIndex);
                    }
                }
                break;
            // This uses the same mapping as the X shadow bar: 10..20 gives 0..10 and 0..9 gives
            // -11..-2. So 12 gives 2 and 0 gives -11.
            case R.id.y_angle_seekbar_shadow:
                selectedHeightIndex = progress;
                if (selectedHeightIndex == 10)
                    selectedHeightIndex = 0;
                else if (selectedHeightIndex == 11)
                    selectedHeightIndex = 1;
                else if (selectedHeightIndex == 12)
                    selectedHeightIndex = 2;
                else if (selectedHeightIndex == 13)
                    selectedHeightIndex = 3;
                else if (selectedHeightIndex == 14)
                    selectedHeightIndex = 4;
                else if (selectedHeightIndex == 15)
                    selectedHeightIndex = 5;
                else if (selectedHeightIndex == 16)
                    selectedHeightIndex = 6;
                else if (selectedHeightIndex == 17)
                    selectedHeightIndex = 7;
                else if (selectedHeightIndex == 18)
                    selectedHeightIndex = 8;
                else if (selectedHeightIndex == 19)
                    selectedHeightIndex = 9;
                else if (selectedHeightIndex == 20)
                    selectedHeightIndex = 10;
                else if (selectedHeightIndex == 9)
                    selectedHeightIndex = -2;
                else if (selectedHeightIndex == 8)
                    selectedHeightIndex = -3;
                else if (selectedHeightIndex == 7)
                    selectedHeightIndex = -4;
                else if (selectedHeightIndex == 6)
                    selectedHeightIndex = -5;
                else if (selectedHeightIndex == 5)
                    selectedHeightIndex = -6;
                else if (selectedHeightIndex == 4)
                    selectedHeightIndex = -7;
                else if (selectedHeightIndex == 3)
                    selectedHeightIndex = -8;
                else if (selectedHeightIndex == 2)
                    selectedHeightIndex = -9;
                else if (selectedHeightIndex == 1)
                    selectedHeightIndex = -10;
                else if (selectedHeightIndex == 0)
                    selectedHeightIndex = -11;
                int cou = stickerContainer.getChildCount();
                for (int i = 0; i < cou; i++) {
                    View child = stickerContainer.getChildAt(i); // Get the child at the position.
                    if (child instanceof AutofitTextRel) {
                        AutofitTextRel cimageView = (AutofitTextRel) child;
                        if (cimageView.getBorderVisibility())
                            cimageView.setTextShadowAngleY(selectedHeightIndex);
                    }
                }
                break;
        }
    }

    /**
     * The filter is stored first, then the font goes to the bordered texts, and then the font list
     * is reloaded for that category.
     */
    @Override
    public void onNew(String type, String font) {
        currentFilter = type;
        applyTextFont(font);
        loadFontNames(type);
    }// end onNew method...

    // fills the font list from the asset folder of the given category
    private void loadFontNames(String category) {
        // The match ignores case, but the asset folder is always listed under the spelling given
        // here. An unknown category leaves fontNames unchanged, and a null category throws before
        // any match.
        if (category.equalsIgnoreCase("Script")) {
            fontNames = listAssetFonts("Script");

        }
        else if (category.equalsIgnoreCase("Calligraphic")) {
            fontNames = listAssetFonts("Calligraphic");

        }
        else if (category.equalsIgnoreCase("Misc")) {
            fontNames = listAssetFonts("Misc");

        }
        else if (category.equalsIgnoreCase("Decorative")) {
            fontNames = listAssetFonts("Decorative");

        }
        else if (category.equalsIgnoreCase("Modern")) {
            fontNames = listAssetFonts("Modern");

        }
        else if (category.equalsIgnoreCase("Vintage")) {
            fontNames = listAssetFonts("Vintage");

        }
    }

    /**
     * This returns the file names directly inside the given asset folder.
     */
    private String[] listAssetFonts(String filter) {
        String[] animation;
        try {
            // get asset file list
            animation = getAssets().list(filter);
            return animation;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When listing fails, an empty array is returned, so callers get an empty font list rather
        // than null.
        return new String[0];
    }

    /**
     * This keeps the canvas scroll view pinned near its last top position after a layout change.
     * It acts only when the view's on-screen top differs from the top offset.
     */
    private void adjustScrollViewPosition() {
        // compare top y of scroll view with the top offset
        int[] locationParent = new int[2];
        canvasScrollView.getLocationOnScreen(locationParent);
        // The on-screen Y is captured before the layout params change, so both the immediate call
        // and the posted check compare the same snapshot.
        final float scrollY = locationParent[1];
        final float statusBarHeight = ViewUtils.getTopOffset(MainCanvasActivity.this, 0);
        if (scrollY != statusBarHeight)
            canvasScrollView.setY(lastScrollTopY - ViewUtils.getTopOffset(MainCanvasActivity.this, 0));
        // Replacing the layout params and requesting a layout can move the view's top, and setY is
        // relative to that top.
        RelativeLayout.LayoutParams scrollCanvasParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollCanvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        canvasScrollView.setLayoutParams(scrollCanvasParams);
        canvasScrollView.postInvalidate();
        canvasScrollView.requestLayout();
        // The offset is set again after the layout pass has run, because the earlier setY may have
        // been computed against the old top.
        canvasScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollY != statusBarHeight)
                    canvasScrollView.setY(lastScrollTopY - ViewUtils.getTopOffset(MainCanvasActivity.this, 0));
            }
        });
    }

    /**
     * This applies one colour to bordered texts and stickers in stickerContainer. Stickers in
     * secondaryCanvasLayout are not visited. textColor, lastTextColor and stickerColor change only
     * when a matching bordered item exists.
     */
    private void applyTextColor(int color) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel cimageView = (AutofitTextRel) child;
                if (cimageView.getBorderVisibility()) {
                    // The shader is cleared first, because a text shader would otherwise override
                    // the plain colour.
                    cimageView.setTextShader(null);
                    cimageView.setTextColor(color);
                    textColor = color;
                    lastTextColor = color;
                }
            }
            if (child instanceof ResizableStickerView) {
                ResizableStickerView cimageView = (ResizableStickerView) child;
                if(cimageView.getBorderVisbilty()) {
                    cimageView.setColor(color);
                    stickerColor = color;
                }
            }
        }
    }

    /**
     * textGravity is remembered only when a bordered text received it.
     */
    private void applyTextGravity(String gravity) {
        for (int j = 0; j < stickerContainer.getChildCount(); j++) {
            View child = stickerContainer.getChildAt(j);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel cimageView = (AutofitTextRel) child;
                if (cimageView.getBorderVisibility()) {
                    cimageView.setTextGravity(gravity);
                    textGravity = gravity;
                }
            }
        }

    }

    /**
     * This rewrites the text content itself, so the previous casing is not kept anywhere.
     */
    private void convertTextToLowerCase() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel cimageView = (AutofitTextRel) child;
                if (cimageView.getBorderVisibility()) {
                    cimageView.setText(cimageView.getText().toLowerCase());
                }
            }
        }
    }

    private void convertTextToUpperCase() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel cimageView = (AutofitTextRel) child;
                if (cimageView.getBorderVisibility()) {
                    cimageView.setText(cimageView.getText().toUpperCase());
                }
            }
        }
    }

    /**
     * shadowColor is stored only if some bordered text took the colour.
     */
    private void applyTextShadowColor(int color) {
        for (int j = 0; j < stickerContainer.getChildCount(); j++) {
            View child = stickerContainer.getChildAt(j);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel cimageView = (AutofitTextRel) child;
                if (cimageView.getBorderVisibility()) {
                    cimageView.setTextShadowColor(color);
                    shadowColor = color;
                }
            }
        }
    }

    /**
     * The font name is remembered even when no text is showing a border, so it can still be used
     * later.
     */
    private void applyTextFont(String font) {
        fontName = font;
        for (int j = 0; j < stickerContainer.getChildCount(); j++) {
            View child = stickerContainer.getChildAt(j);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel cimageView = (AutofitTextRel) child;
                if (cimageView.getBorderVisibility()) {
                    cimageView.setTextFont(font);
                }
            }
        }
    }

    /**
     * A shader set here replaces the solid text colour until applyTextColor clears it with null.
     */
    public void applyTextShader(Shader textShader) {
        for (int j = 0; j < stickerContainer.getChildCount(); j++) {
            View child = stickerContainer.getChildAt(j);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel cimageView = (AutofitTextRel) child;
                if (cimageView.getBorderVisibility()) {
                    cimageView.setTextShader(textShader);
                }
            }
        }
    }

}
