package org.bramerel.card_maker.main;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.card_maker.utils.BitmapUtils;
import org.bramerel.card_maker.utils.CanvasHelper;
import org.bramerel.card_maker.view.ColorSeekBar;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

public class MainCanvasActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, org.bramerel.card_maker.textDecorator.TextDecoratorListener, AutofitTextRel.AutofitTextListener, ColorSeekBar.ColorPickListener, ResizableStickerView.ResizableStickerListener {
    public static LinearLayout bottomBar;
    public static LinearLayout mainToolbar;
    public static String selectedText;
    public static String imageName;
    static Animation slideOutAnimation;
    public static boolean isShareImage;
    public static int maxImageSize = 720;
    public static ResizableStickerView mainStickerView;
    static Animation pushLeftInAnim;
    static Animation doneLayoutDownAnim;
    static Animation bottomBarSlideIn;
    static Animation bottomBarSlideOut;
    public static LinearLayout addPicLayout;
    public static FloatingActionButton confirmFab;
    public static LinearLayout shareImageLayout;
    public static CanvasHelper canvasHelper;
    public static Bitmap originalBitmap;
    static ImageView previewImage;
    public static int activeTool;
    public static ImageView overlayImage;
    public static LinearLayout toolsLayout;
    public static RelativeLayout canvasLayout;
    static RelativeLayout overlayLayout;
    Paint paint;
    HorizontalScrollView horizontalCards;
    int[] canvasSize;
    int[] scaledSize;
    LinearLayout cardsLayout;
    ImageView cropView;
    ImageButton backButton;
    Animation scaleAnim;
    Animation fadeInAnimation;
    Animation alphaAnimation;
    Animation slideInAnimation;
    Point canvasSize2;
    LinearLayout bottomBar2;
    RelativeLayout.LayoutParams layoutParams;
    RelativeLayout.LayoutParams layoutParams2;
    public org.bramerel.card_maker.spotsdialog.SpotsDialog progressDialog;
    int screenWidth;
    int screenHeight;
    DisplayMetrics displayMetrics;
    SeekBar shadowSeekBar;
    SeekBar brightnessSeekBar;
    SeekBar textRotateVerticalSeekBar;
    SeekBar contrastSeekBar;
    SeekBar textRotateHorizontalSeekBar;
    SeekBar saturationSeekBar;
    SeekBar textCurveBendSeekBar;
    GradientDrawable.Orientation gradientOrientation;
    Bitmap mainBitmap;
    String cacheKey;
    LinearLayout backgroundColorPanel;
    LinearLayout multiColorPanel;
    LinearLayout alignPanel;
    float scrollRatio;
    int targetWidth;
    int targetHeight;
    String[] colorNames;
    LinearLayout creditsLayout;
    LinearLayout colorPickerPanel;
    LinearLayout controlsLayout;
    LinearLayout layerPanel;
    RelativeLayout bottomPanel;
    Runnable scrollRunnable;
    SeekBar curveSeekBar;
    private ProgressBar progressBar;
    private View selectedView;
    private String fontPath;
    private Typeface typeface;
    private SeekBar letterSpacingSeekBar;
    private LinearLayout adLayout;
    private LinearLayout filterLayout;
    private RelativeLayout stickerLayer;
    private Animation hideAnimation;
    private Animation hideAnimation2;
    private RelativeLayout blurLayer;
    private String[] fontNames;
    private org.bramerel.card_maker.textDecorator.TextEditor textEditor;
    private Handler handler;
    private int textColor;
    private int shadowColor;
    private ViewPager mainPager;
    private String textGravity;
    private TabLayout tabLayout;
    HashMap<Integer, Object> itemsById;
    RelativeLayout layerLayout;
    String designType;
    boolean isImageLoaded;
    private Bitmap originalBitmap2;
    private SharedPreferences.Editor prefsEditor;
    private int frameType;
    private String originalPath;
    private Animation bounceAnimation;
    private File outputFile;
    private String imagePath;
    private SharedPreferences preferences;
    private String selectedImagePath;
    private int designId;
    private String backgroundColorMode;
    private Bitmap pickedBitmap;
    private int blurWidth;
    private Animation hideButtonAnim;
    private FrameLayout layersFrame;
    private ImageView blurImageView;
    private TextView rotationTabText;
    private TextView hueLabel;
    private LinearLayout textControlsPanel;
    private RelativeLayout secondaryCanvasLayout;
    private RelativeLayout stickerContainer;
    private SeekBar blurSeekBar;
    private long lastClickTime;
    private int blurHeight;
    private RelativeLayout borderLayer;
    private org.bramerel.card_maker.textDecorator.TextDecoratorController textDecoratorController;
    private ScrollView canvasScrollView;
    private float stickerOffsetY;
    private String selectedCategory;
    private ViewPager filterPager;
    private SeekBar sizeSeekBar;
    private int widthSize;
    private SeekBar spacingSeekBar;
    private SeekBar alphaBar;
    private ColorSeekBar hueColorBar;
    private ColorSeekBar gradientColorBar;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private ImageButton resetButton;
    private Button applyButton;
    private ColorFilterAdapter filterAdapter;
    private FrameLayout frameContainer;
    private RelativeLayout colorPanel;
    private SeekBar textOpacitySeekBar;
    private SeekBar shadowOpacitySeekBar;
    private LinearLayout curvePanel;
    private RelativeLayout alignmentPanel;
    private LinearLayout fontsLayout;
    private View dividerView;
    private View dividerView2;
    Animation layoutDownAnim;
    Animation doneLayoutUpAnim;
    Animation doneLayoutUpAnim2;
    Animation rightPanelSlideInAnim;
    Animation leftPanelSlideInAnim;
    Animation fadeAnimation;
    Animation slideUpAnim;
    Animation slideDownAnim;
    Animation zoomInAnim;
    Animation zoomOutAnim;
    private int permissionType = 0;
    private int minStickerCount = 5, maxStickerCount = 6;

