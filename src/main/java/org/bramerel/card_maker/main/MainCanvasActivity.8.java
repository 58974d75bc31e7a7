package org.bramerel.card_maker.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.models.UserPaidCardRequest;
import org.bramerel.card_maker.saveShare.SaveShareCard;
import org.bramerel.card_maker.saveShare.SavedCard;
import org.bramerel.card_maker.saveShare.Sticker;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.textDecorator.TextDecoratorListener;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.utils.BitmapUtils;
import org.bramerel.card_maker.utils.CanvasHelper;
import org.bramerel.card_maker.utils.FileUtils2;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.card_maker.view.ColorSeekBar;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

/**
 * Card editor screen. It sets the canvas background (image, texture, color, gradient or cached
 * file), hosts stickers, and saves the result as a design or an image.
 */
public class MainCanvasActivity extends android.support.v7.app.b_2 implements android.support.v4.app.a_2.a_3,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextDecoratorListener,
        AutofitTextRel.AutofitTextListener, ColorSeekBar.ColorPickListener, ResizableStickerView.ResizableStickerListener {
    public static boolean imageSaved;
    public static String selectedText;
    public static RelativeLayout canvasLayout;
    public static CanvasHelper canvasHelper;
    static Animation slideInAnimation, slideOutAnimation, fadeAnimation;
    final int requestCode;
    String cardFileName, author, cardPath;
    boolean imageWritten;
    Paint paint;
    private int blendIndex, frameType;
    private int clickCount;
    int permissionType = 0;
    private String orientation, categoryName;
    private SharedPreferences preferences;
    private Typeface typeface;
    private String savedImagePath;
    RelativeLayout stickerLayer;
    Animation fadeInAnimation;
    GradientDrawable.Orientation gradientOrientation;
    int[] gradientColors;
    String gradientType;
    private SavedCard saveData;
    private RelativeLayout stickerContainer;
    HashMap<Integer, Object> itemsById;
    private LinearLayout creditsLayout;
    private SeekBar blurSeekBar;
    int filterIndex;
    boolean allStickersLoaded;
    boolean awaitingThumbnail, isTouchLocked;
    HorizontalScrollView horizontalCards;

    private void saveDesign() {

        if (saveData == null) {
            saveData = new SavedCard();
        }

        if (creditsLayout.getVisibility() == View.VISIBLE)
            creditsLayout.setVisibility(View.GONE);


        UserInfo userInfo;
        userInfo = UserSession.getUserInfo(getApplicationContext());

        boolean subscribedUser = preferences.getBoolean("isSubscribedUser", false);

        // Unsubscribed users with role 3 pay 10 credits per saved design and need at least 10 to
        // save. Everyone else saves without charge.
        if (!subscribedUser && userInfo.getRole() == 3L) {
            creditsLayout.setVisibility(View.VISIBLE);

            if (userInfo != null) {
                try {
                    if (userInfo.getCredits() >= 10L) {

                        if (userInfo != null) {
                            UserPaidCardRequest userPaidCardRequest = new UserPaidCardRequest();
                            userPaidCardRequest.setCost("10");
                            // The charge request is sent before the canvas is saved. Any exception
                            // here is only logged, and the save is skipped.
                            deductCredits(userInfo.getUserId(), userPaidCardRequest);
                        }

                        saveCanvasImage();
                    } else {
                        ToastHelper.showToast(this, "You don't have enough credits to save design, Please earn credits!!");
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            creditsLayout.setVisibility(View.GONE);
            saveCanvasImage();
        }


    }

    private void applyFrameBitmap(String orient, String category, Bitmap srcBitmap, String frame) {

        Bitmap cropBitmap;
        // An empty ratio keeps the source bitmap as it is. The listed ratios are center-cropped
        // before the bitmap is fitted to the screen.
        if (!orient.equals(""))
            if (orient.equals("1:1")) {
                cropBitmap = cropToRatio(srcBitmap, 1, 1);
            } else if (orient.equals("16:9")) {
                cropBitmap = cropToRatio(srcBitmap, 16, 9);
            } else if (orient.equals("9:16")) {
                cropBitmap = cropToRatio(srcBitmap, 9, 16);
            } else if (orient.equals("4:3")) {
                cropBitmap = cropToRatio(srcBitmap, 4, 3);
            } else if (orient.equals("3:4")) {
                cropBitmap = cropToRatio(srcBitmap, 3, 4);
            } else
                cropBitmap = null;
        else
            cropBitmap = srcBitmap;

        Bitmap fitBitmap;
        fitBitmap = ViewUtils.fitBitmap(cropBitmap, canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());


        // Textures are tiled using the drawable id stored in blendIndex and the blur seek bar,
        // rather than shown as a single fitted image.
        if (category.equals("Texture")) {

            Bitmap bit = BitmapUtils.createTiledBitmap(MainCanvasActivity.this, blendIndex,
                    fitBitmap, blurSeekBar);
            displayBitmap(bit, frame);
        } else
            displayBitmap(fitBitmap, frame);
    }

    // Center-crops the bitmap to the given aspect ratio; returns it unchanged if it already fits.
    public Bitmap cropToRatio(Bitmap srcBitmap, int cropWidth, int cropHeight) {
        float bmpWidth = srcBitmap.getWidth(), bmpHeight = srcBitmap.getHeight();
        // Example for 16:9 on a 1920x1920 bitmap: dstHeight = 9*1920/16 = 1080 and dstWidth =
        // 16*1920/9 ≈ 3413. Only the height fits inside the bitmap, so rows are cropped.
        float dstHeight = scaledHeight(cropWidth, cropHeight, bmpWidth, bmpHeight);
        float dstWidth = scaledWidth(cropWidth, cropHeight, bmpWidth, bmpHeight);
        Bitmap dstBmp = null;
        // A bitmap wider than the ratio yields dstWidth < bmpWidth and dstHeight > bmpHeight; a
        // taller one yields the reverse. So at most one of the two crops applies.
        if (dstWidth <= bmpWidth)
            if (dstWidth < bmpWidth) {
                final float cropW = (bmpWidth - dstWidth) / 2.0f;
                dstBmp = Bitmap.createBitmap(srcBitmap, (int) cropW, 0, (int) dstWidth, (int) bmpHeight);
            }
        if (dstHeight <= bmpHeight)
            if (dstHeight < bmpHeight) {
                final float cropH = (bmpHeight - dstHeight) / 2.0f;
                // In the 1920x1920 example this keeps 1080 rows starting at row (1920-1080)/2 =
                // 420.
                dstBmp = Bitmap.createBitmap(srcBitmap, 0, (int) cropH, (int) bmpWidth, (int) dstHeight);
            }
        // The source is returned only when both computed sizes match it exactly.
        if (dstWidth == bmpWidth)
            if (dstHeight == bmpHeight) {
                return srcBitmap;
            }
        return dstBmp;
    }

    private void applyFrame(String orient, String res, String category, String frame) {
        int resId = getResources().getIdentifier(res, "drawable", getPackageName());
        // Category "no" leaves the canvas unchanged.
        if (!category.equals("no")) {
            if (category.equals("Background")) {
                stickerLayer.setVisibility(View.GONE);
                author = res;
                cardFileName = "";
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // First pass reads only the bounds. The sample size is then chosen against the
                // smaller screen side, so large drawables are decoded downscaled.
                BitmapFactory.decodeResource(getResources(), resId, options);

                // Calculate inSampleSize

                BitmapFactory.Options options1 = new BitmapFactory.Options();
                options1.inSampleSize = ViewUtils.calculateInSampleSize(options.outWidth, options.outHeight,
                        canvasHelper.getScreenWidth() < canvasHelper.getScreenHeight() ? canvasHelper.getScreenWidth() :
                                canvasHelper.getScreenHeight());
                options.inJustDecodeBounds = false;
                Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), resId, options1);

                applyFrameBitmap(orient, category, srcBitmap, frame);

            } else if (category.equals("Texture")) {
                author = res;
                cardFileName = "";
                // Stores the texture's resource id; applyFrameBitmap later reads blendIndex to
                // tile it.
                blendIndex = resId;
                isTouchLocked = true;
                stickerLayer.setVisibility(View.VISIBLE);
                Bitmap image = null;

                image = ViewUtils.decodeSampledResource(this, blendIndex, canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());
                applyFrameBitmap(orient, category, image, frame);

            } else if (category.equals("Color")) {
                stickerLayer.setVisibility(View.GONE);
                cardFileName = "";
                String categoryName;
                categoryName = this.categoryName;

                int width = 500, height = 650;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                // categoryName holds the hex color without "#". Color.parseColor throws
                // IllegalArgumentException for a value it cannot parse.
                bitmap.eraseColor(Color.parseColor("#" + categoryName));
                applyFrameBitmap(orient, category, bitmap, frame);

            } else if (category.equals("Gradient")) {
                cardFileName = "";
                stickerLayer.setVisibility(View.GONE);
                GradientDrawable gradientDrawable = new GradientDrawable(this.gradientOrientation, this.gradientColors);
                gradientDrawable.mutate();

                Bitmap b = null;
                // A linear gradient needs no radius. The radial case sizes its radius from a
                // 300x300 bitmap cropped to the ratio and fitted to the screen.
                if (this.gradientType.equals("LINEAR"))
                    gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

                else {
                    int width, height;
                    width = height = 300;
                    Bitmap bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    if (orient.equals("1:1")) {
                        b = cropToRatio(bit, 1, 1);
                    } else if (orient.equals("16:9")) {
                        b = cropToRatio(bit, 16, 9);
                    } else if (orient.equals("9:16")) {
                        b = cropToRatio(bit, 9, 16);
                    } else if (orient.equals("4:3")) {
                        b = cropToRatio(bit, 4, 3);
                    } else if (orient.equals("3:4")) {
                        b = cropToRatio(bit, 3, 4);
                    }

                    Bitmap bb = ViewUtils.fitBitmap(b, canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());
                    gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    // The radial radius is clickCount percent of the shorter side of the fitted
                    // bitmap. For example, a 1080x1920 fit with clickCount 50 gives 1080*50/100 =
                    // 540. Integer division drops any fraction.
                    if (bb.getWidth() > bb.getHeight())
                        gradientDrawable.setGradientRadius((bb.getHeight() * clickCount) / 100);
                    else if (bb.getWidth() < bb.getHeight())
                        gradientDrawable.setGradientRadius((bb.getWidth() * clickCount) / 100);
                    else
                        gradientDrawable.setGradientRadius((bb.getWidth() * clickCount) / 100);

                }

                // The gradient is rendered at full screen size before the ratio crop in
                // applyFrameBitmap.
                Bitmap bb = BitmapUtils.drawableToBitmap(gradientDrawable, canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());
                applyFrameBitmap(orient, category, bb, frame);

            } else if (category.equals("Temp_Path")) {
                cardPath = "Temp_Path";
                if (orient.equals(""))
                    author = "";
                else
                    author = res;
                File thumbsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FramesMaker/thumbs");
                if (thumbsDir.exists() || thumbsDir.mkdirs()) {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                            "FramesMaker/thumbs");
                    if (dir.exists()) {
                        // In this branch cardFileName is read as a file path, so it must already
                        // hold one. The other categories reset it to "".
                        File f = new File(cardFileName);
                        if (f.exists()) {
                            try {
                                Bitmap bitmap = ViewUtils.decodeUri(Uri.parse(cardFileName), this,
                                        canvasHelper.getScreenWidth() > canvasHelper.getScreenHeight() ? canvasHelper.getScreenWidth() :
                                                canvasHelper.getScreenHeight());

                                applyFrameBitmap(orient, category, bitmap, frame);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no cached file and a ratio given, the drawable named after the
                            // file (without ".png") is written back to cardFileName in the
                            // background and then applied.
                            if (!orient.equals("")) {
                                String fileName = f.getName().replace(".png", "");
                                new FrameDecodeTask().execute(fileName, orient, category, frame);
                            } else {
                                // With no ratio there is nothing to rebuild from. The error dialog
                                // shows only while awaitingThumbnail is set, and then it is
                                // cleared so it shows once.
                                if (awaitingThumbnail) {
                                    showRetrieveError();
                                    awaitingThumbnail = false;
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.err_create_dir),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Callers pass the ratio's width first, so here ratio_height holds the ratio width and
     * ratio_width the ratio height. The result is the height that matches the bitmap's full width
     * at that ratio.
     */
    private float scaledHeight(int ratio_height, int ratio_width, float bitmap_width, float bitmap_height) {
        return ratio_width * bitmap_width / ratio_height;
    }

    /**
     * The width that matches the bitmap's full height at the ratio, with the same swapped
     * parameter names as scaledHeight.
     */
    private float scaledWidth(int ratio_height, int ratio_width, float bitmap_width, float bitmap_height) {
        return ratio_height * bitmap_height / ratio_width;
    }

    private void showRetrieveError() {
        final Dialog dialog = new Dialog(MainCanvasActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_design_retrieve_error);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView headTxt = (TextView) dialog.findViewById(R.id.header_textview);
        headTxt.setTypeface(FileUtils2.getHeaderTypeface(this));

        TextView txt = (TextView) dialog.findViewById(R.id.txt);
        txt.setTypeface(typeface);

        Button ok = (Button) dialog.findViewById(R.id.ok_btn);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "OK" closes the whole activity; the continue button only dismisses the dialog.
                finish();
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.continue_btn);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onColorChanged(int id, int color) {

    }

    @Override
    public void onColorSelected(int id, int color) {

    }

    /**
     * Renders the view's current state into a bitmap of its size. Bitmap.createBitmap throws if
     * the view has not been laid out yet (zero width or height).
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            view.draw(canvas);

        } finally {
            view.destroyDrawingCache();
        }
        return bitmap;
    }

    private void showSaveDialog() {
        final Dialog dialog = new Dialog(MainCanvasActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.save_dialog);

        TextView headTxt = (TextView) dialog.findViewById(R.id.header_textview);
        headTxt.setTypeface(FileUtils2.getHeaderTypeface(this));

        TextView txtDesign = (TextView) dialog.findViewById(R.id.save_design_txt);
        txtDesign.setTypeface(FileUtils2.getTextTypeface(this));

        TextView txtImage = (TextView) dialog.findViewById(R.id.save_image_txt);
        txtImage.setTypeface(FileUtils2.getTextTypeface(this));

        Button design = (Button) dialog.findViewById(R.id.design_btn);
        design.setTypeface(typeface, Typeface.BOLD);
        design.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDesign();
                dialog.dismiss();
            }
        });

        Button image = (Button) dialog.findViewById(R.id.image_btn);
        image.setTypeface(typeface, Typeface.BOLD);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The canvas must be captured into AppController.canvasBitmap before saving,
                // because the save thread reads only that field.
                AppController.canvasBitmap = captureView(canvasLayout);
                saveImageToFile(true);
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

    }

    /**
     * Writes AppController.canvasBitmap to DCIM/FramesMaker as pic_<millis>.png or .jpg on a
     * background thread. imageWritten carries the compress result to the dismiss listener.
     */
    private void saveImageToFile(final boolean png) {
        final ProgressDialog pdialog = new ProgressDialog(this);
        pdialog.setMessage(getResources().getString(R.string.please_wait));
        pdialog.setCancelable(false);
        pdialog.show();
        Thread background = new Thread(new Runnable() {
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                            "FramesMaker");
                    if (dir.exists() || dir.mkdirs()) {
                        String thisstring = "pic_" + System.currentTimeMillis();
                        if (png) {
                            thisstring += ".png";
                        } else {
                            thisstring += ".jpg";
                        }

                        savedImagePath = dir.getPath() + File.separator + thisstring;
                        File file = new File(savedImagePath);

                        FileOutputStream out;
                        try {
                            if (!file.exists())
                                file.createNewFile();
                            out = new FileOutputStream(file);
                            if (png) {
                                imageWritten = AppController.canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } else {
                                // JPEG has no alpha channel, so the image is first drawn over
                                // white. Otherwise transparent areas would not come out white.
                                Bitmap converetdImage = Bitmap.createBitmap(AppController.canvasBitmap.getWidth(), AppController.canvasBitmap.getHeight(), AppController.canvasBitmap.getConfig());
                                Canvas canvas = new Canvas(converetdImage);
                                canvas.drawColor(Color.WHITE);
                                canvas.drawBitmap(AppController.canvasBitmap, 0, 0, null);
                                imageWritten = converetdImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                converetdImage.recycle();
                            }
                            out.flush();
                            out.close();
                            imageSaved = true;
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The progress dialog is dismissed only after this one-second pause. That
                        // dismissal fires the listener set after start().
                        Thread.sleep(1000);
                        pdialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources()
                                .getString(R.string.err_create_dir), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        });
        background.start();

        pdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // On success the share screen opens with the current orientation and frame type.
                // On failure a memory error dialog is shown instead.
                if (imageWritten) {
                    Toast.makeText(getApplicationContext(), getString(R.string.image_saved) + " " + savedImagePath, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(MainCanvasActivity.this, SaveShareCard.class);
                    intent.putExtra("ORIENTATION", orientation);
                    intent.putExtra("frametype", frameType);
                    startActivity(intent);
                    boolean isSubscribed = preferences.getBoolean("isSubscribedUser", false);

                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(MainCanvasActivity.this,
                            android.R.style.Theme_DeviceDefault_Dialog)
                            .setMessage(BitmapUtils.getStyledText(MainCanvasActivity.this, Typeface.DEFAULT, R.string.memory_error))
                            .setPositiveButton(BitmapUtils.getStyledText(MainCanvasActivity.this, Typeface.DEFAULT, R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .create();
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                    alertDialog.show();
                }
            }
        });
    }

    private class FrameDecodeTask extends AsyncTask<String, Void, Boolean> {
        private String ratio, type, tag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Arguments in order: drawable name, ratio, category, frame tag. Returns false if the
         * drawable yields no bitmap or anything throws.
         */
        protected Boolean doInBackground(final String... args) {
            String res = args[0];
            ratio = args[1];
            type = args[2];
            tag = args[3];

            try {
                int resDrawable = getResources().getIdentifier(res, "drawable",
                        getPackageName());
                Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), resDrawable);


                if (srcBitmap != null) {
                    return BitmapUtils.saveBitmapToPath(MainCanvasActivity.this, srcBitmap, cardFileName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean value) {
            super.onPostExecute(value);
            if (value) {
                try {
                    applyFrameBitmap(ratio, type, ViewUtils.decodeUri(Uri.parse(cardFileName),
                            MainCanvasActivity.this, canvasHelper.getScreenWidth() > canvasHelper.getScreenHeight() ?
                                    canvasHelper.getScreenWidth() : canvasHelper.getScreenHeight()), tag);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Stickers are cleared only after a successful rebuild.
                stickerContainer.removeAllViews();
            }
        }
    }

    private class StickerDecodeTask extends AsyncTask<String, Void, Boolean> {
        String componentName;
        Object component;

        public StickerDecodeTask(Object component) {
            this.component = component;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(final String... args) {
            String resId = args[0];
            // The component must be a Sticker. Its font family value serves as the path the
            // drawable is saved to.
            componentName = ((Sticker) component).getFontFamily();
            try {
                int resDrawable = getResources().getIdentifier(resId, "drawable",
                        getPackageName());
                Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), resDrawable);
                if (srcBitmap != null) {
                    return BitmapUtils.saveBitmapToPath(MainCanvasActivity.this, srcBitmap, componentName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onPostExecute(Boolean value) {
            super.onPostExecute(value);
            filterIndex++;
            // filterIndex counts finished sticker tasks, successful or not. All stickers count as
            // loaded once it reaches the number of entries in itemsById. It runs on the UI thread,
            // so tasks never race on the count.
            if (itemsById.size() == filterIndex)
                allStickersLoaded = true;
            if (value) {
                ResizableStickerView resizableStickerView = new ResizableStickerView(MainCanvasActivity.this);
                // The view is attached before its sizes are set. The container size is read from
                // canvasLayout's current layout, so it is 0 before the first layout pass.
                stickerContainer.addView(resizableStickerView);
                resizableStickerView.setScreenSize(canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());
                resizableStickerView.setContainerSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                resizableStickerView.setComponentInfo((Sticker) component);
                resizableStickerView.setId(View.generateViewId());
                resizableStickerView.setStickerListener(MainCanvasActivity.this);
                resizableStickerView.setBorderVisibility(false);
            }

            boolean isDone = allStickersLoaded;
        }
    }
}
