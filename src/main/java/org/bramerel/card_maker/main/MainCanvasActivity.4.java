package org.bramerel.card_maker.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import java.util.List;
import org.bramerel.card_maker.models.QuotesModel;
import org.bramerel.card_maker.textDecorator.TextDecoratorListener;
import org.bramerel.card_maker.textDecorator.TextEditor;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.textDecorator.textmodule.Quote;
import org.bramerel.card_maker.textDecorator.textmodule.TextDecoratorActivity;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.card_maker.view.ColorSeekBar;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

public class MainCanvasActivity extends android.support.v7.app.b_2 implements android.support.v4.app.a_2.a_3, View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextDecoratorListener, AutofitTextRel.AutofitTextListener, ColorSeekBar.ColorPickListener, ResizableStickerView.ResizableStickerListener {
    public  static FloatingActionButton confirmFab;
     public static int activeTool;
    public  static RelativeLayout canvasLayout;
    static Animation slideInAnimation;
    static Animation slideOutAnimation;
    static Animation fadeInAnimation;
    static Animation fadeOutAnimation;
    final int fixedValue;

    Animation fadeAnimation;

    Animation doneLayoutDownAnim;
    Animation bottomBarSlideIn;
    Animation bottomBarSlideOut;
    Animation doneLayoutUpAnim2;
    Animation blinkAnimation;
    public static ImageView previewImage;
    public static LinearLayout addPicLayout;
    DesignAdapter quotesAdapter;
    private View selectedView;
    private boolean editingText;
    boolean isFirstRun;
    private View anchorView;
    SeekBar alphaBar;
    SeekBar alphaSeekBar;
    SeekBar sizeSeekBar;
    SeekBar spacingSeekBar;
    SeekBar shadowSeekBar;
    SeekBar opacitySeekBar;
    RelativeLayout bottomPanel;
    String fontName;
    boolean isImageLoaded;
    public static String selectedText;
    Paint paint;
    private RelativeLayout stickerContainer, colorPanel;
    private LinearLayout layerPanel, controlsLayout;
    private RelativeLayout borderLayer;
    private Animation hideAnimation2;
    LinearLayout bottomBar2;
    int shadowState;
    int textAlpha;
    String bgDrawable;
    int bgAlpha2;
    float shadowSpread;
    int bgColor;
    int lastTextColor;
    private SeekBar brightnessSeekBar;
    int stickerColor;
    SeekBar textRotateVerticalSeekBar;
    SeekBar textRotateHorizontalSeekBar;
    SeekBar textCurveBendSeekBar;
    private SeekBar letterSpacingSeekBar;
    private int textColor;
    private int shadowColor;
    private TextEditor bgPicker;
    private int brightness;
    private SharedPreferences.Editor prefsEditor;
    private String textGravity;

    Runnable hideBorderTask;
    private Handler handler;
    SeekBar curveSeekBar;
    private ViewPager mainPager;