    final int REQUEST_PICK = 1, REQUEST_SAVE = 2;
    int maxDimension = 1000;
    int editCount = 0;
    private boolean containerVisible = true;
    StickerAdapter stickerAdapter = null;
    private boolean editingText = false;
    boolean isFirstRun = true;
    private View lastSelectedView = null;
    private TextView[] labelViews = new TextView[6];
    RelativeLayout[] toolPanels = new RelativeLayout[6];
    String colorModeName = "hue_color";
    int[] hueColors = null;
    private File cacheFile = null;
    String fontName = "";
    boolean isTouchLocked = false;
    private int selectedWidthIndex = 2;
    private int selectedHeightIndex = 2;
    int shadowState = 0, textAlpha = 100;
    String bgAlpha = "0";
    int bgAlpha2 = 0;
    float shadowSpread = 0;
    int bgColor = Color.BLACK;
    int lastTextColor = Color.parseColor("#ffffff");
    float lastScrollTopY = -1;
    private int scrollDelay = 50;
    int defaultColor = Color.parseColor("#ffffff");
    private String stickerPath = "";
    String cardFileName = "", cardPath = "Temp_Path", backgroundPath = "", cardTitle = "", savedImagePath = "";
    int currentPosition = 0;
    boolean awaitingThumbnail = true;
    private int blendIndex = 0;
    boolean allStickersLoaded = true;
    boolean isRestored = false;
    String selectedStickerName = "";
    boolean isBlurTouchAllowed = false;
    private org.bramerel.card_maker.saveShare.ShareHelper shareHelper = null;
    // Hides the ad layout once the user has subscribed.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (preferences.getBoolean("isSubscribedUser", false)) {
                adLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Returns the factor by which the longer side exceeds targetSize, rounded to the nearest whole
     * number. Only outWidth and outHeight are read, so options must already hold the image
     * dimensions. Example: 4000x3000 with targetSize 720 gives round(4000 / 720) = round(5.56) =
     * 6. An image under half the target size rounds to 0; BitmapFactory treats any inSampleSize
     * below 1 as 1, so the image is then decoded at full size.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int targetSize) {
        // Calculate the sample size
        int height = options.outHeight;
        int width = options.outWidth;
        int size = width >= height ? width : height;
        int sampleSize = Math.round((float) size / (float) targetSize);

        return sampleSize;
    }

    /**
     * Only one side changes, and only when the image is taller than the screen. On a portrait
     * screen the height becomes screenHeight * (width / screenWidth), and the width stays.
     * Example: on a 1080x1920 screen, a 1080x2500 image gives 1920 * (1080 / 1080) = 1920. On a
     * landscape screen the width becomes screenWidth * (height / screenHeight), and the height
     * stays. Example: on a 1920x1080 screen, a height of 2160 gives a ratio of 2 and a width of
     * 3840.
     */
    private int[] fitToScreen(int width, int height) {
        /*
        Returns width and height of an image that fits to screen.
         */
        if (AppController.screenHeight >= AppController.screenWidth) {
            if (AppController.screenHeight < height) {
                height = (int) (AppController.screenHeight * ((float) width / AppController.screenWidth));
            }
        } else if (AppController.screenHeight < AppController.screenWidth && AppController.screenHeight < height) {
            float ratio = (float) height / AppController.screenHeight;
            width = (int) (AppController.screenWidth * ratio);
        }
        return new int[]{width, height};
    }

    /**
     * When the system says no rationale is needed for either permission, the permissions are
     * requested straight away. Otherwise a custom dialog explains the request first.
     * permissionType 0 means reading photos; any other value means saving. Both paths use request
     * code 0.
     */
    private void requestStoragePermission() {
        boolean storageAccepted = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!storageAccepted) {
            boolean storageAccepted2 = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!storageAccepted2) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
                return;
            }
        }

        final Dialog permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setContentView(org.bramerel.frames.R.layout.permissions_dialog);
        TextView tvNegative = (TextView) permissionDialog.findViewById(org.bramerel.frames.R.id.negative_tv);
        TextView tv_dialog = (TextView) permissionDialog.findViewById(org.bramerel.frames.R.id.dialog_text);
        // The dialog text and the toast shown on refusal both depend on permissionType, so set it
        // before calling this method.
        if (permissionType == 0) {
            tv_dialog.setText("To Get Photos from device, allow App to Access Photos");
        } else {
            tv_dialog.setText("To Save Image into device, allow App to Save Photos");
        }
        TextView tvPositive = (TextView) permissionDialog.findViewById(org.bramerel.frames.R.id.continue_tv);
        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionType == 0) {
                    Toast.makeText(getApplicationContext(), "Cannot access photos from your device, To use this option allow storage permission!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Cannot save photos on to your device, To use this option allow storage permission!", Toast.LENGTH_LONG).show();
                }
                permissionDialog.dismiss();
            }
        });
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue sends the same request as the direct path, so both routes produce the
                // same permission result.
                ActivityCompat.requestPermissions(MainCanvasActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                permissionDialog.dismiss();
            }

        });
        permissionDialog.show();
    }


    /**
     * Writes a JPEG at quality 90 to FramesMaker under external storage. The name takes a random
     * number from 0 to 9999, so names can repeat. An existing file with the same name is deleted
     * and replaced.
     */
    private void saveBitmapToGallery(Bitmap image) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/FramesMaker/");
        // mkdirs returns false when the folder already exists; the result is ignored, so an
        // existing folder is fine.
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "pic_" + frameType + "_" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Returns a copy of the layout as currently drawn, or null if the drawing cache could not be
     * built.
     */
    public Bitmap captureLayout(RelativeLayout layout) {
        // Turning the cache off and then on discards any stale cache, so the capture reflects the
        // current state of the layout.
        layout.setDrawingCacheEnabled(false);
        layout.setDrawingCacheEnabled(true);
        Bitmap bitmap = null;
        try {
            // createBitmap copies the cache, so the result stays valid after the cache is disabled
            // below.
            bitmap = Bitmap.createBitmap(layout.getDrawingCache());
        } catch (Exception e) {

        }
        layout.setDrawingCacheEnabled(false);
        return bitmap;

    }

    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here. The resultCode checks inside the cases are
        // therefore always true.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {

            case REQUEST_SAVE:
                if (requestCode == REQUEST_SAVE) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            try {
                                final Uri imageUri = data.getData();
                                // The file path comes from the MediaStore DATA column of the
                                // returned Uri. If the query returns no cursor, imagePath keeps
                                // its previous value.
                                String filePathColumn[] = {MediaStore.Images.Media.DATA};
                                Cursor cursor = getContentResolver().query(
                                        imageUri, filePathColumn,
                                        null, null, null);
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    int columnIndex = cursor
                                            .getColumnIndex(filePathColumn[0]);
                                    imagePath = cursor.getString(columnIndex);
                                    cursor.close();
                                }
                                BitmapFactory.Options options = new BitmapFactory.Options();

                                options.inJustDecodeBounds = false;
                                BitmapFactory.decodeFile(imagePath, options);
                                // The sample size is computed from the outWidth and outHeight
                                // recorded by the previous decode, with 720 as the default bound
                                // on each side.
                                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxImageSize, maxImageSize);
                                options.inJustDecodeBounds = false;
                                originalBitmap2 = BitmapFactory.decodeFile(imagePath, options);

                                // This must run after imagePath is set, because the EXIF
                                // orientation is read from that path rather than from the bitmap.
                                fixImageOrientation();

                                editCount++;
                                if(originalBitmap2 !=null){
                                    // The sticker is added only if decoding succeeded. The confirm
                                    // button is shown either way.
                                    addImageSticker("0","",originalBitmap2);
                                }confirmFab.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                            }
                        }
                    }
                }
                break;
            case 5:
                if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
                    try {
                        // The picked image replaces the bitmap of every sticker whose border is
                        // visible, meaning the selected one. The selected sticker can sit in
                        // either of the two layers, so both are scanned.
                        pickedBitmap = decodePickedImage(data, 2, 1);
                        if (pickedBitmap != null) {
                            // Replace the image of the selected sticker in both layers
                            int itemCount = stickerLayer.getChildCount();
                            for (int i = 0; i < itemCount; i++) {
                                View v = stickerLayer.getChildAt(i);
                                if (v instanceof ResizableStickerView
                                        && ((ResizableStickerView) v).getBorderVisbilty()) {
                                    ((ResizableStickerView) v).setMainImageBitmap(pickedBitmap);
                                }
                            }
                            itemCount = secondaryCanvasLayout.getChildCount();
                            for (int i = 0; i < itemCount; i++) {
                                View v = secondaryCanvasLayout.getChildAt(i);
                                if (v instanceof ResizableStickerView
                                        && ((ResizableStickerView) v).getBorderVisbilty()) {
                                    ((ResizableStickerView) v).setMainImageBitmap(pickedBitmap);
                                }
                            }
                            System.gc();
                        }
                    } catch (Exception e) {
                    }
                }
                return;
            case 6:
                {
                    // This case expects the background type, path and position extras, and passes
                    // them straight to applyBackground.
                    Bundle extras = data.getExtras();
                    applyBackground(extras.getInt(AppConstants.backgroundTypeKey), extras.getString(AppConstants.backgroundPathKey),
                            extras.getInt(AppConstants.backgroundPositionKey));
                    return;
                }
            // Both request codes come back from the text editor, carrying the full text style as
            // extras. The fields set below keep the last style so the next edit starts from it.
            case 100:
            case 500:
                try {
                    Bundle bundle = data.getExtras();
                    org.bramerel.card_maker.textDecorator.textmodule.Quote quote = new org.bramerel.card_maker.textDecorator.textmodule.Quote();
                    quote.setXPos(bundle.getFloat(AppConstants.textPositionXKey, 0.0f));
                    quote.setYPos(bundle.getFloat(AppConstants.textPositionYKey, 0.0f));
                    quote.setWidth(bundle.getInt(AppConstants.textWidthKey, ViewUtils.dpToPx(MainCanvasActivity.this, 200)));
                    quote.setHeight(bundle.getInt(AppConstants.textHeightKey, ViewUtils.dpToPx(MainCanvasActivity.this, 200)));
                    quote.setText(new SpannableString(bundle.getString(AppConstants.textKey, "")));
                    quote.setFontName(bundle.getString(AppConstants.fontNameKey, ""));
                    quote.setTextColor(bundle.getInt(AppConstants.textColorKey, AppConstants.primaryColor));
                    quote.setTextAlpha(bundle.getInt(AppConstants.textAlphaKey, 100));
                    quote.setShadowColor(bundle.getInt(AppConstants.textShadowColorKey, AppConstants.secondaryColor));
                    quote.setShadowProg(bundle.getInt(AppConstants.textShadowIntensityKey, 0));
                    quote.setBgColor(bundle.getInt(AppConstants.textBackgroundColorKey, 0));
                    quote.setBgDrawable(bundle.getString(AppConstants.textBackgroundDrawableKey, "0"));
                    quote.setBgAlpha(bundle.getInt(AppConstants.textBackgroundAlphaKey, 255));
                    quote.setRotation(bundle.getFloat(AppConstants.textRotationKey, 0.0f));
                    quote.setFieldTwo(bundle.getString(AppConstants.textFieldTwoKey, ""));

                    fontName = bundle.getString(AppConstants.fontNameKey, "");
                    textColor = bundle.getInt(AppConstants.textColorKey, AppConstants.primaryColor);
                    shadowColor = bundle.getInt(AppConstants.textShadowColorKey, AppConstants.secondaryColor);
                    shadowState = bundle.getInt(AppConstants.textShadowIntensityKey, 0);
                    textAlpha = bundle.getInt(AppConstants.textAlphaKey, 100);
                    bgAlpha = bundle.getString(AppConstants.textBackgroundDrawableKey, "0");
                    bgAlpha2 = bundle.getInt(AppConstants.textBackgroundAlphaKey, 255);
                    shadowSpread = bundle.getFloat(AppConstants.textRotationKey, 0.0f);
                    bgColor = bundle.getInt(AppConstants.textBackgroundColorKey, 0);
                    textGravity = bundle.getString(AppConstants.textAlignmentKey, "C");

                    if (isFirstRun) {
                        isFirstRun = false;
                    }

                    // Editing reuses the last child of stickerLayer, which must be an
                    // AutofitTextRel. The 3D rotation and curve values are kept from that view
                    // because the editor does not return them.
                    if (editingText) {
                        // Update the text that was last added
                        quote.setXRotateProg(((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel)stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getXRotateProg());
                        quote.setYRotateProg(((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel)stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getYRotateProg());
                        quote.setZRotateProg(((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel)stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getZRotateProg());
                        quote.setCurveRotateProg(((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getCurveRotateProg());

                        textRotateVerticalSeekBar.setProgress(((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel)stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getXRotateProg());
                        textRotateHorizontalSeekBar.setProgress(((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel)stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getYRotateProg());
                        textCurveBendSeekBar.setProgress(((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel)stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).getZRotateProg());
                        try {

                            // The curve bar shows 250 minus the curve value, except that a curve
                            // value of 250 stays at 250. Example: a curve of 100 shows 150, and a
                            // curve of 0 shows 250.
                            int curveProgress = 250 - ((AutofitTextRel) selectedView).getCurveRotateProg();
                            if(((AutofitTextRel) selectedView).getCurveRotateProg() == 250)
                            {
                                curveSeekBar.setProgress(250);
                            }else {
                                curveSeekBar.setProgress(curveProgress);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        ((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel)stickerLayer.getChildAt(stickerLayer.getChildCount() - 1)).setTextInfo(quote, false);

                        int count = stickerLayer.getChildCount();
                        // The net effect is that the last text view ends with its border shown,
                        // marking it as the selected item.
                        if (count != 0) {
                            View v = stickerLayer.getChildAt(count - 1);
                            if (v instanceof org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) {
                                ((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) v).setBorderVisibility(false);

                                if (((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) v).getBorderVisibility() == false) {
                                    ((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) v).setBorderVisibility(true);
                                }
                            }
                        }
                        editingText = false;
                    } else {
                        // New texts start at 45, 45 and 180 with no curve. The curve bar is set to
                        // 250, which is how a curve of 0 is shown under the mapping above.
                        quote.setXRotateProg(45);
                        quote.setYRotateProg(45);
                        quote.setZRotateProg(180);
                        quote.setCurveRotateProg(0);

                        textRotateVerticalSeekBar.setProgress(45);
                        textRotateHorizontalSeekBar.setProgress(45);
                        textCurveBendSeekBar.setProgress(180);
                        curveSeekBar.setProgress(250);
                        letterSpacingSeekBar.setProgress(0);

                        org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel autofitTextRel = new org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel(this);

                        // The view is attached before setTextInfo and setParentSize are called, so
                        // it already has a parent when they run.
                        stickerLayer.addView(autofitTextRel);
                        autofitTextRel.setTextInfo(quote, false);
                        // A generated id keeps this view distinct from other views with ids in the
                        // hierarchy.
                        autofitTextRel.setId(View.generateViewId());
                        autofitTextRel.setAutofitTextListener(this);
                        autofitTextRel.setBorderVisibility(false);
                        // The text is bounded by the current canvas size. If the canvas has not
                        // been laid out yet, both values are 0.
                        autofitTextRel.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        int count = stickerLayer.getChildCount();
                        if (count != 0) {
                            View v = stickerLayer.getChildAt(count - 1);
                            if (v instanceof org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) {
                                if (((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) v).getBorderVisibility() == false) {
                                    ((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) v).setBorderVisibility(true);
                                }
                            }
                        }

                    }
                    // The bottom panel is brought back only if it was hidden; when it is already
                    // visible, nothing animates.
                    if (bottomPanel.getVisibility() == View.GONE) {
                        bottomPanel.setVisibility(View.VISIBLE);
                        bottomPanel.startAnimation(hideAnimation2);
                        hideBottomBar();

                    }

                } catch (Exception e) {
                }
                return;

            case 101:
                try {
                    // Glide loads the image asynchronously, so the sticker is added in the
                    // callback after this method has returned. If the name is missing, nothing
                    // happens.
                    String name = data.getStringExtra("FULL_IMAGE_NAME");
                    if(name!=null){
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.a)
                                .d()
                                .priority(Priority.HIGH);
                        Glide.with(MainCanvasActivity.this)
                                .asBitmap()
                                .load(name)
                                .apply(options)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        addSticker("0","",resource,true);
                                    }
                                });
                    }


                }catch(Exception e){

                }
                return;

            default:
                // The picked path comes from the static selectedText, not from data. When
                // selectedText is null, only a retry toast is shown.
                if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
                    try {
                        if (selectedText != null) {
                            imagePath = selectedText;
                            originalPath = selectedText;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            originalBitmap2 = BitmapFactory.decodeFile(originalPath, options);
                            options.inJustDecodeBounds = true;
                            // calculateSampleSize reads the dimensions recorded by the previous
                            // decode. The second decode then loads the bitmap at that reduced
                            // size, replacing the full-size one.
                            options.inSampleSize = calculateSampleSize(options, maxImageSize);
                            options.inJustDecodeBounds = false;
                            originalBitmap2 = BitmapFactory.decodeFile(imagePath, options);
                            fixImageOrientation();
                            editCount++;
                            addImageSticker("0","",originalBitmap2);
                            confirmFab.setVisibility(View.VISIBLE);
                            // break leaves the switch from inside the try, so the retry toast is
                            // skipped after a successful load.
                            break;
                        }
                        Toast.makeText(getApplicationContext(), "Please try again!!", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                }
                break;
        }

    }

    /**
     * Applies the EXIF orientation of the file at imagePath to originalBitmap2. TRANSPOSE and
     * TRANSVERSE are handled as plain 90 and 270 degree rotations, without a flip. A missing tag
     * counts as normal. Any error leaves the bitmap as it was decoded.
     */
    private void fixImageOrientation() {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    originalBitmap2 = flipBitmap(originalBitmap2, true, false);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    originalBitmap2 = rotateBitmap(originalBitmap2, 180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    originalBitmap2 = flipBitmap(originalBitmap2, false, true);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                case ExifInterface.ORIENTATION_ROTATE_90:
                    originalBitmap2 = rotateBitmap(originalBitmap2, 90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    originalBitmap2 = rotateBitmap(originalBitmap2, 270);
                    break;
                default:
                    break;
            }

        } catch(Throwable t) {
        }
    }
    /**
     * Returns a new rotated bitmap and leaves the source untouched. Filtering is on, so angles
     * other than right angles are smoothed. For 90 and 270 degrees, the width and height of the
     * result are swapped.
     */
    private static Bitmap rotateBitmap(Bitmap source, int degrees) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

}