    /**
     * Shows the quote list. Picking a quote either replaces the text of the last view, when
     * editingText is set, or adds a new AutofitTextRel with default styling. Both paths swallow
     * their exceptions.
     */
    private void showQuoteDialog(final List<QuotesModel> quotes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AppCompatTextView view=new AppCompatTextView(this);
        view.setText("Choose Message");
        view.setBackgroundColor(getResources().getColor(R.color.black));
        view.setPadding(10,10,10,10);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20.0F);
        builder.setCustomTitle(view);
        builder.setAdapter(quotesAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Toast.makeText(getApplicationContext(), "Double click to Edit!!", Toast.LENGTH_SHORT).show();
                    // The adapter position is used directly as an index into quotes, so
                    // quotesAdapter must list the quotes in the same order.
                    String emoQuote = (quotes.get(which).getQuote());
                    try {
                        SpannableString quText = new SpannableString(emoQuote);
                        Quote sticker = new Quote();
                        sticker.setPosX(0.0F);
                        sticker.setPosY(0.0F);
                        sticker.setWidth(ViewUtils.dpToPx(MainCanvasActivity.this, 200));
                        sticker.setHeight(ViewUtils.dpToPx(MainCanvasActivity.this, 200));
                        sticker.setText(quText);
                        sticker.setFontName("default.ttf");
                        sticker.setTextColor(AppConstants.primaryColor);
                        sticker.setTextAlpha(100);
                        sticker.setShadowColor(AppConstants.secondaryColor);
                        sticker.setShadowProg(0);
                        sticker.setBgColor(0);
                        sticker.setBgDrawable("0");
                        sticker.setBgAlpha(255);
                        sticker.setRotation(0.0F);
                        sticker.setExtraInfo("");

                        // Once a quote has been placed, the text decorator gets the quote's real
                        // text instead of an empty string.
                        if (isFirstRun) {
                            isFirstRun = false;
                        }

                        // This branch assumes the last child of stickerContainer is an
                        // AutofitTextRel. Otherwise the cast throws, the inner catch swallows it,
                        // nothing is replaced, and editingText stays true.
                        if (editingText) {
                            // Replace the text of the last added view, keeping its rotation settings
                            sticker.setXRotateProg(((AutofitTextRel) (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1)))
                                    .getXRotateProg());
                            sticker.setYRotateProg(((AutofitTextRel) (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1)))
                                    .getYRotateProg());
                            sticker.setZRotateProg(((AutofitTextRel) (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1)))
                                    .getZRotateProg());
                            sticker.setCurveRotateProg(((AutofitTextRel) (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1)))
                                    .getCurveRotateProg());
                            textRotateVerticalSeekBar.setProgress(((AutofitTextRel) (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1))).getXRotateProg());
                            textRotateHorizontalSeekBar.setProgress(((AutofitTextRel) (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1))).getYRotateProg());
                            textCurveBendSeekBar.setProgress(((AutofitTextRel) (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1))).getZRotateProg());

                            try {
                                // The curve bar shows 250 minus the curve progress, except that a
                                // progress of exactly 250 also shows 250. This reads selectedView,
                                // not the last child. If selectedView is not an AutofitTextRel,
                                // the cast fails, the error is logged and the bar keeps its value.
                                if (((AutofitTextRel) selectedView).getCurveRotateProg() == 250) {
                                    curveSeekBar.setProgress(250);
                                } else {
                                    curveSeekBar.setProgress(250 - ((AutofitTextRel) selectedView).getCurveRotateProg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ((AutofitTextRel) (stickerContainer.getChildAt(stickerContainer.getChildCount() - 1))).setTextInfo(sticker, false);
                            int count = stickerContainer.getChildCount();
                            if (count != 0) {
                                View v = stickerContainer.getChildAt(count - 1);
                                if (v instanceof AutofitTextRel) {
                                    ((AutofitTextRel) v).setBorderVisibility(false);
                                    if (!((AutofitTextRel) v).getBorderVisibility()) {
                                        ((AutofitTextRel) v).setBorderVisibility(true);
                                    }
                                }
                            }
                            // Cleared so the next quote picked from the dialog is added as a new
                            // view instead of replacing one.
                            editingText = false;
                        } else {

                            // Defaults for a new text. A curve progress of 0 matches a curve bar
                            // of 250, since the bar shows 250 minus the progress.
                            sticker.setXRotateProg(45);
                            sticker.setYRotateProg(45);
                            sticker.setZRotateProg(180);
                            sticker.setCurveRotateProg(0);
                            textRotateVerticalSeekBar.setProgress(45);
                            textRotateHorizontalSeekBar.setProgress(45);
                            textCurveBendSeekBar.setProgress(180);
                            curveSeekBar.setProgress(250);
                            letterSpacingSeekBar.setProgress(0);

                            AutofitTextRel rel = new AutofitTextRel(MainCanvasActivity.this);
                            stickerContainer.addView(rel);
                            rel.setTextInfo(sticker, false);
                            rel.setId(View.generateViewId());
                            rel.setListener((AutofitTextRel.AutofitTextListener) MainCanvasActivity.this);
                            rel.setBorderVisibility(false);
                            // The parent size here is the canvas plus 50 px in each dimension,
                            // while selectView sets the exact canvas size.
                            rel.setParentSize(canvasLayout.getWidth() + 50, canvasLayout.getHeight() + 50);
                            int count2 = stickerContainer.getChildCount();
                            if (count2 != 0) {
                                View v = stickerContainer.getChildAt(count2 - 1);
                                if (v instanceof AutofitTextRel) {
                                    if (!((AutofitTextRel) v).getBorderVisibility()) {
                                        ((AutofitTextRel) v).setBorderVisibility(true);
                                    }

                                }
                            }
                        }
                        if (bottomPanel.getVisibility() == View.GONE) {
                            bottomPanel.setVisibility(View.VISIBLE);
                            bottomPanel.startAnimation(hideAnimation2);
                            hideBottomBar();
                        }


                    } catch (Exception e) {
                    }
                    // Runs even when building the sticker failed, because the inner catch handles
                    // that failure first.
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onTextEditCancel() {
        // Clearing the flag makes the next quote chosen become a new view instead of an edit.
        editingText = false;
        handleTextEditCancel();
    }

    @Override
    public void onTextEditRequested() {
        openTextDecorator();
    }

    @Override
    public void onRotateDown(View view) {
        // The preview is dimmed to 150 while a view is being manipulated, and restored to 255 on
        // touch-up.
        previewImage.setImageAlpha(150);
        selectView(view, "show_border");
    }

    @Override
    public void onRotateMove(View view) {
        previewImage.setImageAlpha(150);
        syncSeekBars(view);
    }

    @Override
    public void onRotateUp(View view) {
        showViewControls(view);
    }

    @Override
    public void onScaleDown(View view) {

        previewImage.setImageAlpha(150);
        selectView(view, "show_border");
    }

    @Override
    public void onScaleMove(View view) {
        previewImage.setImageAlpha(150);
        syncSeekBars(view);
    }

    @Override
    public void onScaleUp(View view) {
        showViewControls(view);
    }

    @Override
    public void onTouchDown(View view) {
        previewImage.setImageAlpha(150);
        selectView(view, "hide_border");
        if (!isImageLoaded) {
            // The flag limits this to one post per touch-down. The hide task is only queued after
            // the border layer's pending work has run.
            borderLayer.post(new Runnable() {
                @Override
                public void run() {
                    isImageLoaded = true;
                    handler.post(hideBorderTask);
                }
            });
        }
    }

    @Override
    public void onTouchMove(View view) {
        previewImage.setImageAlpha(150);
        syncSeekBars(view);
    }

    @Override
    public void onTouchUp(View view) {
        // Clears the flag and drops any queued hide task, so a later touch-down can post it again.
        isImageLoaded = false;
        handler.removeCallbacks(hideBorderTask);
        previewImage.setImageAlpha(255);
        showViewControls(view);
    }

    /**
     * Records the touched view and loads its current settings into the seek bars and fields. For
     * text views, it also stores the font name in preferences.
     */
    private void selectView(View view, String op) {
        selectedView = view;
        // Only "hide_border" clears the other borders. Rotate and scale pass "show_border" so
        // existing borders stay.
        if (op.equalsIgnoreCase("hide_border")) {
            clearBorders();
        }
        if (view instanceof ResizableStickerView) {
            ResizableStickerView rl = (ResizableStickerView) view;
            rl.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
            borderLayer.setVisibility(View.GONE);
            stickerColor = rl.getColor();
            alphaBar.setProgress(rl.getAlphaProg());
            alphaSeekBar.setProgress(rl.getHueProg());
            sizeSeekBar.setProgress(rl.getXRotateProg());
            spacingSeekBar.setProgress(rl.getYRotateProg());
            shadowSeekBar.setProgress(rl.getZRotateProg());
            opacitySeekBar.setProgress(rl.getOpacityProg());
            hideBottomBar();
            confirmFab.setVisibility(View.GONE);
        }
        if (view instanceof AutofitTextRel) {
            AutofitTextRel rl = (AutofitTextRel) view;
            rl.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
            borderLayer.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            lastTextColor = rl.getTextColor();
            fontName = rl.getFontName();
            textColor = rl.getTextColor();
            shadowColor = rl.getTextShadowColor();
            shadowState = rl.getTextShadowProg();
            textAlpha = rl.getTextAlpha();
            bgDrawable = rl.getBgDrawable();
            bgAlpha2 = rl.getBgAlpha();
            shadowSpread = view.getRotation();
            bgColor = rl.getBgColor();
            textGravity = rl.getTextGravity();
            // commit writes the font name synchronously, before the pager adapter is told to
            // refresh.
            prefsEditor.putString(AppConstants.fontNameKey, fontName);
            prefsEditor.commit();
            mainPager.getAdapter().notifyDataSetChanged();

            // Background drawables are named "btxt<index>"; 500 marks no selection
            if (!bgDrawable.equals("0") && bgAlpha2 != 0) {
                // A drawable is only reselected when its alpha is non-zero. Any value other than
                // "0" must be "btxt" followed by an integer, or parseInt throws. For example,
                // "btxt12" selects position 12.
                bgPicker.setSelectedPosition(Integer.parseInt(bgDrawable.replace("btxt", "")));
            } else {

                bgPicker.setSelectedPosition(500);
            }
            // The letter-spacing bar is loaded from the text's shadow progress.
            letterSpacingSeekBar.setProgress(shadowState);
            textRotateVerticalSeekBar.setProgress(rl.getXRotateProg());
            textRotateHorizontalSeekBar.setProgress(rl.getYRotateProg());
            textCurveBendSeekBar.setProgress(rl.getZRotateProg());
            if (rl.getCurveRotateProg() >= 0) {
                // The curve bar is 250 minus the stored curve progress. For example, progress 100
                // gives 150, 0 gives 250, and -100 gives 350.
                curveSeekBar.setProgress(250 - rl.getCurveRotateProg());
            } else {
                curveSeekBar.setProgress(250 - rl.getCurveRotateProg());
            }
        }
    }

    private void syncSeekBars(View v) {
        // While a view is being dragged, rotated or scaled, the panels are hidden. For stickers
        // the alpha and hue bars are kept in step with it.
        if (v instanceof ResizableStickerView) {
            alphaBar.setProgress(((ResizableStickerView) v).getAlphaProg());
            alphaSeekBar.setProgress(((ResizableStickerView) v).getHueProg());
        } else {
            borderLayer.setVisibility(View.GONE);
        }
        if (v instanceof ResizableStickerView) {
            bottomPanel.setVisibility(View.GONE);
            borderLayer.setVisibility(View.GONE);
            confirmFab.setVisibility(View.GONE);
        }
        if (v instanceof AutofitTextRel) {
            bottomPanel.setVisibility(View.GONE);
            borderLayer.setVisibility(View.GONE);
        }

    }

    /**
     * Runs when a gesture ends. It brings back the panels that suit the kind of view: the bottom
     * panel for text, and the border layer plus confirm button for stickers.
     */
    private void showViewControls(final View v) {
        // The layer and control panels are only shown when anchorView differs from the selected
        // view.
        if(anchorView!=selectedView) {
            layerPanel.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        }
        if (v instanceof AutofitTextRel) {

            if (bottomPanel.getVisibility() == View.GONE) {
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.startAnimation(hideAnimation2);
                hideBottomBar();

                // Deferred with post so the scroll runs after the panel has just been made
                // visible.
                bottomPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(v);
                    }
                });


            }
            // A brightness of 0 leaves the brightness bar as it is.
            if (brightness != 0) {
                brightnessSeekBar.setProgress(brightness);
            }

        }
        if (v instanceof ResizableStickerView) {
            previewImage.setImageAlpha(255);
            // Stickers whose color type is "non_hue" get no color panel.
            if (((ResizableStickerView) v).getColorType().equalsIgnoreCase("non_hue")) {
                colorPanel.setVisibility(View.GONE);
            } else {
                colorPanel.setVisibility(View.VISIBLE);
            }
            // The border layer animates and the confirm button appears only when the layer was
            // hidden. A repeated touch-up does not restart the animation.
            if (borderLayer.getVisibility() == View.GONE) {
                borderLayer.setVisibility(View.VISIBLE);
                borderLayer.startAnimation(hideAnimation2);
                borderLayer.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(v);
                    }
                });
                confirmFab.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showBottomBar() {
        // The visibility check keeps repeated calls from restarting the slide animation.
        if (bottomBar2.getVisibility() == View.GONE) {
            bottomBar2.setAnimation(bottomBarSlideIn);
            bottomBar2.setVisibility(View.VISIBLE);
        }

    }

    private void hideBottomBar() {
        // Only a visible bar is animated out, so calling this when it is already hidden does
        // nothing.
        if (bottomBar2.getVisibility() == View.VISIBLE) {
            bottomBar2.setAnimation(bottomBarSlideOut);

            bottomBar2.setVisibility(View.GONE);

        }
    }

    /**
     * Opens TextDecoratorActivity with the settings of the bordered text view, so that view can be
     * edited.
     */
    private void openTextDecorator() {
        // Set before the search, so it stays true even when no bordered text is found and no
        // activity starts. The next dialog pick will then replace the last child.
        editingText = true;
        int count = stickerContainer.getChildCount();
        Quote quote = null;
        // Take the info of the text view whose border is shown
        for (int i = 0; i < count; i++) {
            View v = stickerContainer.getChildAt(i);
            if (v instanceof AutofitTextRel) {
                AutofitTextRel autofitText = (AutofitTextRel) v;
                if (autofitText.getBorderVisibility()) {
                    quote = autofitText.getTextInfo();
                }
            }
        }
        if (quote != null) {
            Intent i = new Intent(this, TextDecoratorActivity.class);
            Bundle extras = new Bundle();
            extras.putFloat(AppConstants.textPositionXKey, quote.getPosX());
            extras.putFloat(AppConstants.textPositionYKey, quote.getPosY());
            extras.putInt(AppConstants.textWidthKey, quote.getWidth());
            extras.putInt(AppConstants.textHeightKey, quote.getHeight());
            // While isFirstRun is still set, the decorator gets empty text instead of the quote's
            // text.
            if (isFirstRun) {
                extras.putString(AppConstants.textKey, "");
            } else {
                extras.putString(AppConstants.textKey, quote.getText().toString());
            }
            extras.putString(AppConstants.fontNameKey, quote.getFontName());
            extras.putInt(AppConstants.textColorKey, quote.getTextColor());
            extras.putInt(AppConstants.textAlphaKey, quote.getTextAlpha());
            extras.putInt(AppConstants.textShadowColorKey, quote.getShadowColor());
            extras.putInt(AppConstants.textShadowIntensityKey, quote.getShadowProg());
            extras.putString(AppConstants.textBackgroundDrawableKey, quote.getBgDrawable());
            extras.putInt(AppConstants.textBackgroundColorKey, quote.getBgColor());
            extras.putInt(AppConstants.textBackgroundAlphaKey, quote.getBgAlpha());
            extras.putFloat(AppConstants.textRotationKey, quote.getRotation());
            i.putExtras(extras);
            // 500 is the request code, so the result for this launch comes back with 500.
            startActivityForResult(i, 500);
        }
    }

    private void showLayersFragment(Fragment f) {
        // The fragment goes into layers_container under the tag "elements_layer". Any lookup by
        // tag must use that string.
        getSupportFragmentManager().a().b(R.id.layers_container, f, "elements_layer").c();

    }
}
