/*
 * Runs the card editor. Child activities and dialogs feed new items in through onActivityResult
 * and showQuoteDialog, and the item views report touches back through the listener callbacks,
 * where selectView, syncSeekBars and showViewControls keep the seek bars and tool panels in step
 * with the touched item. Seek bar, colour and click handlers then loop over stickerContainer and
 * secondaryCanvasLayout and change only bordered children, so clearBorders ends any edit. The
 * canvas background comes from displayBitmap, fed by an incoming image or, for a restored design,
 * by applyFrame and applyFrameBitmap. Saving an image captures canvasLayout into
 * AppController.sharedBitmap before a worker thread writes it; saving a design writes a thumbnail
 * and every item to CardDatabase, which LoadCardTask and then LoadCardItemsTask read back in that
 * order.
 */
package org.bramerel.card_maker.main;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bramerel.card_maker.imageEditor.ImageRemake;
import org.bramerel.card_maker.models.QuotesModel;
import org.bramerel.card_maker.models.QuotesModelResponse;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.models.UserPaidCardRequest;
import org.bramerel.card_maker.network.retrofit.IRetrofitRestService;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.saveShare.CardDatabase;
import org.bramerel.card_maker.saveShare.CardDesign;
import org.bramerel.card_maker.saveShare.SaveShareCard;
import org.bramerel.card_maker.saveShare.SavedCard;
import org.bramerel.card_maker.saveShare.Sticker;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.spotsdialog.SpotsDialog;
import org.bramerel.card_maker.sticker.StickerAdapter;
import org.bramerel.card_maker.sticker.StickersActivity;
import org.bramerel.card_maker.tasks.ImageLoadTask;
import org.bramerel.card_maker.textDecorator.DesignPagerAdapter;
import org.bramerel.card_maker.textDecorator.PickColorFromImageActivity;
import org.bramerel.card_maker.textDecorator.TextDecoratorListener;
import org.bramerel.card_maker.textDecorator.TextEditor;
import org.bramerel.card_maker.textDecorator.TextStyleEditor;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.textDecorator.textmodule.Quote;
import org.bramerel.card_maker.textDecorator.textmodule.TextDecoratorActivity;
import org.bramerel.card_maker.utils.AnimationHelper;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.card_maker.utils.ReceivedImageLoader;
import org.bramerel.card_maker.utils.BitmapUtils;
import org.bramerel.card_maker.utils.CanvasHelper;
import org.bramerel.card_maker.utils.DialogTypefaces;
import org.bramerel.card_maker.utils.FileUtils;
import org.bramerel.card_maker.utils.FontUtils;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.card_maker.view.ColorSeekBar;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Main image editor activity for stickers and text, implements multiple listeners.
 * <p>
 * This is the card editing screen. It receives seek bar, click, colour and sticker/text callbacks,
 * and applies edits to the stickers and texts on the canvas. Most edits reach only the children
 * whose border is currently showing.
 * <p>
 * Editing screen for a card. Text items and icon stickers live in stickerContainer; image stickers
 * live in secondaryCanvasLayout. A visible border is what marks an item as selected.
 * <p>
 * Card editor screen. It sets the canvas background (image, texture, color, gradient or cached
 * file), hosts stickers, and saves the result as a design or an image.
 */
public class MainCanvasActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextDecoratorListener, AutofitTextRel.AutofitTextListener, ColorSeekBar.ColorPickListener, ResizableStickerView.ResizableStickerListener {
    /**
     * Bottom-bar entries for adding text and stickers. Being public and static, they are written
     * again by every new editor instance in onCreate, so they hold the views of the instance
     * created last.
     */
    public static LinearLayout addTextLayout;
    public static LinearLayout addStickerLayout;
    /**
     * Absolute path of the file made by createImageFile for the camera to write into. No image
     * data is read from the camera's result intent; onActivityResult decodes the photo from this
     * path instead, and a null path there only produces a retry toast.
     */
    public static String cameraImagePath;
    /**
     * Image name taken from the FULL_IMAGE_NAME extra on a normal launch and handed to
     * ImageLoadTask, which fills previewImage with it.
     */
    public static String imageName;
    static Animation slideOutAnimation;
    public static boolean isShareImage;
    /**
     * Target longest side, in pixels, for the sampled decoding of gallery and camera photos. With
     * calculateSampleSize a 4000 x 3000 camera photo gives an inSampleSize of round(4000 / 720) =
     * 6.
     */
    public static int maxImageSize = 720;
    /**
     * The sticker most recently selected by touch or by updateStickerControls. EditImageTask takes
     * the bitmap to edit from it and writes nothing while it is null.
     */
    public static ResizableStickerView mainStickerView;
    static Animation pushLeftInAnim;
    static Animation doneLayoutDownAnim;
    static Animation bottomBarSlideIn;
    static Animation bottomBarSlideOut;
    public static LinearLayout addPicLayout;
    public static FloatingActionButton confirmFab;
    public static LinearLayout shareImageLayout;
    /**
     * Source of the canvas size. displayBitmap replaces it with a fresh instance on every call,
     * and saveCanvasImage divides its width and height by three to size the design thumbnail.
     */
    public static CanvasHelper canvasHelper;
    /**
     * The bitmap last passed to displayBitmap, null included. saveCanvasImage writes it out as the
     * raw background file when the card has no title.
     */
    public static Bitmap originalBitmap;
    /**
     * Frame image drawn over the canvas. Down and move callbacks drop its alpha to 150 while an
     * item is being handled; onTouchUp, a sticker's showViewControls and a tap on the empty area
     * set it back to 255.
     */
    static ImageView previewImage;
    /**
     * Shared across instances as a static. onBackPressed compares it with cardStripOpenTool.
     */
    public static int activeTool;
    public static ImageView overlayImage;
    public static LinearLayout toolsLayout;
    // RelativeLayout wherein the stuff are overlaid
    public static RelativeLayout canvasLayout;
    /**
     * Its current width and height are given to duplicated stickers as their parent size.
     */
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
    LinearLayout bottomBar;
    RelativeLayout.LayoutParams layoutParams;
    RelativeLayout.LayoutParams layoutParams2;
    /**
     * Wait dialog used by SaveCardTask, which shows it before capturing the canvas and dismisses
     * it in onSaveFinished.
     */
    public org.bramerel.card_maker.spotsdialog.SpotsDialog progressDialog;
    int screenWidth;
    int screenHeight;
    DisplayMetrics displayMetrics;
    SeekBar stickerRotateZSeekBar;
    SeekBar textAlphaSeekBar;
    SeekBar textRotateVerticalSeekBar;
    SeekBar shadowXSeekBar;
    SeekBar textRotateHorizontalSeekBar;
    SeekBar shadowYSeekBar;
    SeekBar textCurveBendSeekBar;
    GradientDrawable.Orientation gradientOrientation;
    /**
     * Main bitmap of mainStickerView, taken by EditImageTask and written to the temporary PNG.
     */
    Bitmap mainBitmap;
    /**
     * Path of the temporary PNG written by saveTempBitmap. The name is fixed, so each write
     * replaces the previous file.
     */
    String cacheKey;
    LinearLayout backgroundColorPanel;
    LinearLayout multiColorPanel;
    LinearLayout alignPanel;
    /**
     * Screen Y of the scroll view's top, read with getLocationOnScreen by displayBitmap and by
     * stickerScrollView; stickerScrollView measures the item and panel positions against it.
     */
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
    /**
     * Item the user last touched, or the sticker last added. With editingText set, the text-editor
     * result and the quote dialog cast it to AutofitTextRel and rewrite it in place;
     * hideBorderTask passes it to stickerRemoveScrollViewPosition on every run.
     */
    private View selectedView;
    private String fontPath;
    private Typeface typeface;
    private SeekBar shadowIntensitySeekBar;
    private LinearLayout adLayout;
    private LinearLayout filterLayout;
    private RelativeLayout stickerLayer;
    private Animation hideAnimation;
    private Animation showAnimation;
    private RelativeLayout blurLayer;
    private String[] fontNames;
    private org.bramerel.card_maker.textDecorator.TextEditor textEditor;
    private Handler handler;
    /**
     * Mirror of the selected text's colour, filled by selectView, by text results and by the
     * colour setters.
     */
    private int textColor;
    private int shadowColor;
    private ViewPager mainPager;
    private String textGravity;
    private TabLayout tabLayout;
    /**
     * Restored items keyed for ordering. LoadCardItemsTask builds it in the background,
     * addCardItems walks it in key order, and StickerDecodeTask compares its size with
     * filterIndex.
     */
    HashMap<Integer, Object> itemsById;
    RelativeLayout layerLayout;
    String designType;
    /**
     * True while the hideBorderTask loop runs for the current touch. onTouchDown starts the loop
     * only when it is false, and onTouchUp clears it and removes the task.
     */
    boolean isImageLoaded;
    private Bitmap photoBitmap;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Value of the frametype extra, zero when absent. It becomes part of the gallery file name and
     * is passed on to SaveShareCard.
     */
    private int frameType;
    private String originalPath;
    private Animation bounceAnimation;
    private File outputFile;
    /**
     * Path of the image being worked on: the gallery or camera source before decoding, or the
     * temporary PNG that EditImageTask opens in the image editor. It keeps its last value until
     * one of these writes it again.
     */
    private String imagePath;
    private SharedPreferences preferences;
    private String selectedImagePath;
    private int designId;
    private String backgroundColorMode;
    private Bitmap pickedBitmap;
    private Bitmap sentBitmap;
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
    /**
     * Scroll view top minus 50 dp, computed in stickerScrollView. A needed shift smaller than this
     * moves the whole scroll view; a larger one shrinks the scroll view and scrolls its content.
     */
    private float stickerOffsetY;
    private String selectedCategory;
    private ViewPager filterPager;
    private SeekBar stickerRotateXSeekBar;
    private int widthSize;
    private SeekBar stickerRotateYSeekBar;
    private SeekBar alphaBar;
    private ColorSeekBar shadowColorBar;
    private ColorSeekBar textColorBar;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private ImageButton resetButton;
    private Button applyButton;
    /**
     * Layers panel bound in initViews to stickerContainer, layersFrame and applyButton. Its reset
     * runs each time the panel slides in.
     */
    private LayersFragment layersFragment;
    private FrameLayout frameContainer;
    private RelativeLayout colorPanel;
    private SeekBar textOpacitySeekBar;
    private SeekBar shadowOpacitySeekBar;
    private LinearLayout curvePanel;
    private LinearLayout alignmentPanel;
    private LinearLayout fontsLayout;
    private View dividerView;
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
    /**
     * Chooses the wording of the storage rationale dialog and of the denial toasts: 0 speaks of
     * reading photos from the device, any other value of saving them.
     */
    private int permissionType = 0;
    private int cardStripClosedTool = 5, cardStripOpenTool = 6;

    /**
     * Request codes used with onActivityResult. The other codes there are literals: 5 image
     * editor, 6 colour picked from a picture, 100 new text, 500 edited text and 101 sticker
     * picker. Permission requests use their own codes 0, 11, 12 and 14 in
     * onRequestPermissionsResult.
     */
    final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2;
    int maxDimension = 1000;
    /**
     * Counts photos added from the gallery or camera. The confirm button refuses to start
     * EditImageTask while the count is zero.
     */
    int editCount = 0;
    /**
     * Whether adContainer is showing; each tap on cropView flips it and animates the container out
     * or back in.
     */
    private boolean containerVisible = true;
    StickerAdapter stickerAdapter = null;
    /**
     * Set by openTextDecorator before asking for an edit. While true, a text result (request 500)
     * or a quote pick rewrites selectedView instead of adding a new text. It is cleared after the
     * rewrite, when request 500 comes back without RESULT_OK, and by onTextEditCancel.
     */
    private boolean editingText = false;
    /**
     * While true, openTextDecorator sends an empty text to the editor instead of the item's
     * current text. The first text result or quote pick sets it false, and nothing in this class
     * sets it back.
     */
    boolean isFirstRun = true;
    private View lastSelectedView = null;
    /**
     * labelViews[k] and sectionLayouts[k] describe the same text-panel tab; highlightTextTab
     * relies on both arrays sharing that order.
     */
    private TextView[] labelViews = new TextView[6];
    RelativeLayout[] sectionLayouts = new RelativeLayout[6];
    /**
     * Passed to Sticker.setFileName for every sticker and photo added by addSticker and
     * addImageSticker.
     */
    String colorModeName = "hue_color";
    int[] hueColors = null;
    private File cacheFile = null;
    String fontName = "";
    boolean isTouchLocked = false;
    /**
     * Shadow offsets last chosen on the X and Y angle bars, already mapped to the -11..10 range by
     * onProgressChanged. onColorSeekChanged treats a zero in either as no shadow set up yet and
     * resets both to 2.
     */
    private int selectedWidthIndex = 2;
    private int selectedHeightIndex = 2;
    /**
     * Mirrors of the selected text's shadow progress and text alpha. shadowState is also written
     * by onColorSeekChanged and by the shadow intensity bar.
     */
    int shadowState = 0, textAlpha = 100;
    String bgAlpha = "0";
    int bgAlpha2 = 0;
    float shadowSpread = 0;
    int bgColor = Color.BLACK;
    /**
     * Starting colour handed to PickColorFromImageActivity for the text-colour pick. selectView
     * and the text-colour setters keep it equal to the selected text's colour.
     */
    int lastTextColor = Color.parseColor("#ffffff");
    /**
     * Screen Y of the scroll view's top once the canvas has been laid out, recorded by a task that
     * displayBitmap posts. adjustScrollViewPosition moves the scroll view back to it; the value is
     * -1 until that task has run.
     */
    float lastScrollTopY = -1;
    private int scrollDelay = 50;
    int defaultColor = Color.parseColor("#ffffff");
    private String stickerPath = "";
    /**
     * Card metadata saved in CardDesign and read back by LoadCardTask. The setters match by
     * position, not by name: author goes to setName, cardTitle to setFont, cardPath to
     * setBackground, cardFileName to setBorder and backgroundPath to setCaption, and loading reads
     * them back through the matching getters. cardPath starts as Temp_Path, the applyFrame
     * category that reloads the background from cardFileName.
     */
    String cardFileName = "", cardPath = "Temp_Path", backgroundPath = "", cardTitle = "", savedImagePath = "";
    int currentPosition = 0;
    /**
     * Lets showRetrieveError appear at most once per editor: every caller checks it and clears it
     * when it shows the dialog.
     */
    boolean awaitingThumbnail = true;
    /**
     * Drawable id of the chosen texture, stored by applyFrame and read by applyFrameBitmap when it
     * tiles the texture.
     */
    private int textureResId = 0;
    /**
     * Set false when a restored sticker is handed to StickerDecodeTask; StickerDecodeTask sets it
     * true again once filterIndex reaches the number of restored items.
     */
    boolean allStickersLoaded = true;
    /**
     * True when the editor was opened with LOAD_USER_DESIGN_KEY. onCreate then skips the frame
     * image load and starts LoadCardTask after layout instead.
     */
    boolean isRestored = false;
    String selectedStickerName = "";
    boolean isBlurTouchAllowed = false;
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
     * Image view beneath the canvas. Any touch on it closes the editing panels and clears the
     * selection through the listener set in initTextTabs; images sent from other apps are shown in
     * it.
     */
    static ImageView backgroundView;
    static Animation fadeOutAnimation;
    public static LinearLayout addQuoteLayout;

    Animation blinkAnimation;
    Animation pulseInAnimation;
    Animation shakeAnimation;
    SeekBar stickerScaleSeekBar;
    Runnable hideBorderTask;
    RelativeLayout.LayoutParams cardLayoutParams;
    RelativeLayout.LayoutParams frameLayoutParams;
    /**
     * Holds the quotes fetched from the server and backs the list shown by showQuoteDialog.
     */
    QuotesAdapter quotesAdapter;
    private FrameLayout adContainer;
    private int maxCanvasWidth;
    private RelativeLayout mainCanvasLayout;
    private int sdkVersion;
    private String orientation;

    /**
     * Design being restored or last loaded. It is set from DESIGN_ID_KEY, overwritten from the
     * loaded CardDesign, and used by LoadCardItemsTask to fetch that design's texts and stickers.
     */
    private long cardId;

    ImageView logoView;
    LinearLayout colorsPanel;
    LinearLayout fontsPanel;
    LinearLayout rotatePanel;
    private TextEditor bgPicker;
    private LinearLayout duplicatePanel;
    private TextStyleEditor textStyleEditor;
    private SeekBar stickerHueSeekBar;
    private RelativeLayout rotationHeaderLayout;
    private View colorOpacityTab;
    Animation openAnimation;
    Animation closeAnimation;
    private View anchorView;

    String bgDrawable;
    int stickerColor;
    /**
     * Last value of the text alpha bar. showViewControls puts it back on the bar when a text is
     * selected, unless it is still 0.
     */
    private int textAlphaProgress;

    public static LinearLayout optionsBar;

    private String currentFilter;
	public static LinearLayout colorPickerLayout;
	/**
	 * Static flag read by saveCanvasImage's dismiss listener: set false before the save thread
	 * starts and true only after the design has reached the database. saveImageToFile also sets it
	 * after writing a file.
	 */
	public static boolean imageSaved;
	public static int selectedPosition;
	static Animation slideUpAnimation, slideDownAnimation;
	/**
	 * How far stickerScrollView last shifted the canvas. stickerRemoveScrollViewPosition subtracts
	 * it when placing the dragged item and sets it to 0 when the content cannot scroll any lower.
	 */
	int scrollTarget, lastScrollTarget;
	/**
	 * Drawable name of the chosen background or texture (res in applyFrame). It is saved as the
	 * design's name and passed back as res when the design is restored.
	 */
	String author = "";
	private ScrollView scrollView;
	private String categoryName;

	/**
	 * Collects the design and its items for CardDatabase.saveCard. saveDesign creates it once, and
	 * collectSaveData clears its lists before each fill.
	 */
	private SavedCard saveData;
    /**
     * Result of Bitmap.compress in saveImageToFile, read by its dismiss listener to choose between
     * opening SaveShareCard and showing the memory-error dialog.
     */
    boolean imageWritten;
    /**
     * Percent of the shorter side used as the radial gradient radius. With a fitted 1080 x 1440
     * bitmap and a value of 50, the radius is 1080 * 50 / 100 = 540.
     */
    private int clickCount;
    /**
     * Colours of the Gradient background built in applyFrame; gradientType LINEAR gives a linear
     * gradient and any other value a radial one, with gradientOrientation as the direction.
     */
    int[] gradientColors;
    String gradientType;
    /**
     * Counts restored items placed on the canvas by addCardItems and StickerDecodeTask; compared
     * with itemsById.size() to tell when every item is in.
     */
    int filterIndex;

    Animation panelShowAnimation;
    Animation panelHideAnimation;
    Animation menuShowAnimation;
    Animation menuHideAnimation;
    Animation toolAnimation;

    String currentFontName;


    /**
     * Returns the longer side divided by targetSize, rounded to the nearest integer. Only outWidth
     * and outHeight are read, so options must come from a bounds-only decode. Example: 3000 x 4000
     * with 720 gives round(5.56) = 6; a longer side under 360 gives 0, which BitmapFactory treats
     * as 1.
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
     * Adjusts a size against AppController's screen size. On a portrait or square screen only a
     * height taller than the screen changes: 1080 x 2400 on 1080 x 1920 becomes 1080 x 1920
     * (screenHeight * width / screenWidth). On a landscape screen a height over the screen height
     * keeps the height and scales the width by height / screenHeight: 1000 x 1500 on 1920 x 1080
     * gives 2666 x 1500.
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
     * Requests both storage permissions with code 0. When the system would show no rationale for
     * either permission, the request goes straight out; otherwise a dialog explains first and its
     * Continue button sends the same request. onRequestPermissionsResult has no case for code 0,
     * so a grant does nothing further and a denial shows a toast worded by permissionType.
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

        // Rationale dialog without a title: the negative choice shows a toast and closes it, the
        // Continue choice asks again and closes it.
        final Dialog permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.setContentView(org.bramerel.frames.R.layout.permissions_dialog);
        TextView tvNegative = (TextView) permissionDialog.findViewById(org.bramerel.frames.R.id.negative_tv);
        TextView tv_dialog = (TextView) permissionDialog.findViewById(org.bramerel.frames.R.id.dialog_text);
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
                ActivityCompat.requestPermissions(MainCanvasActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                permissionDialog.dismiss();
            }

        });
        permissionDialog.show();
    }


    /**
     * Writes a JPEG at quality 90 to DCIM/FramesMaker, where My Creations lists images. The name
     * takes a random number from 0 to 9999, so names can repeat. An existing file with the same
     * name is deleted and replaced.
     */
    private void saveBitmapToGallery(Bitmap image) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        File myDir = new File(root + "/FramesMaker/");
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
            // Compression runs on the caller's thread, which for SaveCardTask is its background
            // thread. A failure is printed and the media scan below still runs.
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
     * Turning the drawing cache off and on discards any stale cache, so getDrawingCache renders
     * the layout as it is now. The bitmap is made before the cache is disabled again, because
     * disabling releases the cached bitmap. Any exception leaves null, which SaveCardTask checks
     * before saving.
     */
    public Bitmap captureLayout(RelativeLayout layout) {
        layout.setDrawingCacheEnabled(false);
        layout.setDrawingCacheEnabled(true);
        Bitmap bitmap = null;
        try {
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

        // A text edit cancelled in the text editor ends there: the next text or quote is a new one.
        if (resultCode != Activity.RESULT_OK && requestCode == 500)
            editingText = false;
        // From here on every case runs with RESULT_OK.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {

            case REQUEST_GALLERY:
                if (requestCode == REQUEST_GALLERY) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            try {
                                final Uri imageUri = data.getData();
                                String filePathColumn[] = {MediaStore.Images.Media.DATA};
                                // The picked Uri is turned into a file path through the DATA
                                // column. When the query returns no cursor, imagePath keeps the
                                // value it held before.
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

                                // Two-pass decode: the first pass reads only the size,
                                // BitmapUtils.calculateInSampleSize then sets the sample size for
                                // a 720 x 720 target, and the second pass loads the pixels.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(imagePath, options);
                                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxImageSize, maxImageSize);
                                options.inJustDecodeBounds = false;
                                photoBitmap = BitmapFactory.decodeFile(imagePath, options);

                                // Must run after photoBitmap is decoded, because it flips or
                                // rotates that bitmap according to the EXIF tag of the file at
                                // imagePath.
                                fixImageOrientation();

                                editCount++;
                                if(photoBitmap !=null){
                                    // Photos go into secondaryCanvasLayout as IMAGE stickers; the
                                    // new one is bordered and its values loaded into the sticker
                                    // bars.
                                    addImageSticker("0","",photoBitmap);
                                }confirmFab.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                            }
                        }
                    }
                }
                break;
            // Image editor result (openImageEditor, request 5). The edited bitmap replaces the
            // main image of every bordered sticker in both containers, so the sticker chosen when
            // EditImageTask started must still be bordered when this result arrives.
            case 5:
                if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
                    try {
                        // getBitmapFromResult reads the bitmap from the returned Uri and then
                        // deletes the file behind it and its media entry, so the bitmap held here
                        // is what remains of the edit.
                        pickedBitmap = getBitmapFromResult(data, 2, 1);
                        if (pickedBitmap != null) {
                            // Replace the image of the selected sticker in both layers
                            int itemCount = stickerContainer.getChildCount();
                            for (int i = 0; i < itemCount; i++) {
                                View v = stickerContainer.getChildAt(i);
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
                    // The colour picked from the picture goes to the text colour or the shadow
                    // colour, as its way says, of the text at the position sent.
                    Bundle extras = data.getExtras();
                    applyTextColor(extras.getInt(AppConstants.pickedColorKey), extras.getString(AppConstants.pickedWayKey),
                            extras.getInt(AppConstants.pickedColorVisiblePosKey));
                    return;
                }
            // New text (request 100, from addTextLayout) and edited text (request 500, from
            // openTextDecorator) share one path. Each key falls back to a default: 200 dp for
            // width and height, primaryColor for the text, secondaryColor for the shadow, text
            // alpha 100, background alpha 255, rotation 0 and alignment C.
            case 100:
            case 500:
                try {
                    Bundle bundle = data.getExtras();
                    org.bramerel.card_maker.textDecorator.textmodule.Quote quote = new org.bramerel.card_maker.textDecorator.textmodule.Quote();
                    quote.setPosX(bundle.getFloat(AppConstants.textPositionXKey, 0.0f));
                    quote.setPosY(bundle.getFloat(AppConstants.textPositionYKey, 0.0f));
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

                    // The same values go into the activity's mirror fields, read later by the
                    // colour pickers and bars. shadowSpread takes the rotation and bgAlpha the
                    // background drawable name, in the same way LoadCardItemsTask fills them.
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

                    // Editing reuses the selected view (the one double tapped), which must be an
                    // AutofitTextRel. The 3D rotation and curve values are kept from that view
                    // because the editor does not return them.
                    if (editingText) {
                        // Update the text being edited
                        quote.setXRotateProg(((AutofitTextRel) selectedView).getXRotateProg());
                        quote.setYRotateProg(((AutofitTextRel) selectedView).getYRotateProg());
                        quote.setZRotateProg(((AutofitTextRel) selectedView).getZRotateProg());
                        quote.setCurveRotateProg(((AutofitTextRel) selectedView).getCurveRotateProg());

                        // The rotation bars move to the item's own values, so later bar changes
                        // continue from its current angles.
                        textRotateVerticalSeekBar.setProgress(((AutofitTextRel) selectedView).getXRotateProg());
                        textRotateHorizontalSeekBar.setProgress(((AutofitTextRel) selectedView).getYRotateProg());
                        textCurveBendSeekBar.setProgress(((AutofitTextRel) selectedView).getZRotateProg());
                        try {

                            // The curve bar shows 250 minus the stored curve: a curve of 40 puts
                            // the bar at 210, a curve of -30 at 280. A stored curve of exactly 250
                            // puts the bar at 250 rather than 0.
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
                        ((AutofitTextRel) selectedView).setTextInfo(quote, false);

                        int count = stickerContainer.getChildCount();
                        // The net effect is that the edited text ends with its border shown,
                        // marking it as the selected item.
                        if (count != 0) {
                            View v = selectedView;
                            if (v instanceof org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) {
                                ((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) v).setBorderVisibility(false);

                                if (((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) v).getBorderVisibility() == false) {
                                    ((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) v).setBorderVisibility(true);
                                }
                            }
                        }
                        editingText = false;
                    } else {
                        // A new text starts level: 45, 45 and 180 are the bar positions at which
                        // onProgressChanged passes angles of 45 - 45 = 0 and 180 - 180 = 0, and a
                        // curve bar at 250 gives a curve of 250 - 250 = 0.
                        quote.setXRotateProg(45);
                        quote.setYRotateProg(45);
                        quote.setZRotateProg(180);
                        quote.setCurveRotateProg(0);

                        textRotateVerticalSeekBar.setProgress(45);
                        textRotateHorizontalSeekBar.setProgress(45);
                        textCurveBendSeekBar.setProgress(180);
                        curveSeekBar.setProgress(250);
                        shadowIntensitySeekBar.setProgress(0);

                        // The new view is added to stickerContainer before setTextInfo and
                        // setParentSize, gets a generated id, and reports its events to this
                        // activity through setAutofitTextListener.
                        org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel autofitTextRel = new org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel(this);

                        stickerContainer.addView(autofitTextRel);
                        autofitTextRel.setTextInfo(quote, false);
                        autofitTextRel.setId(View.generateViewId());
                        autofitTextRel.setAutofitTextListener(this);
                        autofitTextRel.setBorderVisibility(false);
                        autofitTextRel.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        // addView appends, so the last child is the text just created; turning its
                        // border on makes it the selected item.
                        int count = stickerContainer.getChildCount();
                        if (count != 0) {
                            View v = stickerContainer.getChildAt(count - 1);
                            if (v instanceof org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) {
                                if (((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) v).getBorderVisibility() == false) {
                                    ((org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel) v).setBorderVisibility(true);
                                }
                            }
                        }

                    }
                    // With a text now selected, the text tool panel slides in and the bottom bar
                    // is hidden.
                    if (bottomPanel.getVisibility() == View.GONE) {
                        bottomPanel.setVisibility(View.VISIBLE);
                        bottomPanel.startAnimation(showAnimation);
                        hideBottomBar();

                    }

                } catch (Exception e) {
                }
                return;

            // Sticker picker result (request 101). Glide loads FULL_IMAGE_NAME as a bitmap with
            // full disk caching, high priority and no animation, and onResourceReady, called on
            // the main thread, adds it as an icon sticker in stickerContainer.
            case 101:
                try {
                    String name = data.getStringExtra("FULL_IMAGE_NAME");
                    if(name!=null){
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate()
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
                // The picked path comes from the static cameraImagePath, not from data. When
                // cameraImagePath is null, only a retry toast is shown.
                if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
                    try {
                        // The path was stored by createImageFile before the camera opened.
                        if (cameraImagePath != null) {
                            imagePath = cameraImagePath;
                            originalPath = cameraImagePath;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            photoBitmap = BitmapFactory.decodeFile(originalPath, options);
                            options.inJustDecodeBounds = true;
                            // calculateSampleSize reads the dimensions recorded by the previous
                            // decode, which reads only the size. The second decode then loads the
                            // bitmap at that reduced size.
                            options.inSampleSize = calculateSampleSize(options, maxImageSize);
                            options.inJustDecodeBounds = false;
                            // The second decode reads imagePath, which was set equal to
                            // originalPath above.
                            photoBitmap = BitmapFactory.decodeFile(imagePath, options);
                            fixImageOrientation();
                            editCount++;
                            addImageSticker("0","",photoBitmap);
                            confirmFab.setVisibility(View.VISIBLE);
                            // break leaves the switch, so the retry toast below is skipped.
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
     * Applies the EXIF orientation of the file at imagePath to photoBitmap. TRANSPOSE and
     * TRANSVERSE are handled as plain 90 and 270 degree rotations, without a flip. A missing tag
     * counts as normal. Any error leaves the bitmap as it was decoded.
     */
    private void fixImageOrientation() {
        // EXIF data is read from the file, so photoBitmap must have been decoded from imagePath.
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    photoBitmap = flipBitmap(photoBitmap, true, false);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    photoBitmap = rotateBitmap(photoBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    photoBitmap = flipBitmap(photoBitmap, false, true);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                case ExifInterface.ORIENTATION_ROTATE_90:
                    photoBitmap = rotateBitmap(photoBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                case ExifInterface.ORIENTATION_ROTATE_270:
                    photoBitmap = rotateBitmap(photoBitmap, 270);
                    break;
                default:
                    break;
            }

        } catch(Throwable t) {
        }
    }
    /**
     * createBitmap runs the whole source through the matrix and sizes the result to the rotated
     * bounds, so a 90 degree turn makes 800 x 600 into 600 x 800; filtering is on for smoother
     * pixels.
     */
    private static Bitmap rotateBitmap(Bitmap source, int degrees) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Back either closes the card strip or asks before leaving. The slide animations are loaded
     * again on each press into the shared static fields.
     */
    @Override
    public void onBackPressed() {
        bottomBarSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_up);
        bottomBarSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_down);
        doneLayoutDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_down);
        doneLayoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_up);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_slide_from_top);
        // Tool state 6 means the card strip is open. Back then closes the strip, shows bottomBar
        // again and drops to state 5 instead of leaving the editor.
        if (activeTool == cardStripOpenTool) {
            horizontalCards.startAnimation(pushLeftInAnim);
            horizontalCards.setVisibility(View.INVISIBLE);
            bottomBar.setAnimation(bottomBarSlideIn);
            bottomBar.setVisibility(View.VISIBLE);
            activeTool = cardStripClosedTool;
        } else {
            // The exit dialog cannot be dismissed by Back or an outside tap. The positive button
            // calls the superclass onBackPressed, which finishes the activity; the negative one
            // only closes the dialog.
            final Dialog exitDialog = new Dialog(this);
            exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.alert_dialog_exit);
            exitDialog.setCancelable(false);
            TextView message = (TextView) exitDialog.findViewById(R.id.message);
            message.setText(Html.fromHtml("<font color='#000000'>Sure you want to leave Editor? Changes will be lost" + "</font>"));
            // A transparent window background leaves only the layout's own shape visible.
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            exitDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.cancel();
                    MainCanvasActivity.super.onBackPressed();
                }
            });
            exitDialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            exitDialog.show();
        }
    }

    /**
     * preScale(-1, 1) or (1, -1) mirrors about the origin; createBitmap shifts the mirrored image
     * back into positive coordinates, so the result keeps the source size.
     */
    public static Bitmap flipBitmap(Bitmap src, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {

        // Setup order matters: orientation lock and layout first, then shared helpers and
        // preferences, then click handlers, then any incoming image, then initViews and
        // initTextTabs, which use views found here, and last the restore task.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        isRestored = intent.getBooleanExtra("LOAD_USER_DESIGN_KEY", false);
        try {
            // Portrait and Square lock the screen upright and Landscape locks it sideways. Missing
            // extras throw into the catch, which locks it upright; any other value leaves
            // orientation free.
            orientation = intent.getExtras().getString("ORIENTATION");
            if (orientation.equals("Portrait") || orientation.equals("Square")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if (orientation.equals("Landscape")){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main_canvas);
        // Registered here and unregistered in onDestroy; the receiver hides the ad area once the
        // stored subscription flag is true.
        registerReceiver(broadcastReceiver, new IntentFilter(AppConstants.billingBroadcastIntent));
        sdkVersion = Build.VERSION.SDK_INT;
        // This helper is replaced by displayBitmap; until then it supplies the screen size to the
        // sticker and frame code.
        canvasHelper = new CanvasHelper(this);
        canvasHelper.initialize();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = preferences.edit();
        // A categoryId of -1 means none is set in memory; it is then read from CATEGORY_ID in
        // preferences, and the quotes request uses it.
        if (AppController.categoryId == -1) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            AppController.categoryId = preferences.getInt("CATEGORY_ID", -1);
        }
        progressDialog = new SpotsDialog(this, R.style.DialogCustom);
        quotesAdapter = new QuotesAdapter(this);
        hideButtonAnim = AnimationUtils.loadAnimation(this, R.anim.hide_button_anims);
        adContainer = (FrameLayout) findViewById(R.id.container_body);
        cropView = (ImageView) findViewById(R.id.show_hide);
        // Toggles the ad container: each tap flips containerVisible, slides the container out or
        // back, and swaps the toggle icon.
        cropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerVisible) {
                    containerVisible = false;
                    animateViewVisibility(adContainer, false);
                } else {
                    containerVisible = true;
                    animateViewVisibility(adContainer, true);
                }
            }
        });

        bottomBarSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_down);
        bottomBarSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_up);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_slide_from_top);
        scrollView = (ScrollView) findViewById(R.id.main_scrollview);
        shareImageLayout = (LinearLayout) findViewById(R.id.share_image_ll);
        addPicLayout = (LinearLayout) findViewById(R.id.add_pic_ll);
        addQuoteLayout = (LinearLayout) findViewById(R.id.input_data_ll);
        confirmFab = (FloatingActionButton) findViewById(R.id.edit_image_fab);
        addTextLayout = (LinearLayout) findViewById(R.id.text_ll);
        addStickerLayout = (LinearLayout) findViewById(R.id.stickers_ll);
        // Opens the sticker picker; the chosen sticker comes back as request 101.
        addStickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), StickersActivity.class), 101);
            }
        });


        // Starts the text decorator with empty extras for a new text; the result comes back as
        // request 100.
        addTextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getApplicationContext(), TextDecoratorActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });

        // Share asks for storage permissions on Android 6 and newer when writing is not allowed
        // yet (request 14). A grant under code 14 goes straight to SaveCardTask, whereas an
        // already granted permission, or an older Android, shows the save choice dialog.
        shareImageLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(MainCanvasActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                                        .permission.WRITE_EXTERNAL_STORAGE},
                                14);
                    else showSaveDialog();

                }
                else showSaveDialog();

            }

        });

        // Adding a photo needs both storage permissions on Android 6 and newer; without them the
        // rationale flow runs. With them, or on older Android, a chooser offers the gallery
        // (request 2) or the camera, which first checks the camera permission.
        addPicLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(MainCanvasActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED || hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        permissionType = 0;
                        requestStoragePermission();
                    }else {
                        final Dialog dialog = new Dialog(MainCanvasActivity.this);

                        dialog.setContentView(R.layout.camera_gallery_selection);
                        dialog.setTitle("Choose From");

                        ImageButton exitBut = (ImageButton) dialog.findViewById(R.id.btnExit);
                        exitBut.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        View choosePathBut = dialog.findViewById(R.id.btnChoosePath);
                        choosePathBut.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                pickImageFromGallery();
                                dialog.dismiss();

                            }
                        });

                        View takePhotoBut = dialog.findViewById(R.id.btnTakePhoto);
                        takePhotoBut.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                requestCameraPermission();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
                else{

                    // Same chooser as above, for Android versions that grant storage access at
                    // install time.
                    final Dialog dialog = new Dialog(MainCanvasActivity.this);

                    dialog.setContentView(R.layout.camera_gallery_selection);
                    dialog.setTitle("Choose From");

                    ImageButton exitBut = (ImageButton) dialog.findViewById(R.id.btnExit);
                    exitBut.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    View choosePathBut = dialog.findViewById(R.id.btnChoosePath);
                    choosePathBut.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            pickImageFromGallery();
                            dialog.dismiss();

                        }
                    });

                    View takePhotoBut = dialog.findViewById(R.id.btnTakePhoto);
                    takePhotoBut.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            requestCameraPermission();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

            }
        });


        // editCount counts photos added; with at least one, EditImageTask writes the selected
        // sticker's bitmap to a temporary file and opens the image editor on it.
        confirmFab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editCount == 0) {
                    Toast.makeText(getApplicationContext(), "No Pic to edit, add one!!", Toast.LENGTH_SHORT).show();
                } else if (editCount >= 1) {
                    new EditImageTask().execute(new Void[0]);
                }
            }
        });

        // The indeterminate spinner runs until loadQuotesByCategory's callback hides it; a
        // successful response fills the adapter and opens the quote dialog.
        addQuoteLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                quotesAdapter.loadQuotesByCategory(AppController.categoryId);
            }
        });


        backButton = (ImageButton) findViewById(R.id.shapes);


        bottomBar = (LinearLayout) findViewById(R.id.bottomMainLl);


        bottomBarSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_up);
        bottomBarSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_down);
        doneLayoutDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_down);
        doneLayoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_up);

        pulseInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
        bottomBarSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_up);
        bottomBarSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_down);
        doneLayoutDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_down);
        doneLayoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_up);

        alphaAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_up);
        layoutDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_down);
        doneLayoutUpAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_up);
        blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_down);

        leftPanelSlideInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        rightPanelSlideInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_in);

        // Temporary picture file under external storage when it is mounted, otherwise under the
        // app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            outputFile = new File(Environment.getExternalStorageDirectory(), "temp_pic.jpg");

        } else {

            outputFile = new File(getFilesDir(), "temp_pic.jpg");

        }
        blurLayer = (RelativeLayout) findViewById(R.id.touch_remove_rl);
        blurLayer.setOnClickListener(this);
        previewImage = (ImageView) findViewById(R.id.frame_card_iv);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Screen width capped at 1050 pixels.
        maxCanvasWidth = screenWidth;

        if (maxCanvasWidth > 1050)
            maxCanvasWidth = 1050;


        frameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundView = (ImageView) findViewById(R.id.gallery_camera_iv);

        overlayLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        canvasSize2 = new Point();
        paint = new Paint();


        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_right_in2);
        scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale1);
        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_in);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_out);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        pushLeftInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_left_in2);
        canvasSize = new int[]{};
        scaledSize = new int[]{};
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Screen size scaled down by 1.4 and 1.25: a 1080 x 1920 screen gives 771 x 1536.
        canvasSize2.set((int) (screenWidth / 1.4), (int) (screenHeight / 1.25));


        horizontalCards = (HorizontalScrollView) (findViewById(R.id.horizontal_cards));
        cardsLayout = (LinearLayout) (findViewById(R.id.cards));
        mainCanvasLayout = (RelativeLayout) (findViewById(R.id.main_canvas_rl));
        cardLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        frameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        // Started by another app's share: for image types, the EXTRA_STREAM Uri is decoded into
        // sentBitmap and also shown in backgroundView.
        if (action != null && action.equals(Intent.ACTION_SEND)) {
            if (type.startsWith("image/") || type.startsWith("*/*")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                    Uri imageUri = (Uri) extras.get(Intent.EXTRA_STREAM);
                    sentBitmap = ReceivedImageLoader.loadUri(imageUri, this);
                    backgroundView.setImageURI(imageUri);
                }
            }
        } else if (action != null && (action.equals(Intent.ACTION_VIEW) || action.equals(Intent.ACTION_EDIT) || action.equals(Intent.ACTION_PICK))) {
            // View, edit and pick intents carry the image in the data Uri instead of an extra.
            Uri imageUri = intent.getData();
            if (imageUri != null) {
                sentBitmap = ReceivedImageLoader.loadUri(imageUri, this);
                backgroundView.setImageURI(imageUri);
            }
        } else {
            // Launch from within the app. A restored design skips the frame load; LoadCardTask
            // applies its background later.
            intent = getIntent();
            intent.getExtras().getInt("position");
            if (!isRestored) {
                try {

                    orientation = intent.getExtras().getString("ORIENTATION");
                    imageName = intent.getExtras().getString("FULL_IMAGE_NAME");
                    frameType = intent.getExtras().getInt("frametype", 0);
                    // All three known orientations start the same frame load on the thread pool;
                    // ImageLoadTask fills previewImage and uses progressBar. Any other value loads
                    // nothing.
                    if (orientation.equals("Portrait")) {
                        new ImageLoadTask(this, imageName, previewImage, progressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageName);
                    } else if (orientation.equals("Landscape")) {
                        new ImageLoadTask(this, imageName, previewImage, progressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageName);
                    } else if (orientation.equals("Square")) {
                        new ImageLoadTask(this, imageName, previewImage, progressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageName);
                    }
                } catch (Exception e) {

                }
            }
        }

        // Portrait cards empty the card strip. A null orientation throws inside the try and is
        // ignored.
        try {
            if (orientation.equals("Portrait")) {
                cardsLayout.removeAllViews();

            }
        } catch (Exception e) {

        }
        // Without read permission, write permission is requested under code 11; a grant then opens
        // the gallery picker from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        }
        // initViews must run before displayBitmap, which sizes canvasLayout and reads views found
        // there.
        initViews();
        // An image sent or viewed from another app is the card's picture: it sizes the canvas
        if (sentBitmap != null) displayBitmap(sentBitmap, "done");
        // initTextTabs sets the touch listener on backgroundView and the layout of scrollView,
        // both found above.
        initTextTabs();
        for (RelativeLayout tab : sectionLayouts) tab.setOnClickListener(this);
        // The three colour buttons of the text panel are handled by onClick.
        for (int id : new int[]{R.id.text_choose_color_ib, R.id.text_pick_color_ib, R.id.text_shadow_pick_color_ib}) findViewById(id).setOnClickListener(this);
        stickerRotateXSeekBar = (SeekBar) findViewById(R.id.sticker_rotate_seekbar_vertical);
        stickerRotateYSeekBar = (SeekBar) findViewById(R.id.sticker_rotate_seekbar_horizontal);
        stickerRotateZSeekBar = (SeekBar) findViewById(R.id.sticker_rotate_seekbar);
        stickerScaleSeekBar = (SeekBar) findViewById(R.id.sticker_compress_seekbar);
        textRotateVerticalSeekBar = (SeekBar) findViewById(R.id.text_rotate_vertical_seekbar);
        textRotateHorizontalSeekBar = (SeekBar) findViewById(R.id.text_rotate_horizontal_seekbar);
        textCurveBendSeekBar = (SeekBar) findViewById(R.id.text_curve_bend_seekbar);
        curveSeekBar = (SeekBar) findViewById(R.id.text_curve_bend_seekbar1);


        // Calling setProgress after a listener is attached calls onProgressChanged, which changes
        // only bordered items; the sticker bars start at their neutral positions 45, 45 and 180,
        // and scale 10.
        stickerRotateXSeekBar.setOnSeekBarChangeListener(this);
        stickerRotateYSeekBar.setOnSeekBarChangeListener(this);
        stickerRotateZSeekBar.setOnSeekBarChangeListener(this);
        stickerScaleSeekBar.setOnSeekBarChangeListener(this);

        stickerRotateXSeekBar.setProgress(45);
        stickerRotateYSeekBar.setProgress(45);
        stickerRotateZSeekBar.setProgress(180);
        stickerScaleSeekBar.setProgress(10);
        textRotateVerticalSeekBar.setOnSeekBarChangeListener(this);
        textRotateHorizontalSeekBar.setOnSeekBarChangeListener(this);
        textCurveBendSeekBar.setOnSeekBarChangeListener(this);
        curveSeekBar.setOnSeekBarChangeListener(this);
        textRotateVerticalSeekBar.setProgress(45);
        textRotateHorizontalSeekBar.setProgress(45);
        textCurveBendSeekBar.setProgress(180);
        curveSeekBar.setProgress(250);
        // Created on the main thread, so hideBorderTask runs on the main thread.
        handler = new Handler();
        // Once posted, this task re-posts itself every scrollDelay milliseconds until
        // handler.removeCallbacks(hideBorderTask) is called. scrollDelay starts at 50, so it runs
        // about 20 times a second.
        hideBorderTask = new Runnable() {

            @Override
            public void run() {
                if (scrollView != null) {
                    stickerRemoveScrollViewPosition(selectedView);
                }
                handler.postDelayed(this, scrollDelay);
            }
        };
        bottomPanel.setVisibility(View.GONE);
        showBottomBar();
        // A saved design is rebuilt after this method returns: posting to mainCanvasLayout defers
        // LoadCardTask to a later pass of the main loop, when the views found above are in place.
        if (isRestored) {
            designType = getIntent().getExtras().getString("DESIGN_TYPE_KEY");
            final long designId = cardId = getIntent().getLongExtra("DESIGN_ID_KEY", 0L);
            mainCanvasLayout.post(new Runnable() {
                @Override
                public void run() {
                    new LoadCardTask().execute("" + designId);
                }
            });
        }
    }

    /**
     * Finds the editor's panels and bars and wires their listeners. preferences must already be
     * set, since the watermark check reads it.
     */
    private void initViews(){
        typeface =  FontUtils.getDefaultTypeface(this);
        layersFrame = (FrameLayout) findViewById(R.id.layers_container);
        bottomPanel  = (RelativeLayout) findViewById(R.id.text_controls_container_rl);
        borderLayer = (RelativeLayout) findViewById(R.id.sticker_control_container);
        // These three buttons carry the text-alignment ids; onClick maps them to applyTextGravity
        // with L, R and C.
        undoButton = (ImageButton) findViewById(R.id.align_text_left);
        undoButton.setOnClickListener(this);
        redoButton = (ImageButton) findViewById(R.id.align_text_right);
        redoButton.setOnClickListener(this);
        resetButton = (ImageButton) findViewById(R.id.align_text_center);
        resetButton.setOnClickListener(this);
        // canvasLayout is the area captured when saving; stickerContainer and
        // secondaryCanvasLayout sit inside the editor layout and are the two containers every edit
        // loop walks.
        canvasLayout = (RelativeLayout) findViewById(R.id.main_top_rl);
        stickerContainer = (RelativeLayout) findViewById(R.id.txt_sticker_container_rl);
        secondaryCanvasLayout = (RelativeLayout) findViewById(R.id.image_container_rl);
        layerPanel = (LinearLayout)findViewById(R.id.seekbar_container);
        alphaBar = (SeekBar) findViewById(R.id.sticker_alpha_seekbar);
        shadowIntensitySeekBar = (SeekBar) findViewById(R.id.text_intensity_seekbar);
        shadowXSeekBar = (SeekBar) findViewById(R.id.x_angle_seekbar_shadow);
        shadowYSeekBar = (SeekBar) findViewById(R.id.y_angle_seekbar_shadow);
        shadowColorBar  = (ColorSeekBar) findViewById(R.id.shadow_color_seek_bar);
        shadowColorBar.setOnSeekBarColorChangedListener(this);
        textColorBar = (ColorSeekBar) findViewById(R.id.textColorSeekbar);
        textColorBar.setOnSeekBarColorChangedListener(this);
        stickerHueSeekBar  = (SeekBar) findViewById(R.id.sticker_hue_seekbar);

        // All these bars report to onProgressChanged, which tells them apart by id.
        alphaBar.setOnSeekBarChangeListener(this);
        shadowIntensitySeekBar.setOnSeekBarChangeListener(this);
        shadowXSeekBar.setOnSeekBarChangeListener(this);
        shadowYSeekBar.setOnSeekBarChangeListener(this);
        stickerHueSeekBar.setOnSeekBarChangeListener(this);

        duplicatePanel = (LinearLayout) findViewById(R.id.duplicate_sticker_ll);
        duplicatePanel.setOnClickListener(this);
        // The hue bar starts at 2, the value addSticker and addImageSticker also set before
        // copying it into a new sticker's opacity.
        stickerHueSeekBar.setProgress(2);
        shadowIntensitySeekBar.setProgress(0);

        creditsLayout = (LinearLayout) findViewById(R.id.watermark_ll);
        creditsLayout.setOnClickListener(this);
        // UserSession supplies the logged-in user, or null when there is none.
        UserInfo userInfo = UserSession.getUserInfo(getApplicationContext());
        boolean isSubscribed = preferences.getBoolean("isSubscribedUser",false);
        // The watermark is only shown to unsubscribed users with role 3
        if (isSubscribed || userInfo == null || userInfo.getRole()!=3){
            creditsLayout.setVisibility(View.GONE);
        }
        controlsLayout = (LinearLayout) findViewById(R.id.text_editor_container_ll);
        showAnimation = AnimationHelper.createSlideUpAnimation(this);
        hideAnimation = AnimationHelper.createSlideDownAnimation(this);
        textAlphaSeekBar = (SeekBar) findViewById(R.id.text_color_alpha_seekbar);
        textAlphaSeekBar.setOnSeekBarChangeListener(this);
        colorPanel = (RelativeLayout) findViewById(R.id.sticker_hue_rl);
        // Consumes clicks so they do not reach the views below
        controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){ }
        });
        // applyButton opens and closes the layers panel (btn_layers_show_hide in onClick).
        applyButton = (Button)findViewById(R.id.btn_layers_show_hide);
        applyButton.setOnClickListener(this);
        fontsPanel = (LinearLayout) findViewById(R.id.text_fonts_tab_ll);
        colorsPanel = (LinearLayout) findViewById(R.id.text_pick_color_ll);
        rotatePanel = (LinearLayout) findViewById(R.id.text_shadow_ll);
        multiColorPanel = (LinearLayout) findViewById(R.id.multicolor_ll);
        alignmentPanel = (LinearLayout) findViewById(R.id.text_alignement_controls_ll);
        curvePanel = (LinearLayout) findViewById(R.id.text_curve_show_ll);
        labelViews[0] = (TextView) findViewById(R.id.text_fonts_tv);
        labelViews[1] = (TextView) findViewById(R.id.txt_colors_tv);
        labelViews[2] = (TextView) findViewById(R.id.txt_multi_color);
        labelViews[3] = (TextView) findViewById(R.id.text_curve_tv);
        labelViews[4] = (TextView) findViewById(R.id.text_shadow_tv);
        labelViews[5] = (TextView) findViewById(R.id.text_alignment_tv);
        sectionLayouts[0] = (RelativeLayout) findViewById(R.id.text_fonts_rl);
        sectionLayouts[1] = (RelativeLayout) findViewById(R.id.text_colors_rl);
        sectionLayouts[2] = (RelativeLayout) findViewById(R.id.lay_multi_color);
        sectionLayouts[3] = (RelativeLayout) findViewById(R.id.text_curve_rl);
        sectionLayouts[4] = (RelativeLayout) findViewById(R.id.text_shadow_rl);
        sectionLayouts[5] = (RelativeLayout) findViewById(R.id.text_alignment_rl);
        // The fonts tab starts highlighted.
        highlightTextTab(R.id.text_fonts_tv);
        LinearLayout rightSideAlignment = (LinearLayout) findViewById(R.id.text_right_ll);
        LinearLayout centerAlignment = (LinearLayout) findViewById(R.id.text_center_ll);
        LinearLayout leftAlignment = (LinearLayout) findViewById(R.id.text_left_ll);
        leftAlignment.setOnClickListener(this);
        rightSideAlignment.setOnClickListener(this);
        centerAlignment.setOnClickListener(this);
        LinearLayout lowerCaseLayout =  (LinearLayout) findViewById(R.id.text_lower_ll);
        LinearLayout upperCaseLayout =  (LinearLayout) findViewById(R.id.text_capital_ll);
        lowerCaseLayout.setOnClickListener(this);
        upperCaseLayout.setOnClickListener(this);
        Button lowerCaseButton  = (Button) findViewById(R.id.btn_lower_case);
        Button upperCaseButton = (Button) findViewById(R.id.btn_upper_case);
        lowerCaseButton.setOnClickListener(this);
        upperCaseButton.setOnClickListener(this);
        bgPicker = new TextEditor(this, colorNames);
        colorOpacityTab = (RelativeLayout) findViewById(R.id.sticker_color_opacity);
        rotationHeaderLayout = (RelativeLayout) findViewById(R.id.sticker_rotation_header_rl);
        colorPickerPanel = (LinearLayout)findViewById(R.id.sticker_color_opacity_ll);
        dividerView = (LinearLayout)findViewById(R.id.sticker_rotation_ll);
        alignPanel = (LinearLayout) findViewById(R.id.show_align_control_sticker);
        colorOpacityTab.setOnClickListener(this);
        rotationHeaderLayout.setOnClickListener(this);
        hueLabel = (TextView) findViewById(R.id.sticker_color_opacity_tv);
        rotationTabText = (TextView) findViewById(R.id.sticker_rotation_header_tv);
        // The fragment is given stickerContainer, not secondaryCanvasLayout, and is placed in
        // layers_container.
        layersFragment = new LayersFragment();
        layersFragment.bind( stickerContainer, layersFrame, applyButton);
        showLayersFragment(layersFragment);
    }

    /**
     * Builds the font tabs and pager and the text design pager. Paging moves the tab indicator and
     * selecting a tab moves the pager, keeping the two in step.
     */
    private void initTextTabs(){
        tabLayout = (TabLayout) findViewById(R.id.text_fonts_tab_tl);
        mainPager = (ViewPager) findViewById(R.id.text_fonts_tab_viewpager);
        textStyleEditor = new TextStyleEditor(this, getSupportFragmentManager());
        textStyleEditor.notifyDataSetChanged();
        mainPager.setAdapter(textStyleEditor);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int i, float v, int i1) {
                tabLayout.setScrollPosition(i,0.0f,true);
            }
            @Override
            public void onPageSelected(int i) { }
            @Override
            public void onPageScrollStateChanged(int i) { }
        });
        // One tab per page of textStyleEditor, titled by getPageTitle.
        for (int i = 0; i < textStyleEditor.getCount(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(textStyleEditor.getPageTitle(i)));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) { // selects  corresponding   Page
                if (mainPager != null) {
                    mainPager.setCurrentItem(tab.getPosition(),true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {  }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
        // Returning true consumes the whole gesture, so every down, move and up event on the
        // background calls hideEditingControls again. backgroundView and scrollView must be
        // set before initTextTabs runs.
        backgroundView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                hideEditingControls();
                return true;
            }
        });
        // The scroll view is centred and wraps its content; stickerScrollView and
        // adjustScrollViewPosition later change its height and Y.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(params);
        scrollView.setFillViewport(true);
        scrollView.postInvalidate();
        scrollView.requestLayout();
        filterPager = (ViewPager) findViewById(R.id.text_design_view_pager);
        DesignPagerAdapter designPagerAdapter = new DesignPagerAdapter(getSupportFragmentManager(), 1);
        filterPager.setAdapter(designPagerAdapter);
    }

    /**
     * Closes all editing UI. The scroll view returns to its resting place first, then the
     * photo-edit button and both tool panels hide with the slide-down animation, the bottom bar
     * returns, and every border is cleared so nothing stays selected.
     */
    private void hideEditingControls(){
            adjustScrollViewPosition();
            confirmFab.setVisibility(View.GONE);
            if (bottomPanel.getVisibility()==View.VISIBLE){
                bottomPanel.startAnimation(hideAnimation);
                bottomPanel.setVisibility(View.GONE);
            }
            showBottomBar();
            if (borderLayer.getVisibility()==View.VISIBLE){
                borderLayer.startAnimation(hideAnimation);
                borderLayer.setVisibility(View.GONE);
            }
            clearBorders();
        }

    /**
     * Highlights the tab whose label has tabId: that label turns accent-coloured on a transparent
     * cell, and every other label turns white on an accent cell.
     */
    public void highlightTextTab(int tabId) {
        for (int k=0; k<labelViews.length; k++){
            if (labelViews[k].getId() == tabId){
                labelViews[k].setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
                sectionLayouts[k].setBackgroundColor(Color.TRANSPARENT);
            }else{
                labelViews[k].setTextColor(Color.WHITE);
                sectionLayouts[k].setBackgroundColor(ContextCompat.getColor(this,R.color.colorAccent));
            }
        }
    }

    /**
     * Asks for the camera permission under code 12 when it is missing; a grant opens the camera
     * from onRequestPermissionsResult, otherwise the camera opens at once.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA}, 12);
        }   else {
            openCamera();
        }
    }

    /**
     * The picked image comes back as request 2 to onActivityResult.
     */
    private void pickImageFromGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_GALLERY);
    }

    /**
     * Unregistering here pairs the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        releaseResources();
        logoView = null;
     }

    /**
     * Clears Glide's in-memory cache and sets the activity's references to its views, bars and
     * fragments to null, then asks twice for a garbage collection, which the runtime may ignore.
     */
    public void releaseResources(){
        try {
            Glide.get(this).clearMemory();
            stickerContainer = null;
            colorPanel = null;
            bottomPanel = null;
            borderLayer = null;
            showAnimation = null;
            hideAnimation = null;
            stickerRotateXSeekBar = null;
            stickerRotateYSeekBar = null;
            stickerRotateZSeekBar = null;
            stickerScaleSeekBar = null;
            textRotateVerticalSeekBar = null;
            textRotateHorizontalSeekBar = null;
            textCurveBendSeekBar= null;
            curveSeekBar = null;
            alphaBar = null;
            stickerHueSeekBar = null;
            shadowIntensitySeekBar = null;
            creditsLayout = null;
            controlsLayout = null;
            layerPanel = null;
            typeface = null;
            selectedView = null;
            anchorView = null;
            colorNames = null;
            scrollView = null;
            fontsPanel = null;
            colorsPanel = null;
            rotatePanel = null;
            multiColorPanel= null;
            alignmentPanel = null;
            colorPickerPanel = null;
            dividerView = null;
            alignPanel = null;
            colorOpacityTab  = null;
            rotationHeaderLayout = null;
            curvePanel = null;
            duplicatePanel = null;
            bgPicker = null;
            layersFrame = null;
            applyButton = null;
            layersFragment = null;
        } catch(OutOfMemoryError om) {
            om.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            try {
                if (grantResults.length >= 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (requestCode) {
                        case 12:
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                openCamera();
                            } else {
                                Toast.makeText(getApplicationContext(), "App requires Camera Permission for taking photo with Camera...", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 11:
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                // Picks from the media store's external images; the extra carries
                                // cameraImagePath, and the result comes back as request 2.
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.putExtra("imagePath",cameraImagePath);
                                // Request code 2, as in pickImageFromGallery.
                                startActivityForResult(intent, REQUEST_GALLERY);
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "App requires Storage Read Permission...", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 14:
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                // Borders are cleared first so the captured canvas shows no
                                // selection frames.
                                clearBorders();
                                new SaveCardTask(this).execute();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "Share requires Storage Read/Write Permission...", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }

                } else if (permissionType == 0){
                    Toast.makeText(getApplicationContext(), "Cannot Access photos from your device, Pls allow the storage permission!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Cannot Save photos on to your device, Pls allow the storage permission!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }
        }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    /** Takes the image Uri and starts the image editor activity. */
    private void openImageEditor(Uri pic_uri) {
        // The editor gets the screen width as its resolution and five tool labels; its result
        // comes back as request 5.
        int pic_res = screenWidth;
        String[] tool_title = {"CROP","ORIENTATION","EFFECTS","BORDER","RESET"};
        Intent intent = new Intent(this, ImageRemake.class);
        intent.setData(pic_uri);
        intent.putExtra("picresolution",pic_res);
        intent.putExtra("tool_title",tool_title);
        startActivityForResult(intent,5);
    }

    /**
     * Writes bmp as TempDir/tempeditor.png on external storage, replacing any earlier file, and
     * returns that path. The path is returned even when writing fails, so the caller checks that
     * the file exists. PNG is lossless, so imgQuality has no effect on the output.
     */
    private String saveTempBitmap(final int imgQuality, Bitmap bmp) {
        String path = Environment.getExternalStorageDirectory() + File.separator + "TempDir" + File.separator ;
        File pathDir = new File(path);
        pathDir.mkdirs();
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inSampleSize =1;
        String[] mediaScannerFilePaths = null;
        cacheKey = path +  "tempeditor" + ".png";
        File newPath = new File(cacheKey);
        try
        {
            if (newPath.exists()){
                newPath.delete();
                newPath.createNewFile();
            } else{
                newPath.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(newPath);
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            // Compression runs on the caller's thread, the background thread of EditImageTask.
            bmp.compress(Bitmap.CompressFormat.PNG, imgQuality, bos);
            bos.flush();
            bos.close();
            mediaScannerFilePaths = new String[1];
            mediaScannerFilePaths[0] = newPath.toString();
        } catch(NullPointerException je){

        } catch (IOException e) {
            e.printStackTrace();
        }
        final String[] fp = mediaScannerFilePaths;
        MediaScannerConnection.scanFile(this,fp, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        return cacheKey;
    }

    /**
     * Loads the bitmap behind the returned Uri, then deletes the file at the Uri's path and asks
     * the media scanner to drop it, with an extra mount broadcast on API 18 and lower. Any failure
     * returns null, which the caller skips.
     */
    private Bitmap getBitmapFromResult(Intent data, int blend_mode, int outputType ) {
        Bitmap bitmap;
        try {
            Uri uri = data.getData();
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            // getPath is used as a filesystem path, which matches a file Uri; for other Uris the
            // existence check finds no file to delete.
            String capturedFilePath = uri.getPath();
            File oFile = new File(capturedFilePath);
            if(oFile.exists()){
                oFile.delete();
            }
            if (sdkVersion > 18) {
                scanMediaFile(capturedFilePath, true);
            }
            if (sdkVersion<=18){
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                scanMediaFile(capturedFilePath, true);
            }
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(capturedFilePath.toString()));
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
            return bitmap;
        }   catch (Exception e) {
        }
        return null;
    }

    /**
     * Scans path; when deleteFromMedia is true and the scan yields a content Uri, that media store
     * row is deleted.
     */
    private void scanMediaFile(final String path, final boolean deleteFromMedia) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            if (deleteFromMedia && uri != null) {
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the view to a software layer.
     */
    public static void disableHardwareRendering(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    /**
     * val true slides the view back to offset 0 and shows it; false slides it down by its own
     * height and hides it at once. The icon swap shows the action the next tap will take.
     */
    public void animateViewVisibility(View showLayout, boolean val){
        if ((showLayout != null) && !(val)){
            showLayout.animate().translationY(showLayout.getHeight());
            showLayout.setVisibility(View.GONE);
            cropView.setImageBitmap(null);
            cropView.setBackgroundResource(R.drawable.ic_unhide_buttons);
        } else if ((showLayout != null) && (val)){
            showLayout.animate().translationY(0);
            cropView.setImageBitmap(null);
            cropView.setBackgroundResource(R.drawable.ic_hide_buttons);
            showLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * createTempFile adds a unique part after the prefix, so two shots in the same second still
     * get different files. The path is kept in cameraImagePath. Failures are logged and return null
     * rather than being thrown.
     */
    private File createImageFile() throws IOException{
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir =getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(imageFileName,".jpg", storageDir);
            // Kept in a static field so onActivityResult can find the photo after the camera
            // returns.
            cameraImagePath = image.getAbsolutePath();
            return image;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens a camera app to write a full-size photo into a file from createImageFile. The file is
     * shared through the authority made of the package name and .fileprovider, and every activity
     * that can handle the intent is granted read and write access to it. Nothing starts when no
     * camera app exists or the file cannot be made.
     */
    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".fileprovider",photoFile);
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // EXTRA_OUTPUT makes the camera write to the file, so the result intent is not
                    // used for the image.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }






    /**
     * Shows the quote list. Picking a quote either replaces the text of the selected view, when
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
        // The adapter already holds the list passed here, so which indexes both the same way.
        builder.setAdapter(quotesAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Toast.makeText(getApplicationContext(), "Double click to Edit!!", Toast.LENGTH_SHORT).show();
                    String emoQuote = (quotes.get(which).getQuote());
                    try {
                        SpannableString quText = new SpannableString(emoQuote);
                        Quote sticker = new Quote();
                        sticker.setPosX(0.0F);
                        sticker.setPosY(0.0F);
                        // A new quote starts at the top-left with a 200 dp box, default.ttf and
                        // the primary text colour.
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
                        sticker.setFieldTwo("");

                        if (isFirstRun) {
                            isFirstRun = false;
                        }

                        // This branch assumes the selected view is an
                        // AutofitTextRel. Otherwise the cast throws, the inner catch swallows it,
                        // nothing is replaced, and editingText stays true.
                        if (editingText) {
                            // Replace the text of the selected view, keeping its rotation settings
                            sticker.setXRotateProg(((AutofitTextRel) (selectedView))
                                    .getXRotateProg());
                            sticker.setYRotateProg(((AutofitTextRel) (selectedView))
                                    .getYRotateProg());
                            sticker.setZRotateProg(((AutofitTextRel) (selectedView))
                                    .getZRotateProg());
                            sticker.setCurveRotateProg(((AutofitTextRel) (selectedView))
                                    .getCurveRotateProg());
                            textRotateVerticalSeekBar.setProgress(((AutofitTextRel) (selectedView)).getXRotateProg());
                            textRotateHorizontalSeekBar.setProgress(((AutofitTextRel) (selectedView)).getYRotateProg());
                            textCurveBendSeekBar.setProgress(((AutofitTextRel) (selectedView)).getZRotateProg());

                            try {
                                // The curve bar shows 250 minus the curve progress, except that a
                                // progress of exactly 250 also shows 250.
                                if (((AutofitTextRel) selectedView).getCurveRotateProg() == 250) {
                                    curveSeekBar.setProgress(250);
                                } else {
                                    curveSeekBar.setProgress(250 - ((AutofitTextRel) selectedView).getCurveRotateProg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ((AutofitTextRel) (selectedView)).setTextInfo(sticker, false);
                            int count = stickerContainer.getChildCount();
                            if (count != 0) {
                                View v = selectedView;
                                if (v instanceof AutofitTextRel) {
                                    ((AutofitTextRel) v).setBorderVisibility(false);
                                    if (!((AutofitTextRel) v).getBorderVisibility()) {
                                        ((AutofitTextRel) v).setBorderVisibility(true);
                                    }
                                }
                            }
                            editingText = false;
                        } else {

                            // Same neutral rotation as a new text from the editor, but the parent
                            // size below is the canvas plus 50 pixels each way.
                            sticker.setXRotateProg(45);
                            sticker.setYRotateProg(45);
                            sticker.setZRotateProg(180);
                            sticker.setCurveRotateProg(0);
                            textRotateVerticalSeekBar.setProgress(45);
                            textRotateHorizontalSeekBar.setProgress(45);
                            textCurveBendSeekBar.setProgress(180);
                            curveSeekBar.setProgress(250);
                            shadowIntensitySeekBar.setProgress(0);

                            AutofitTextRel rel = new AutofitTextRel(MainCanvasActivity.this);
                            stickerContainer.addView(rel);
                            rel.setTextInfo(sticker, false);
                            rel.setId(View.generateViewId());
                            rel.setAutofitTextListener(MainCanvasActivity.this);
                            rel.setBorderVisibility(false);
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
                        // Selecting the quote's text shows the text tool panel in place of the
                        // bottom bar.
                        if (bottomPanel.getVisibility() == View.GONE) {
                            bottomPanel.setVisibility(View.VISIBLE);
                            bottomPanel.startAnimation(showAnimation);
                            hideBottomBar();
                        }


                    } catch (Exception e) {
                    }
                    // The dialog closes whether or not the text was placed, because the inner
                    // catch has already swallowed any failure.
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onTextEditCancel() {
        editingText = false;
        handleTextEditCancel();
    }

    @Override
    public void onTextEditRequested() {
        openTextDecorator();
    }

    // A cancelled text edit closes the editing panels as a tap on the background does.
    private void handleTextEditCancel() {
        hideEditingControls();
    }

    @Override
    public void onRotateDown(View view) {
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
        // The repeating scroll-back task starts once per touch; the post waits until the current
        // event has been handled.
        if (!isImageLoaded) {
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
        // Ends the loop started by onTouchDown and restores the frame's full opacity before
        // showing the controls.
        isImageLoaded = false;
        handler.removeCallbacks(hideBorderTask);
        previewImage.setImageAlpha(255);
        showViewControls(view);
    }

    /**
     * Makes view the selected item and loads its values into the controls. With op hide_border
     * every border is cleared first; show_border leaves them. Both tool panels are hidden here,
     * and showViewControls shows the right one when the gesture ends.
     */
    private void selectView(View view, String op) {
        selectedView = view;
        if (op.equalsIgnoreCase("hide_border")) {
            clearBorders();
        }
        // For a sticker, mainStickerView is set for EditImageTask and the sticker bars move to the
        // sticker's values; each setProgress calls onProgressChanged, which applies the same
        // values to bordered stickers again.
        if (view instanceof ResizableStickerView) {
            ResizableStickerView rl = (ResizableStickerView) view;
            mainStickerView = rl;
            rl.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
            borderLayer.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            stickerColor = rl.getColor();
            alphaBar.setProgress(rl.getAlphaProg());
            stickerHueSeekBar.setProgress(rl.getHueProg());
            stickerRotateXSeekBar.setProgress(rl.getXRotateProg());
            stickerRotateYSeekBar.setProgress(rl.getYRotateProg());
            stickerRotateZSeekBar.setProgress(rl.getZRotateProg());
            stickerScaleSeekBar.setProgress(rl.getScaleViewProg());
            hideBottomBar();
            confirmFab.setVisibility(View.GONE);
        }
        // For a text, the mirror fields take its style and the bars its rotation, curve and shadow
        // values.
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
            // The font name is committed to preferences under fontNameKey and the font pager's
            // adapter is notified.
            prefsEditor.putString(AppConstants.fontNameKey, fontName);
            prefsEditor.commit();
            mainPager.getAdapter().notifyDataSetChanged();

            // Background drawables are named "btxt<index>"; 500 marks no selection
            if (!bgDrawable.equals("0") && bgAlpha2 != 0) {
                // Example: btxt7 selects position 7. Only a drawable other than 0 with a non-zero
                // alpha counts as selected.
                bgPicker.setSelectedPosition(Integer.parseInt(bgDrawable.replace("btxt", "")));
            } else {

                bgPicker.setSelectedPosition(500);
            }
            // The shadow intensity bar is loaded from the text's shadow progress.
            shadowIntensitySeekBar.setProgress(shadowState);
            textRotateVerticalSeekBar.setProgress(rl.getXRotateProg());
            textRotateHorizontalSeekBar.setProgress(rl.getYRotateProg());
            textCurveBendSeekBar.setProgress(rl.getZRotateProg());
            // Both branches set the bar to 250 minus the curve: 40 gives 210 and -30 gives 280.
            if (rl.getCurveRotateProg() >= 0) {
                curveSeekBar.setProgress(250 - rl.getCurveRotateProg());
            } else {
                curveSeekBar.setProgress(250 - rl.getCurveRotateProg());
            }
        }
    }

    /**
     * Keeps controls in step while an item is moved, rotated or scaled: a sticker's alpha and hue
     * bars are refreshed and, for both kinds, the tool panels stay hidden for the length of the
     * gesture.
     */
    private void syncSeekBars(View v) {
        if (v instanceof ResizableStickerView) {
            alphaBar.setProgress(((ResizableStickerView) v).getAlphaProg());
            stickerHueSeekBar.setProgress(((ResizableStickerView) v).getHueProg());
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
     * Shows the tool panel for the item when its gesture ends: the text panel for a text, or the
     * sticker panel with its colour section unless the sticker's colour type is non_hue.
     * stickerScrollView is posted so it measures the panel at its final position.
     */
    private void showViewControls(final View v) {
        // anchorView is compared with selectedView; when they differ, both control containers are
        // made visible.
        if(anchorView!=selectedView) {
            layerPanel.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        }
        if (v instanceof AutofitTextRel) {

            if (bottomPanel.getVisibility() == View.GONE) {
                bottomPanel.setVisibility(View.VISIBLE);
                bottomPanel.startAnimation(showAnimation);
                hideBottomBar();

                bottomPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(v);
                    }
                });


            }
            // A textAlphaProgress of 0 leaves the text alpha bar as it is.
            if (textAlphaProgress != 0) {
                textAlphaSeekBar.setProgress(textAlphaProgress);
            }

        }
        if (v instanceof ResizableStickerView) {
            previewImage.setImageAlpha(255);
            if (((ResizableStickerView) v).getColorType().equalsIgnoreCase("non_hue")) {
                colorPanel.setVisibility(View.GONE);
            } else {
                colorPanel.setVisibility(View.VISIBLE);
            }
            if (borderLayer.getVisibility() == View.GONE) {
                borderLayer.setVisibility(View.VISIBLE);
                borderLayer.startAnimation(showAnimation);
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

    /**
     * Acts only when the bar is gone, so repeated calls do not restart the slide-in.
     */
    private void showBottomBar() {
        if (bottomBar.getVisibility() == View.GONE) {
            bottomBar.setAnimation(bottomBarSlideIn);
            bottomBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Acts only when the bar is visible, so repeated calls do not restart the slide-out.
     */
    private void hideBottomBar() {
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setAnimation(bottomBarSlideOut);

            bottomBar.setVisibility(View.GONE);

        }
    }

    private void openTextDecorator() {
        // Set before the search, so it stays true even when no bordered text is found and no
        // activity starts. The next dialog pick will then replace the selected view.
        editingText = true;
        // The last bordered text in child order supplies the values; with none bordered, nothing
        // starts.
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
            // Until the first text result or quote pick, the editor receives an empty text instead
            // of the item's text.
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
            // The result comes back as request 500 and rewrites selectedView.
            startActivityForResult(i, 500);
        }
    }

    /**
     * Puts the fragment into layers_container under the tag elements_layer, replacing any fragment
     * already there.
     */
    private void showLayersFragment(Fragment f) {
        getSupportFragmentManager().beginTransaction().replace(R.id.layers_container, f, "elements_layer").commit();

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // The layers button first closes editing as a background tap would, then slides the
            // layers panel in or out.
            case R.id.btn_layers_show_hide:

                adjustScrollViewPosition();

                clearBorders();

                if (bottomPanel.getVisibility() == View.VISIBLE) {
                    bottomPanel.startAnimation(hideAnimation);
                    bottomPanel.setVisibility(View.GONE);
                    showBottomBar();
                }

                if (borderLayer.getVisibility() == View.VISIBLE) {
                    borderLayer.startAnimation(hideAnimation);
                    borderLayer.setVisibility(View.GONE);
                }

                // Sliding in: the button hides, the list is reset, and the panel moves to its left
                // edge over 200 ms with deceleration.
                if (layersFrame.getVisibility() == View.GONE) {
                    applyButton.setVisibility(View.GONE);
                    layersFragment.reset();
                    layersFrame.setVisibility(View.VISIBLE);
                    layersFrame.animate().
                            translationX(layersFrame.getLeft()).
                            setDuration(200).
                            setInterpolator(new DecelerateInterpolator()).
                            start();

                } else {
                    // Sliding out moves the panel left by its right edge; the panel is hidden and
                    // the button shown again after 200 ms, the same length as the animation.
                    layersFrame.setVisibility(View.VISIBLE);
                    layersFrame.animate().
                            translationX(-layersFrame.getRight()).
                            setDuration(200).
                            setInterpolator(new AccelerateInterpolator()).
                            start();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layersFrame.setVisibility(View.GONE);
                            applyButton.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }

                break;

            // Each text-panel tab shows one of the six sub-panels, hides the other five and
            // highlights its own label.
            case R.id.text_colors_rl:
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.VISIBLE);
                rotatePanel.setVisibility(View.GONE);
                multiColorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                highlightTextTab(R.id.txt_colors_tv);
                break;

            case R.id.text_fonts_rl:
                fontsPanel.setVisibility(View.VISIBLE);
                colorsPanel.setVisibility(View.GONE);
                rotatePanel.setVisibility(View.GONE);
                multiColorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                highlightTextTab(R.id.text_fonts_tv);
                break;

            case R.id.text_shadow_rl:
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                rotatePanel.setVisibility(View.VISIBLE);
                multiColorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                highlightTextTab(R.id.text_shadow_tv);
                break;

            case R.id.text_curve_rl:
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                rotatePanel.setVisibility(View.GONE);
                multiColorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.VISIBLE);
                highlightTextTab(R.id.text_curve_tv);
                break;

            case R.id.text_alignment_rl:
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                rotatePanel.setVisibility(View.GONE);
                multiColorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.VISIBLE);
                curvePanel.setVisibility(View.GONE);
                highlightTextTab(R.id.text_alignment_tv);
                break;

            case R.id.lay_multi_color:
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                rotatePanel.setVisibility(View.GONE);
                multiColorPanel.setVisibility(View.VISIBLE);
                alignmentPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                highlightTextTab(R.id.txt_multi_color);
                break;

            // The alignment buttons and rows send C, L or R to the bordered texts.
            case R.id.text_center_ll:
            case R.id.align_text_center:
                applyTextGravity("C");
                break;

            case R.id.align_text_left:
            case R.id.text_left_ll:
                applyTextGravity("L");
                break;

            case R.id.align_text_right:
            case R.id.text_right_ll:
                applyTextGravity("R");
                break;

            // The case buttons rewrite the text of every bordered text item.
            case R.id.btn_upper_case:
            case R.id.text_capital_ll:
                convertTextToUpperCase();
                break;

            case R.id.btn_lower_case:
            case R.id.text_lower_ll:
                convertTextToLowerCase();
                break;

            // The watermark closes editing like the layers button and, for unsubscribed role 3
            // users, offers to remove it for 20 credits.
            case R.id.watermark_ll:

                adjustScrollViewPosition();
                clearBorders();

                if (bottomPanel.getVisibility() == android.widget.LinearLayout.VISIBLE) {
                    bottomPanel.startAnimation(hideAnimation);
                    bottomPanel.setVisibility(android.widget.LinearLayout.GONE);
                }

                if (borderLayer.getVisibility() == View.VISIBLE) {
                    borderLayer.startAnimation(hideAnimation);
                    borderLayer.setVisibility(View.GONE);
                }

                final UserInfo userInfo = UserSession.getUserInfo(getApplicationContext());
                if ((!preferences.getBoolean("isSubscribedUser", false)) && userInfo.getRole() == 3L) {
                    showRemoveWatermarkDialog();
                }
                break;

            // Duplicates each bordered icon sticker. count is read before the loop, so the copies
            // appended at the end are not visited. The copy takes the original's component info,
            // the original loses its border and the copy gains it, making the copy the selected
            // item. Photos in secondaryCanvasLayout are not duplicated.
            case R.id.duplicate_sticker_ll:
                int count = stickerContainer.getChildCount();

                for (int i = 0; i < count; i++) {

                    View v_ = stickerContainer.getChildAt(i);

                    if (v_ instanceof org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView) {
                        final org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView resizeSticker = (org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView) v_;

                        if (resizeSticker.getBorderVisbilty()) {
                            final org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView resizeSticker1 = new org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView(this);
                            stickerContainer.addView(resizeSticker1);

                            //copy component information
                            resizeSticker1.setComponentInfo(resizeSticker.getComponentInfo());
                            resizeSticker1.setId(View.generateViewId());
                            resizeSticker1.setParentSize(overlayLayout.getWidth(), overlayLayout.getHeight());

                            clearBorders();
                            resizeSticker1.setStickerListener(this);
                            resizeSticker1.setBorderVisibility(true);
                        }
                    }
                }
                break;

            // Opens AmbilWarnaDialog seeded with shadowColor; OK sets the chosen colour as the
            // shadow of the bordered texts and updates shadowColor, cancel does nothing.
            case R.id.text_choose_color_ib:
                AmbilWarnaDialog shadowColorPicker = new AmbilWarnaDialog(MainCanvasActivity.this, shadowColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        applyTextShadowColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                });

                shadowColorPicker.show();
                break;

            // Shows the rotation section, hides the colour and alignment sections, and swaps the
            // two header colours.
            case R.id.sticker_rotation_header_rl:
                colorPickerPanel.setVisibility(View.GONE);
                alignPanel.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);

                hueLabel.setTextColor(Color.WHITE);
                rotationTabText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                colorOpacityTab.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                rotationHeaderLayout.setBackgroundColor(Color.TRANSPARENT);
                break;

            // Shows the colour and opacity section and swaps the header colours the other way.
            case R.id.sticker_color_opacity:
                colorPickerPanel.setVisibility(View.VISIBLE);
                alignPanel.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);

                hueLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                rotationTabText.setTextColor(Color.WHITE);
                colorOpacityTab.setBackgroundColor(Color.TRANSPARENT);
                rotationHeaderLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;

            // The empty area under the tools drops the selection; the frame's opacity is restored
            // first.
            case R.id.touch_remove_rl:
                previewImage.setImageAlpha(255);
                borderLayer.setVisibility(View.GONE);
                removeTouchOverlay();
                break;

            // The index of the bordered text goes with the request because borders are cleared
            // before the picker opens; applyTextColor turns that border back on by index when the
            // colour comes back as request 6.
            case R.id.text_pick_color_ib:
                int visiblePos = findSelectedTextIndex();

                clearBorders();
                hideTextOptions();

                Intent intent = new Intent(this, PickColorFromImageActivity.class);
                intent.putExtra(AppConstants.pickedWayKey, "txtColor");
                intent.putExtra(AppConstants.pickedColorVisiblePosKey, visiblePos);
                intent.putExtra(AppConstants.pickedColorKey, lastTextColor);
                startActivityForResult(intent, 6);
                break;

            // Same as the text-colour pick, with txtShadow so the returned colour goes to the
            // shadow, and shadowColor as the starting colour.
            case R.id.text_shadow_pick_color_ib:
                int position = findSelectedTextIndex();

                clearBorders();
                hideTextOptions();

                Intent i = new Intent(MainCanvasActivity.this, PickColorFromImageActivity.class);
                i.putExtra(AppConstants.pickedWayKey, "txtShadow");
                i.putExtra(AppConstants.pickedColorVisiblePosKey, position);
                i.putExtra(AppConstants.pickedColorKey, shadowColor);

                startActivityForResult(i, 6);
                break;
        }
    }

    // A tap on the empty area (touch_remove_rl) drops the selection and closes the text panel.
    private void removeTouchOverlay() {
        hideEditingControls();
    }

    /**
     * Asks before charging 20 credits for removing the watermark. Back cannot dismiss it. The
     * positive button charges when the user has at least 20 credits, otherwise shows a toast, and
     * closes the dialog either way.
     */
    private void showRemoveWatermarkDialog() {

        final Dialog dialog = new Dialog(MainCanvasActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_remove_watermark_card);
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(R.id.title)).setText(Html.fromHtml("<font color='#FFFFFF'>Remove Watermark!</font>"));
        ((TextView) dialog.findViewById(R.id.message)).setText(Html.fromHtml("<font color='#000000'>Remove Watermark for current design with 20 credits?</font>"));

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final UserInfo userInfo = UserSession.getUserInfo(getApplicationContext());
                    if (userInfo != null) {

                        if (userInfo.getCredits() >= 20) {

                                    if (userInfo != null) {
                                        final UserPaidCardRequest cardRequest = new UserPaidCardRequest();
                                        cardRequest.setCost("20");
                                        deductCredits(userInfo.getUserId(), cardRequest);
                                    }

                        } else {

                            ToastHelper.showToast(MainCanvasActivity.this, "You don't have enough credits to remove watermark, Please earn credits!!");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.show();
    }

    /**
     * Charges cost through the REST service while a blocking wait dialog shows. On a successful
     * reply with a body, the local credit count drops by the cost, a cost of 10 saves the design,
     * and the watermark is hidden. A failed call or error response only closes the dialog.
     */
    public void deductCredits(String userId, UserPaidCardRequest cost) {
        final ProgressDialog pDialog = new ProgressDialog(MainCanvasActivity.this);
        pDialog.setMessage("Please wait.....");
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(true);
        pDialog.show();

        IRetrofitRestService client = RetrofitClient.getService(getApplicationContext());
        if (client != null) {

            Call<JsonObject> removeSubscription = client.deductCredits(userId, cost);
            removeSubscription.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                    }

                    if (response.isSuccessful()) {
                        JsonObject data = response.body();
                        if (data != null) {
                            // Example: a cost of 20 subtracts 20 from the stored credits.
                            UserSession.addCredits(getApplicationContext(), -Integer.parseInt(cost.getCost()));
                            // A design's 10 credits are paid: it is saved, watermark and all.
                            if (cost.getCost().equals("10")) {
                                saveCanvasImage();
                            }
                            creditsLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onColorSeekChanged(SeekBar seekBar, int color, int position) {

        switch (seekBar.getId()) {
            case R.id.shadow_color_seek_bar:
                if (shadowState == 0 || selectedWidthIndex == 0 || selectedHeightIndex == 0 || shadowColor == 0) {
                    shadowState = 1;
                    shadowColor = Color.BLACK;
                    selectedWidthIndex = 2;
                    selectedHeightIndex = 2;
                } else {
                    shadowColor = color;
                    int count = stickerContainer.getChildCount();
                    View v = null;

                    for (int i = 0; i < count; i++) {
                        v = stickerContainer.getChildAt(i);

                        if (v instanceof AutofitTextRel) {
                            AutofitTextRel textRel = (AutofitTextRel) v;

                            boolean result = textRel.getBorderVisibility();
                            if (result) {
                                textRel.setTextShadowColor(shadowColor);
                                shadowState = shadowColor;
                            }
                        }
                    }
                }
                break;

            // The text colour bar clears any shader and colours the bordered texts and bordered
            // icon stickers.
            case R.id.textColorSeekbar:
                applyTextColor(color);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            // A progress of 0 is ignored, so the scale is never set to 0 from this bar.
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
            // Alpha and hue apply at every value, 0 included.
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
            // Third rotation: the angle is 180 minus progress, so 200 gives -20 and 90 gives 90.
            // Values from 175 to 185 snap the bar to 180 and the angle to 0; that setProgress
            // re-enters once with 180, which snaps again. The other two angles come from their
            // bars as 45 minus progress, and the three raw progresses follow. Progress 0 is
            // ignored.
            case R.id.sticker_rotate_seekbar:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty()) {
                                if (progress >= 175 && progress <= 185) {
                                    // The snap writes to stickerRotateZSeekBar because the third angle and
                                    // the stored third progress are both read from that bar.
                                    stickerRotateZSeekBar.setProgress(180);
                                    cimageView.applyRotation(45 - stickerRotateXSeekBar.getProgress(), 45 - stickerRotateYSeekBar.getProgress(), 0, stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - stickerRotateXSeekBar.getProgress(), 45 - stickerRotateYSeekBar.getProgress(), 180 - progress, stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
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
                                    stickerRotateZSeekBar.setProgress(180);
                                    cimageView.applyRotation(45 - stickerRotateXSeekBar.getProgress(), 45 - stickerRotateYSeekBar.getProgress(), 0, stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - stickerRotateXSeekBar.getProgress(), 45 - stickerRotateYSeekBar.getProgress(), 180 - progress, stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            // Horizontal rotation: 45 minus progress, so 60 gives -15; values from 42 to 48 snap
            // the bar to 45 and the angle to 0.
            case R.id.sticker_rotate_seekbar_horizontal:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty()) {
                                if (progress >= 42 && progress <= 48) {
                                    stickerRotateYSeekBar.setProgress(45);
                                    cimageView.applyRotation(45 - stickerRotateXSeekBar.getProgress(), 0, 180 - stickerRotateZSeekBar.getProgress(), stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - stickerRotateXSeekBar.getProgress(), 45 - progress, 180 - stickerRotateZSeekBar.getProgress(), stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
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
                                    stickerRotateYSeekBar.setProgress(45);
                                    cimageView.applyRotation(45 - stickerRotateXSeekBar.getProgress(), 0, 180 - stickerRotateZSeekBar.getProgress(), stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - stickerRotateXSeekBar.getProgress(), 45 - progress, 180 - stickerRotateZSeekBar.getProgress(), stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            // Vertical rotation with the same rule: 30 gives 15, and 42 to 48 snap to 45.
            case R.id.sticker_rotate_seekbar_vertical:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof ResizableStickerView) {
                            ResizableStickerView cimageView = (ResizableStickerView) child;
                            if(cimageView.getBorderVisbilty()) {
                                if (progress >= 42 && progress <= 48) {
                                    stickerRotateXSeekBar.setProgress(45);
                                    cimageView.applyRotation(0, 45 - stickerRotateYSeekBar.getProgress(), 180 - stickerRotateZSeekBar.getProgress(), stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - progress, 45 - stickerRotateYSeekBar.getProgress(), 180 - stickerRotateZSeekBar.getProgress(), stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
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
                                    stickerRotateXSeekBar.setProgress(45);
                                    cimageView.applyRotation(0, 45 - stickerRotateYSeekBar.getProgress(), 180 - stickerRotateZSeekBar.getProgress(), stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
                                } else {
                                    cimageView.applyRotation(45 - progress, 45 - stickerRotateYSeekBar.getProgress(), 180 - stickerRotateZSeekBar.getProgress(), stickerRotateXSeekBar.getProgress(), stickerRotateYSeekBar.getProgress(), stickerRotateZSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            // The alpha progress is stored even when no text is showing a border, so it keeps the last
            // bar value rather than the value of any text.
            case R.id.text_color_alpha_seekbar:
                textAlphaProgress = progress;
                for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                    View child = stickerContainer.getChildAt(i);
                    if (child instanceof AutofitTextRel) {
                        AutofitTextRel cimageView = (AutofitTextRel) child;
                        if (cimageView.getBorderVisibility())
                            cimageView.setTextAlpha(progress);
                    }
                }
                break;
            // Text version of the third rotation, with the same snap from 175 to 185; the last
            // argument is the curve, 250 minus the curve bar.
            case R.id.text_curve_bend_seekbar:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof AutofitTextRel) {
                            AutofitTextRel cimageView = (AutofitTextRel) child;
                            if (cimageView.getBorderVisibility()) {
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
            // The curve is 250 minus progress: 300 gives -50 and 100 gives 150. Values from 245 to
            // 255 snap the bar to 250 and the curve to 0.
            case R.id.text_curve_bend_seekbar1:
                if (progress != 0) {
                    for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                        View child = stickerContainer.getChildAt(i); // Get the child at the position.
                        if (child instanceof AutofitTextRel) {
                            AutofitTextRel cimageView = (AutofitTextRel) child;
                            if (cimageView.getBorderVisibility()) {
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
            // Shadow intensity for bordered texts; shadowState keeps the value.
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
            // Text horizontal rotation, 45 minus progress with the 42 to 48 snap, passing the
            // other bars' values and the curve unchanged.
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
            // Maps bar 0..20 to a shadow offset: 10..20 become 0..10 and 9..0 become -2..-11, so
            // -1 is never produced. Example: 15 gives 5 and 3 gives -8. The offset goes to the
            // bordered texts.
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

                for (int i = 0; i < count; i++) {
                    View child = stickerContainer.getChildAt(i); // Get the child at the position.
                    if (child instanceof AutofitTextRel) {
                        AutofitTextRel cimageView = (AutofitTextRel) child;
                        if (cimageView.getBorderVisibility())
                            cimageView.setTextShadowAngleX(selectedWidthIndex);
                    }
                }
                break;
            // Same mapping as the X bar, applied as the Y shadow offset.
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

    @Override
    public void onFontSelected(String type, String font) {
        currentFilter = type;
        applyTextFont(font);
        loadFontNames(type);
    }// end onFontSelected method...

    // fills the font list from the asset folder of the given category
    private void loadFontNames(String category) {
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
     * Returns the file names in the asset folder named filter, or an empty array when listing
     * fails.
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
        return new String[0];
    }

    /**
     * Puts the scroll view back after stickerScrollView moved or shrank it. When its top is off
     * the top offset, Y is set from lastScrollTopY minus that offset, and the layout returns to
     * centred wrap-content. The Y is set again in a post, after the layout request has been
     * handled.
     */
    private void adjustScrollViewPosition() {
        // compare top y of scroll view with the top offset
        int[] locationParent = new int[2];
        scrollView.getLocationOnScreen(locationParent);
        final float scrollY = locationParent[1];
        final float statusBarHeight = ViewUtils.getTopOffset(MainCanvasActivity.this, 0);
        if (scrollY != statusBarHeight)
            scrollView.setY(lastScrollTopY - ViewUtils.getTopOffset(MainCanvasActivity.this, 0));
        RelativeLayout.LayoutParams scrollCanvasParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollCanvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollView.setLayoutParams(scrollCanvasParams);
        scrollView.postInvalidate();
        scrollView.requestLayout();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (scrollY != statusBarHeight)
                    scrollView.setY(lastScrollTopY - ViewUtils.getTopOffset(MainCanvasActivity.this, 0));
            }
        });
    }

    /**
     * Flat colour from the colour bar: the shader is cleared first so the colour shows, and
     * bordered icon stickers take the colour too.
     */
    private void applyTextColor(int color) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof AutofitTextRel) {
                AutofitTextRel cimageView = (AutofitTextRel) child;
                if (cimageView.getBorderVisibility()) {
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
     * Sets alignment L, C or R on the bordered texts.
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
     * toLowerCase without a locale uses the device's default locale, and so does toUpperCase
     * below.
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
     * fontName is updated even when no text is bordered.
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
     * Applies a shader to the bordered texts; applyTextColor clears it again by passing null.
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



	/**
	 * Removes the selection from every text and sticker in both containers. Most edits act only on
	 * bordered items, so after this they reach nothing until another item is selected.
	 */
	public void clearBorders() {
		int count = stickerContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = stickerContainer.getChildAt(i);
			if (v instanceof AutofitTextRel) {
				((AutofitTextRel) v).setBorderVisibility(false);
			}
			if (v instanceof ResizableStickerView) {
				((ResizableStickerView) v).setBorderVisibility(false);
			}
		}
		int count2 = secondaryCanvasLayout.getChildCount();
		for (int i = 0; i < count2; i++) {
			View v = secondaryCanvasLayout.getChildAt(i);
			if (v instanceof ResizableStickerView) {
				((ResizableStickerView) v).setBorderVisibility(false);
			}
		}
	}

	/**
	 * Only hides creditsLayout when it is visible.
	 */
	private void hideTextOptions() {
		if (creditsLayout.getVisibility() == View.VISIBLE) {
			creditsLayout.setVisibility(View.GONE);
		}
	}

	// Scrolls the canvas so that the selected item is not covered by the bottom panel
	public void stickerScrollView(View v1) {
		// Works in screen coordinates: the item's box is rotated about its centre, its lowest
		// point is compared with the top of the panel that will cover it (layerPanel for stickers,
		// controlsLayout for texts), and an overlap is removed either by moving the whole scroll
		// view up or, when larger, by shrinking it and scrolling its content.
		if (v1 != null) {
			int[] location = new int[2];
			v1.getLocationOnScreen(location);
			float height = v1.getHeight();
			float width = v1.getWidth();
			boolean sticker = v1 instanceof ResizableStickerView;
			float rotation = sticker ? ((ResizableStickerView) v1).getRotation() : ((AutofitTextRel) v1).getRotation();
			int[] p = new int[2];
			scrollView.getLocationOnScreen(p);
			scrollRatio = p[1];
			float newX = v1.getX();
			float oldY = v1.getY() + scrollRatio;
			stickerOffsetY = scrollRatio - ViewUtils.dpToPx(this, 50);
			Matrix matrix = new Matrix();
			RectF r2 = new RectF(newX, oldY, newX + width, oldY + height);
			// mapRect gives the bounds of the rotated box, so a tilted item counts by its lowest
			// corner.
			matrix.postRotate(rotation, width / 2 + newX, height / 2 + oldY);
			matrix.mapRect(r2);
			int locationY = location[1];
			float sizeY = Math.max(r2.top, r2.bottom);
			if ((float) scrollView.getScrollY() > (float) 0) {
				sizeY = sizeY - (float) scrollView.getScrollY();
			}
			int[] loc = new int[2];
			if (sticker) {
				layerPanel.getLocationOnScreen(loc);
			} else {
				controlsLayout.getLocationOnScreen(loc);
			}
			float targetY = (float) loc[1];
			// The bottom is capped at the scroll view's visible bottom.
			if (scrollRatio + scrollView.getHeight() < sizeY) {
				sizeY = scrollRatio + scrollView.getHeight();
			}
			// Example: bottom 1500 and panel top 1200 give scrollTarget 300. With stickerOffsetY
			// 500, Y becomes scrollRatio - 50 dp - 300; with stickerOffsetY 200, the view shrinks
			// by 1500 - 200 - 1200 = 100 and scrolls 100 further.
			if (sizeY > targetY) {
				scrollTarget = (int) (sizeY - targetY);
				lastScrollTarget = scrollTarget;
				if (scrollTarget < stickerOffsetY) {
					scrollView.setY(scrollRatio - ViewUtils.dpToPx(this, 50) - scrollTarget);
				} else {
					int scrollPoint = scrollView.getScrollY();
					scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					scrollView.postInvalidate();
					scrollView.requestLayout();
					int overflow = (int) (sizeY - stickerOffsetY - targetY);
					int newHeight = scrollView.getHeight() - overflow;
					scrollTarget = scrollPoint + overflow;
					scrollView.getLayoutParams().height = newHeight;
					scrollView.postInvalidate();
					scrollView.requestLayout();
				}
				// The smooth scroll is posted so it runs after the layout changes above.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(0, scrollTarget);
					}
				});
			}
		}
	}

	/**
	 * Run about 20 times a second by hideBorderTask during a drag. When the dragged item's rotated
	 * top rises above the scroll view's top, a quarter of the gap is scrolled back and added to
	 * the view's height each run; once that would scroll below 0, scrollTarget and the layout are
	 * reset.
	 */
	public void stickerRemoveScrollViewPosition(View v1) {
		int[] loc = new int[2];
		scrollView.getLocationOnScreen(loc);
		float targetY = (float) (loc[1]);
		float height = v1.getWidth();
		float width = v1.getHeight();
		float newX = v1.getX();
		float oldY = v1.getY() + targetY - scrollTarget;
		float r = v1 instanceof ResizableStickerView ? ((ResizableStickerView) v1).getRotation() : ((AutofitTextRel) v1).getRotation();
		Matrix matrix = new Matrix();
		RectF r2 = new RectF(newX, oldY, newX + height, oldY + width);
		matrix.postRotate(r, height / 2 + newX, width / 2 + oldY);
		matrix.mapRect(r2);
		float bottomY = Math.min(r2.top, r2.bottom);
		if (targetY > bottomY) {
			try {
				float scrollY = scrollView.getScrollY();
				if (scrollY > 0) {
					// Example: a gap of 80 with scroll 100 gives scroll 80 and 20 px more height;
					// with scroll 10 the result is -10, so the reset branch runs.
					scrollY = scrollY - (int) (targetY - bottomY) / 4;
					if (scrollY >= 0) {
						scrollView.smoothScrollTo(0, (int) scrollY);
						scrollView.getLayoutParams().height = (int) (scrollView.getHeight() + (int) (targetY - bottomY) / 4.0F);
						scrollView.postInvalidate();
						scrollView.requestLayout();
					} else {
						scrollTarget = 0;
						scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						scrollView.postInvalidate();
						scrollView.requestLayout();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes bitmap the canvas source: its size is stored in AppController, a new CanvasHelper
	 * gives the canvas size, and fitToScreen adjusts it before canvasLayout is centred at that
	 * size. Type done skips setting previewImage. After layout, the scroll view's screen Y is
	 * recorded as the resting place used by adjustScrollViewPosition.
	 */
	public void displayBitmap(Bitmap bitmap, String type) {
		if (bitmap != null) {
			AppController.bitmap = bitmap;
			AppController.width = bitmap.getWidth();
			AppController.height = bitmap.getHeight();
		}
		int []dimen;
		RelativeLayout.LayoutParams layoutParams;
		canvasHelper = new CanvasHelper(this);
		canvasHelper.initialize();
		dimen = fitToScreen(canvasHelper.getWidth(), canvasHelper.getHeight());
		layoutParams = new RelativeLayout.LayoutParams(dimen[0], dimen[1]);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		canvasLayout.setLayoutParams(layoutParams);
		canvasLayout.postInvalidate();
		canvasLayout.requestLayout();
		if (!type.equalsIgnoreCase("done")) {
			previewImage.setImageBitmap(bitmap);
		}
		originalBitmap = bitmap;
		// Two posts: the first waits for canvasLayout's layout, the second for the scroll view's,
		// so getLocationOnScreen reads the settled position.
		canvasLayout.post(new Runnable() {
			@Override
			public void run() {
				try{
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							int []loc = new int[2];
							scrollView.getLocationOnScreen(loc);
							float newScrollVal = (float)loc[1];
							scrollRatio = newScrollVal;
							lastScrollTopY = scrollRatio;
						}
					});
				}catch (Exception e){

				}
			}
		});
	}

	// A color of 0 closes the color panels instead of applying a color
	public void applyTextColor(int color, String shaderType, int position) {
		if(color == 0) {
			hideBottomBar();
			if(bottomPanel.getVisibility() == View.VISIBLE){
				bottomPanel.startAnimation(hideAnimation);
				bottomPanel.setVisibility(View.GONE);
				showBottomBar();
			}

			if (borderLayer.getVisibility() == View.VISIBLE) {
				borderLayer.startAnimation(hideAnimation);
				borderLayer.setVisibility(View.GONE);
			}
		} else {
			// Values handled: txtShadow colours shadows, txtBg colours text backgrounds, anything
			// else colours the item at position.
			int childCount = stickerContainer.getChildCount();
			// The text at position lost its border through clearBorders before the picker opened;
			// its border is turned back on, then every bordered text takes the shadow colour and
			// loses any shader.
			if(shaderType.equals("txtShadow")){
				for (int i = 0; i < childCount; i++) {
					View view = stickerContainer.getChildAt(i);
					if (view instanceof AutofitTextRel) {
						((AutofitTextRel) stickerContainer.getChildAt(position)).setBorderVisibility(true);
						final AutofitTextRel textView = (AutofitTextRel) view;
						boolean bVisible = textView.getBorderVisibility();
						if (bVisible) {
							shadowColor = color;
							textView.setTextShader(null);
							textView.setTextShadowColor(color);;

						}
					}
				}
			}else if(shaderType.equals("txtBg")){
				for (int i = 0; i < childCount; i++) {
					View view = stickerContainer.getChildAt(i);
					if (view instanceof AutofitTextRel) {
						((AutofitTextRel) stickerContainer.getChildAt(position)).setBorderVisibility(true);
						final AutofitTextRel textView = (AutofitTextRel) view;
						boolean bVisible = textView.getBorderVisibility();
						if (bVisible) {
							bgColor = color;
							bgAlpha = "0";
							textView.setBgColor(color);;

						}
					}
				}
			}else {
				// The colour reaches only the child at position: a text gets it without a shader,
				// an icon sticker through setColor.
				View view = stickerContainer.getChildAt(position);
				if (view instanceof AutofitTextRel) {
					((AutofitTextRel) stickerContainer.getChildAt(position)).setBorderVisibility(true);
					final AutofitTextRel textView = (AutofitTextRel) view;
					boolean bVisible = textView.getBorderVisibility();
					if (bVisible) {
						textColor = color;
						lastTextColor = color;
						textView.setTextShader(null);
						textView.setTextColor(color);;

					}
				}
				if (view instanceof ResizableStickerView) {
					((ResizableStickerView) stickerContainer.getChildAt(position)).setBorderVisibility(true);
					final ResizableStickerView sticker = (ResizableStickerView) view;
					boolean bVisible = sticker.getBorderVisbilty();
					if (bVisible) {
						stickerColor = color;
						sticker.setColor(color);
					}
				} else if (view instanceof ResizableStickerView) {
					((ResizableStickerView) secondaryCanvasLayout.getChildAt(position)).setBorderVisibility(true);
					final ResizableStickerView sticker = (ResizableStickerView) view;
					boolean bVisible = sticker.getBorderVisbilty();
					if (bVisible) {
						stickerColor = color;
						sticker.setColor(color);
					}
				}
			}
		}
	}

	/**
	 * Returns the child index of the last bordered text, or 0 when none is bordered, which cannot
	 * be told apart from a bordered text at index 0.
	 */
	public int findSelectedTextIndex(){
		int childCount = stickerContainer.getChildCount();
		int index=0;
		for (int i = 0; i < childCount; i++){
			View view = stickerContainer.getChildAt(i);
			if (view instanceof AutofitTextRel) {
				final AutofitTextRel textView = (AutofitTextRel) view;
				boolean bVisible = textView.getBorderVisibility();
				if (bVisible) {
					index = i;
				}
			}
		}
		return index;
	}


	/**
	 * Calls refresh on each bordered text.
	 */
	public void refreshSelectedText(){
		int childCount = stickerContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = stickerContainer.getChildAt(i);
			if (view instanceof AutofitTextRel) {
				final AutofitTextRel textView = (AutofitTextRel) view;
				boolean bVisible = textView.getBorderVisibility();
				if (bVisible) {
					textView.refresh();
				}
			}
		}
	}

	/**
	 * Adds an icon sticker (icon true) or an image sticker to stickerContainer, bordered and
	 * loaded into the sticker bars. Every other border is cleared first, so the new sticker is the
	 * only selected item.
	 */
	private void addSticker(String face, String alignment, Bitmap bitmap, boolean icon) {
		if(borderLayer.getVisibility() == View.GONE){
			borderLayer.setVisibility(View.VISIBLE);
			borderLayer.startAnimation(showAnimation);
		}
		if(confirmFab.getVisibility() == View.GONE){
			confirmFab.setVisibility(View.VISIBLE);
		}
		clearBorders();
		stickerHueSeekBar.setProgress(2);
		Sticker sticker = new Sticker();
		// setScale and setRotation receive half the canvas width and half its height, each minus
		// 100 dp, which equal the offsets centring a 200 dp square. Example: if 100 dp is 263 px,
		// a 1080 x 1440 canvas gives 277 and 457. A side under 200 dp gets 0; a canvas under 200
		// dp on both sides matches no branch.
		if (canvasLayout.getWidth() >= ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() >= ViewUtils.dpToPx(this, 200)) {
			sticker.setScale((float) (canvasLayout.getWidth() / 2 - ViewUtils.dpToPx(this, 100)));
			sticker.setRotation((float) (canvasLayout.getHeight() / 2 - ViewUtils.dpToPx(this, 100)));
		} else if (canvasLayout.getWidth() < ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() > ViewUtils.dpToPx(this, 200)) {
			sticker.setScale(0.0F);
			sticker.setRotation((float) (canvasLayout.getHeight() / 2 - ViewUtils.dpToPx(this, 100)));
		} else if (canvasLayout.getWidth() > ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() < ViewUtils.dpToPx(this, 200)) {
			sticker.setScale((float) (canvasLayout.getWidth() / 2 - ViewUtils.dpToPx(this, 100)));
			sticker.setRotation(0.0F);
		}

		// Size 200 dp; addImageSticker uses 300 dp.
		sticker.setZOrder(ViewUtils.dpToPx(this, 200));
		sticker.setSize(ViewUtils.dpToPx(this, 200));
		sticker.setShadowRadius(0.0f);
		// face becomes the label and alignment the font family; LoadCardItemsTask reads the font
		// family as the sticker file's location, and the empty string both callers pass restores
		// the sticker directly from its data.
		sticker.setLabel(face);
		sticker.setBitmap(bitmap);
		sticker.setFontFamily(alignment);
		sticker.setFileName(colorModeName);
		// STICKER or IMAGE tags the sticker; collectSaveData writes the tag again from the
		// container the view is in.
		if (icon) {
			sticker.setColor("STICKER");
		} else {
			sticker.setColor("IMAGE");
		}
		sticker.setAlpha(100);
		sticker.setOpacity(stickerHueSeekBar.getProgress());
		// 45, 45 and 180 equal the neutral positions of the sticker rotation bars, and the opacity
		// takes the hue bar's value 2 set above.
		sticker.setHeight(45);
		sticker.setWidth(45);
		sticker.setDepth(180);
		sticker.setX(10);
		ResizableStickerView resizableStickerView = new ResizableStickerView(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		resizableStickerView.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		resizableStickerView.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
		resizableStickerView.setComponentInfo(sticker);
		resizableStickerView.setId(View.generateViewId());
		resizableStickerView.setStickerListener(this);
		resizableStickerView.setBorderVisibility(true);
		// The view is added after it is configured, and its values are then loaded into the bars.
		stickerContainer.addView(resizableStickerView);
		updateStickerControls();
	}

	/**
	 * Same as addSticker, but 300 dp in size, tagged IMAGE, added to secondaryCanvasLayout, and
	 * with the frame dimmed to 150.
	 */
	private void addImageSticker(String face, String alignment, Bitmap bitmap) {
		if(borderLayer.getVisibility() == View.GONE){
			borderLayer.setVisibility(View.VISIBLE);
			borderLayer.startAnimation(showAnimation);
		}
		if(confirmFab.getVisibility() == View.GONE){
			confirmFab.setVisibility(View.VISIBLE);
		}
		clearBorders();
		stickerHueSeekBar.setProgress(2);
		Sticker sticker = new Sticker();
		if (canvasLayout.getWidth() >= ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() >= ViewUtils.dpToPx(this, 200)) {
			sticker.setScale((float) (canvasLayout.getWidth() / 2 - ViewUtils.dpToPx(this, 100)));
			sticker.setRotation((float) (canvasLayout.getHeight() / 2 - ViewUtils.dpToPx(this, 100)));
		} else if (canvasLayout.getWidth() < ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() > ViewUtils.dpToPx(this, 200)) {
			sticker.setScale(0.0F);
			sticker.setRotation((float) (canvasLayout.getHeight() / 2 - ViewUtils.dpToPx(this, 100)));
		} else if (canvasLayout.getWidth() > ViewUtils.dpToPx(this, 200) && canvasLayout.getHeight() < ViewUtils.dpToPx(this, 200)) {
			sticker.setScale((float) (canvasLayout.getWidth() / 2 - ViewUtils.dpToPx(this, 100)));
			sticker.setRotation(0.0F);
		}
		sticker.setZOrder(ViewUtils.dpToPx(this, 300));
		sticker.setSize(ViewUtils.dpToPx(this, 300));
		sticker.setShadowRadius(0.0f);
		sticker.setLabel(face);
		sticker.setBitmap(bitmap);
		sticker.setFontFamily(alignment);
		sticker.setFileName(colorModeName);
		sticker.setColor("IMAGE");
		sticker.setAlpha(100);
		sticker.setOpacity(stickerHueSeekBar.getProgress());
		sticker.setHeight(45);
		sticker.setWidth(45);
		sticker.setDepth(180);
		sticker.setX(10);
		ResizableStickerView resizableStickerView = new ResizableStickerView(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		resizableStickerView.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		resizableStickerView.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
		resizableStickerView.setComponentInfo(sticker);
		resizableStickerView.setId(View.generateViewId());
		resizableStickerView.setStickerListener(this);
		resizableStickerView.setBorderVisibility(true);
		secondaryCanvasLayout.addView(resizableStickerView);
		previewImage.setImageAlpha(150);
		updateStickerControls();
	}

	/**
	 * Loads the sticker just added (the one with a border) into the sticker bars, as selectView does
	 * for a touched one, and shows the colour panel unless its colour type is "non_hue".
	 */
	private void updateStickerControls() {
		for (RelativeLayout layer : new RelativeLayout[]{stickerContainer, secondaryCanvasLayout}) {
			for (int i = 0; i < layer.getChildCount(); i++) {
				View v = layer.getChildAt(i);
				if (v instanceof ResizableStickerView && ((ResizableStickerView) v).getBorderVisbilty()) {
					ResizableStickerView rl = (ResizableStickerView) v;
					selectedView = rl;
					mainStickerView = rl;
					stickerColor = rl.getColor();
					alphaBar.setProgress(rl.getAlphaProg());
					stickerHueSeekBar.setProgress(rl.getHueProg());
					stickerRotateXSeekBar.setProgress(rl.getXRotateProg());
					stickerRotateYSeekBar.setProgress(rl.getYRotateProg());
					stickerRotateZSeekBar.setProgress(rl.getZRotateProg());
					stickerScaleSeekBar.setProgress(rl.getScaleViewProg());
					colorPanel.setVisibility(rl.getColorType().equalsIgnoreCase("non_hue") ? View.GONE : View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Fills saveData from the canvas and saves it. Texts keep their child index as position; every
	 * other child of stickerContainer is taken as an icon sticker with its index as layer, and
	 * each photo in secondaryCanvasLayout becomes an IMAGE sticker layered by its own index. The
	 * old lists are cleared first, so a second save holds only the current items.
	 */
	private void collectSaveData(long cardId, CardDatabase db) {
		Quote mQuote;
		Sticker mSticker;
		int i;
		int j;
		int childCount = stickerContainer.getChildCount();
		saveData.quotes.clear();
		saveData.stickers.clear();
		for (i = 0; i < childCount; i++) {
			View view = stickerContainer.getChildAt(i);
			if (view instanceof AutofitTextRel) {
				mQuote = ((AutofitTextRel) view).getTextInfo();
				mQuote.setCardId(cardId);
				mQuote.setPosition(i);
				mQuote.setType("TEXT");
				saveData.quotes.add(mQuote);
			} else {
				collectStickerInfo(cardId, i, 5002, db);
			}
		}
		childCount = secondaryCanvasLayout.getChildCount();
		for (j = 0; j < childCount; j++) {
			if (secondaryCanvasLayout.getChildAt(j) != null) {
				mSticker = ((ResizableStickerView) secondaryCanvasLayout.getChildAt(j)).getComponentInfo();
				mSticker.setId((int) cardId);
				mSticker.setColor("IMAGE");
				mSticker.setLayer(j);
				saveData.stickers.add(mSticker);
			}
		}
		// saveCard runs on saveCanvasImage's background thread with the handle opened there.
		db.saveCard(saveData);
	}

	/**
	 * Casts the child at pos to ResizableStickerView, tags it STICKER with pos as its layer and
	 * adds its component info to saveData.
	 */
	public void collectStickerInfo(long cardId, int pos, int type, CardDatabase db) {
		Sticker mSticker;
		mSticker = ((ResizableStickerView) stickerContainer.getChildAt(pos)).getComponentInfo();
		mSticker.setId((int) cardId);
		mSticker.setColor("STICKER");
		mSticker.setLayer(pos);
		saveData.stickers.add(mSticker);
	}

	/**
	 * Saves the canvas as a user design. The capture happens on the main thread after clearBorders
	 * so no selection frame is drawn; file and database work run on a new thread behind a wait
	 * dialog, and the dialog's dismiss listener reports the outcome from imageSaved.
	 */
	private void saveCanvasImage() {

		clearBorders();
		canvasLayout.setDrawingCacheEnabled(true);
		final Bitmap canvasBitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
		canvasLayout.setDrawingCacheEnabled(false);
		final ProgressDialog dialog = ProgressDialog.show(this, "", BitmapUtils.getStyledText(this, FontUtils.getDefaultTypeface(this), R.string.please_wait), true);
		dialog.setCancelable(false);
		imageSaved = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				CardDatabase db = null;
				try {
					// Only untitled cards store the raw background bitmap, and its path becomes
					// cardFileName.
					if (cardTitle.equals("")) {
						cardFileName = BitmapUtils.saveRawBitmap(originalBitmap);
					}
					// Thumbnail targets are a third of the canvas size: 900 x 1200 gives 300 x
					// 400.
					Bitmap thumbnail = ViewUtils.scaleBitmap(canvasBitmap, canvasHelper.getWidth() / 3, canvasHelper.getHeight() / 3);

					// Without a thumbnail path no design is written and imageSaved stays false.
					String path = BitmapUtils.saveThumbnail(MainCanvasActivity.this, thumbnail);
					if (path != null) {
						CardDesign cardDesign = new CardDesign();
						cardDesign.setText(path);
						cardDesign.setName(author);
						cardDesign.setFont(cardTitle);
						cardDesign.setBackground(cardPath);
						cardDesign.setLayout("USER");
						cardDesign.setBorder(cardFileName);
						cardDesign.setOrientation(orientation);
						cardDesign.setTexture(categoryName);
						cardDesign.setCaption(backgroundPath);
						db = CardDatabase.getInstance(getApplicationContext());
						saveData.design = cardDesign;
						// The current time in milliseconds becomes the id of the card and of its
						// items.
						saveData.setId(Calendar.getInstance().getTimeInMillis());
						saveData.design.setCardId(saveData.getId());
						collectSaveData(saveData.getId(), db);
						imageSaved = true;
					}
					// The database is closed on every path, including the error paths below.
					if (db != null) {
						db.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (db != null) {
						db.close();
					}
				} catch (Throwable t) {
					if (db != null) {
						db.close();
					}
				}
				try {
					dialog.dismiss();
				} catch (Exception ignored) {
				}
			}
		}).start();

		// Runs on any dismissal of the progress dialog. imageSaved shows whether the save reached
		// the database; only then is the design shown as saved.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!imageSaved) {
					Toast.makeText(getApplicationContext(), "Please try again!!", Toast.LENGTH_LONG).show();
					return;
				}
				final Dialog savedDialog = new Dialog(MainCanvasActivity.this);
				savedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				savedDialog.setCancelable(true);
				savedDialog.setContentView(R.layout.design_saved_success_dialog);
				savedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				TextView headerTxt = (TextView) savedDialog.findViewById(R.id.header_txt);
				headerTxt.setTypeface(FontUtils.getDefaultTypeface(MainCanvasActivity.this));
				TextView tempTxt = (TextView) savedDialog.findViewById(R.id.design_saved_txt);
				tempTxt.setTypeface(typeface);
				Button okBtn = (Button) savedDialog.findViewById(R.id.ok_btn);
				okBtn.setTypeface(typeface, Typeface.BOLD);
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						savedDialog.dismiss();
					}
				});
				savedDialog.show();
			}
		});
	}

    /**
     * Saves the design, charging first when required. creditsLayout is hidden up front and shown
     * again only on the charged path.
     */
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
        // save. Everyone else, a logged-out user (no role) too, saves without charge.
        if (!subscribedUser && userInfo != null && userInfo.getRole() == 3L) {
            creditsLayout.setVisibility(View.VISIBLE);

            if (userInfo != null) {
                try {
                    if (userInfo.getCredits() >= 10L) {

                        if (userInfo != null) {
                            UserPaidCardRequest userPaidCardRequest = new UserPaidCardRequest();
                            userPaidCardRequest.setCost("10");
                            // The canvas is saved once the backend has taken the charge (see
                            // deductCredits); a refused charge saves nothing.
                            deductCredits(userInfo.getUserId(), userPaidCardRequest);
                        }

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

    /**
     * Crops srcBitmap to the ratio in orient (1:1, 16:9, 9:16, 4:3 or 3:4; empty means no crop),
     * fits it to the screen size and hands it to displayBitmap with frame as its type; Texture
     * backgrounds are tiled first. An unknown ratio gives a null crop.
     */
    private void applyFrameBitmap(String orient, String category, Bitmap srcBitmap, String frame) {

        Bitmap cropBitmap;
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


        // Textures are tiled using the drawable id stored in textureResId and the blur seek bar,
        // rather than shown as a single fitted image.
        if (category.equals("Texture")) {

            Bitmap bit = BitmapUtils.createTiledBitmap(MainCanvasActivity.this, textureResId,
                    fitBitmap, blurSeekBar);
            displayBitmap(bit, frame);
        } else
            displayBitmap(fitBitmap, frame);
    }

    // Center-crops the bitmap to the given aspect ratio; returns it unchanged if it already fits.
    public Bitmap cropToRatio(Bitmap srcBitmap, int cropWidth, int cropHeight) {
        // Example: 1000 x 1000 to 16:9 needs height 562.5 and width 1777.8; only the height fits,
        // so 218 rows are cut from the top and the middle 1000 x 562 is kept.
        float bmpWidth = srcBitmap.getWidth(), bmpHeight = srcBitmap.getHeight();
        float dstHeight = scaledHeight(cropWidth, cropHeight, bmpWidth, bmpHeight);
        float dstWidth = scaledWidth(cropWidth, cropHeight, bmpWidth, bmpHeight);
        Bitmap dstBmp = null;
        if (dstWidth <= bmpWidth)
            if (dstWidth < bmpWidth) {
                final float cropW = (bmpWidth - dstWidth) / 2.0f;
                dstBmp = Bitmap.createBitmap(srcBitmap, (int) cropW, 0, (int) dstWidth, (int) bmpHeight);
            }
        if (dstHeight <= bmpHeight)
            if (dstHeight < bmpHeight) {
                final float cropH = (bmpHeight - dstHeight) / 2.0f;
                dstBmp = Bitmap.createBitmap(srcBitmap, 0, (int) cropH, (int) bmpWidth, (int) dstHeight);
            }
        if (dstWidth == bmpWidth)
            if (dstHeight == bmpHeight) {
                return srcBitmap;
            }
        return dstBmp;
    }

    /**
     * Builds the background named by category: Background decodes drawable res, Texture decodes
     * and tiles it, Color fills 500 x 650 with #categoryName, Gradient draws gradientColors, and
     * Temp_Path reloads cardFileName, rebuilding it from a drawable when missing and orient is
     * set. Category no does nothing. LoadCardTask passes the saved title as orient, author as res
     * and cardPath as category.
     */
    private void applyFrame(String orient, String res, String category, String frame) {
        int resId = getResources().getIdentifier(res, "drawable", getPackageName());
        if (!category.equals("no")) {
            if (category.equals("Background")) {
                stickerLayer.setVisibility(View.GONE);
                author = res;
                cardFileName = "";
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Bounds-only decode; ViewUtils computes inSampleSize from those bounds and the
                // smaller screen side, and options1 does the real decode.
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
                // Stores the texture's resource id; applyFrameBitmap later reads textureResId to
                // tile it.
                textureResId = resId;
                isTouchLocked = true;
                stickerLayer.setVisibility(View.VISIBLE);
                Bitmap image = null;

                image = ViewUtils.decodeSampledBitmapFromResource(this, textureResId, canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());
                applyFrameBitmap(orient, category, image, frame);

            } else if (category.equals("Color")) {
                stickerLayer.setVisibility(View.GONE);
                cardFileName = "";
                String categoryName;
                categoryName = this.categoryName;

                // Example: a categoryName of FF0000 fills the 500 x 650 bitmap with #FF0000; a
                // malformed value makes parseColor throw.
                int width = 500, height = 650;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                bitmap.eraseColor(Color.parseColor("#" + categoryName));
                applyFrameBitmap(orient, category, bitmap, frame);

            } else if (category.equals("Gradient")) {
                cardFileName = "";
                stickerLayer.setVisibility(View.GONE);
                GradientDrawable gradientDrawable = new GradientDrawable(this.gradientOrientation, this.gradientColors);
                gradientDrawable.mutate();

                Bitmap b = null;
                // LINEAR keeps gradientOrientation; any other type becomes radial, with the radius
                // as clickCount percent of the shorter side of a 300 x 300 square cropped to
                // orient and fitted to the screen.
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
                    if (bb.getWidth() > bb.getHeight())
                        gradientDrawable.setGradientRadius((bb.getHeight() * clickCount) / 100);
                    else if (bb.getWidth() < bb.getHeight())
                        gradientDrawable.setGradientRadius((bb.getWidth() * clickCount) / 100);
                    else
                        gradientDrawable.setGradientRadius((bb.getWidth() * clickCount) / 100);

                }

                // The gradient is drawn at full screen size and then goes through applyFrameBitmap
                // like the other kinds.
                Bitmap bb = BitmapUtils.drawableToBitmap(gradientDrawable, canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());
                applyFrameBitmap(orient, category, bb, frame);

            } else if (category.equals("Temp_Path")) {
                // An empty orient also clears author, so the saved name is empty.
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
                        // cardFileName holds the stored background's path; when the file exists,
                        // ViewUtils.decodeUri reads it with the larger screen side as its size
                        // argument.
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
                            if (!orient.equals("")) {
                                // Example: /dir/frame12.png gives frame12, looked up as a drawable
                                // by FrameDecodeTask, which writes it back to cardFileName.
                                String fileName = f.getName().replace(".png", "");
                                new FrameDecodeTask().execute(fileName, orient, category, frame);
                            } else {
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
     * Called as scaledHeight(cropWidth, cropHeight, w, h), so it returns cropHeight * w /
     * cropWidth, the height of a full-width crop: 16:9 on a bitmap 1600 wide gives 900.
     */
    private float scaledHeight(int ratio_height, int ratio_width, float bitmap_width, float bitmap_height) {
        return ratio_width * bitmap_width / ratio_height;
    }

    /**
     * Returns cropWidth * h / cropHeight, the width of a full-height crop: 16:9 on a bitmap 900
     * high gives 1600.
     */
    private float scaledWidth(int ratio_height, int ratio_width, float bitmap_width, float bitmap_height) {
        return ratio_height * bitmap_height / ratio_width;
    }

    /**
     * Shown once when a saved background or sticker file cannot be found or rebuilt: OK finishes
     * the editor, Continue keeps it open without that item.
     */
    private void showRetrieveError() {
        final Dialog dialog = new Dialog(MainCanvasActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_design_retrieve_error);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView headTxt = (TextView) dialog.findViewById(R.id.header_textview);
        headTxt.setTypeface(DialogTypefaces.getHeaderTypeface(this));

        TextView txt = (TextView) dialog.findViewById(R.id.txt);
        txt.setTypeface(typeface);

        Button ok = (Button) dialog.findViewById(R.id.ok_btn);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Draws the view into a new ARGB_8888 bitmap of its size, so the capture matches what is on
     * screen without a drawing cache. A view with width or height 0 makes createBitmap throw.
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

    /**
     * Save choice: the design button saves an editable record through saveDesign, the image button
     * writes a PNG to the DCIM subfolder.
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(MainCanvasActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.save_dialog);

        TextView headTxt = (TextView) dialog.findViewById(R.id.header_textview);
        headTxt.setTypeface(DialogTypefaces.getHeaderTypeface(this));

        TextView txtDesign = (TextView) dialog.findViewById(R.id.save_design_txt);
        txtDesign.setTypeface(DialogTypefaces.getTextTypeface(this));

        TextView txtImage = (TextView) dialog.findViewById(R.id.save_image_txt);
        txtImage.setTypeface(DialogTypefaces.getTextTypeface(this));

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
                // The canvas must be captured into AppController.sharedBitmap before saving,
                // because the save thread reads only that field.
                clearBorders();
                AppController.sharedBitmap = captureView(canvasLayout);
                saveImageToFile(true);
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

    }

    /**
     * Writes AppController.sharedBitmap to DCIM/FramesMaker as pic_<millis>.png or .jpg on a
     * background thread. imageWritten carries the compress result to the dismiss listener.
     */
    private void saveImageToFile(final boolean png) {
        // The wait dialog cannot be cancelled; the worker thread dismisses it, and the dismiss
        // listener then reports the result.
        final ProgressDialog pdialog = new ProgressDialog(this);
        pdialog.setMessage(getResources().getString(R.string.please_wait));
        pdialog.setCancelable(false);
        pdialog.show();
        imageWritten = false;
        Thread background = new Thread(new Runnable() {
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                            "FramesMaker");
                    // Files are named by the current time in milliseconds, so successive saves get
                    // new names.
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
                                imageWritten = AppController.sharedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            } else {
                                // JPEG has no alpha, so the image is drawn over white first and
                                // transparent areas come out white. The copy is recycled after
                                // compression.
                                Bitmap converetdImage = Bitmap.createBitmap(AppController.sharedBitmap.getWidth(), AppController.sharedBitmap.getHeight(), AppController.sharedBitmap.getConfig());
                                Canvas canvas = new Canvas(converetdImage);
                                canvas.drawColor(Color.WHITE);
                                canvas.drawBitmap(AppController.sharedBitmap, 0, 0, null);
                                imageWritten = converetdImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                converetdImage.recycle();
                            }
                            out.flush();
                            out.close();
                            imageSaved = true;
                            // The scan broadcast asks the media scanner to index the new file.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The wait dialog stays up at least a second before its dismissal runs the
                        // listener.
                        Thread.sleep(1000);
                        pdialog.dismiss();
                    } else {
                        // A toast needs the main thread; closing the wait dialog lets its listener
                        // report that nothing was written.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), getResources()
                                        .getString(R.string.err_create_dir), Toast.LENGTH_LONG).show();
                            }
                        });
                        pdialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        });
        background.start();

        pdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                // On success the path is shown and SaveShareCard opens with the card's orientation
                // and frame type; otherwise a memory-error dialog appears.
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

    /**
     * Rebuilds a missing background file: args are the drawable name, ratio, category and frame
     * type. The drawable is decoded and saved to cardFileName, and on success applied through
     * applyFrameBitmap.
     */
    private class FrameDecodeTask extends AsyncTask<String, Void, Boolean> {
        private String ratio, type, tag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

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
                // After the background is applied, stickerContainer is emptied.
                stickerContainer.removeAllViews();
            }
        }
    }

    /**
     * Rebuilds a missing sticker file from the drawable named by its file stem, saving it at the
     * sticker's font-family path; when saved, the sticker is added unbordered to stickerContainer.
     */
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
            // Counted on completion whether or not the decode worked.
            filterIndex++;
            if (itemsById.size() == filterIndex)
                allStickersLoaded = true;
            if (value) {
                ResizableStickerView resizableStickerView = new ResizableStickerView(MainCanvasActivity.this);
                stickerContainer.addView(resizableStickerView);
                resizableStickerView.setScreenSize(canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());
                resizableStickerView.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                resizableStickerView.setComponentInfo((Sticker) component);
                resizableStickerView.setId(View.generateViewId());
                resizableStickerView.setStickerListener(MainCanvasActivity.this);
                resizableStickerView.setBorderVisibility(false);
            }

            boolean isDone = allStickersLoaded;
        }
    }


    /**
     * Restores a saved design: loads its CardDesign off the main thread, copies its fields into
     * the activity, then on the main thread applies the background and starts LoadCardItemsTask
     * for the texts and stickers.
     */
    private class LoadCardTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadCardData(params);
        }

        protected Boolean loadCardData(String... params) {
            try {
                CardDesign cardDesign;
                // Errors are swallowed and the task still reports true, so the background code
                // runs with whatever fields were already set.
                cardDesign = CardDatabase.getInstance(MainCanvasActivity.this).loadDesign(Long.parseLong(params[0]), 1);
                if (cardDesign != null) {
                    cardId = cardDesign.getCardId();
                    author = cardDesign.getName();
                    cardFileName = cardDesign.getBorder();
                    cardTitle = cardDesign.getFont();
                    cardPath = cardDesign.getBackground();
                    orientation = cardDesign.getOrientation();
                    // A design without a background path falls back to Temp_Path, which reloads
                    // from cardFileName.
                    if (cardPath == null) {
                        cardPath = "Temp_Path";
                    }
                    cardDesign.getFrame();
                    categoryName = cardDesign.getTexture();
                }
            } catch(Exception e){

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCardLoaded(result);
        }

        protected  void onCardLoaded(Boolean cardTask){
            super.onPostExecute(cardTask);
            currentFontName = author;
            // Argument order follows the saved fields: cardTitle as ratio, author as drawable
            // name, cardPath as category, and created as the type.
            applyFrame(cardTitle, author, cardPath, "created");
            try {
                new LoadCardItemsTask().execute(cardId + "");

            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads a restored design's texts and stickers in the background and places them on the main
     * thread in key order.
     */
    private class LoadCardItemsTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadCardItems(params);
        }

        /**
         * Quotes are keyed by getId() and stickers by getLayer(), the child index each had when
         * saved, all in one map. Photos are numbered from 0 in their own container, so their keys
         * follow those of the sticker container's items.
         */
        protected Boolean loadCardItems(String... params) {
            CardDatabase database = CardDatabase.getInstance(getApplicationContext());
            ArrayList<Quote> quotes = database.loadQuotes(cardId);
            ArrayList<Sticker> stickers = database.loadStickers(cardId, "STICKER");
            database.close();
            itemsById = new HashMap<>();
            for (Quote quote : quotes) {

                itemsById.put(quote.getId(), quote);
            }
            for (Sticker sticker : stickers) {
                // Example: 2 quotes and 3 stickers, with icon stickers at layers 1 and 3 and a
                // photo at layer 0, give keys 1, 3 and 0 + 5 = 5.
                itemsById.put(sticker.getLayer() + (sticker.getColor().equalsIgnoreCase("STICKER") ? 0 : quotes.size() + stickers.size()), sticker);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            addCardItems(result);
        }

        protected  void addCardItems (Boolean cardTask){
            super.onPostExecute(cardTask);

            // items are placed in the order of their keys
            List<Integer> itemsId = new ArrayList<>(itemsById.keySet());
            // Sorting the keys places items in saved order; later children draw over earlier ones.
            Collections.sort(itemsId);
            for (int i = 0, s = itemsId.size(); i < s; i++) {
                Object item = itemsById.get(itemsId.get(i));
                String stickerColor;
                if (item instanceof  Sticker){
                    Sticker sticker = (Sticker) item;
                    String stickerLocation = sticker.getFontFamily();
                    stickerColor = sticker.getColor();
                    // An empty location means the sticker's data goes straight into a view; the
                    // tag chooses the container.
                    if (stickerLocation.equals("")){
                        final ResizableStickerView stickerView = new ResizableStickerView(MainCanvasActivity.this);
                        if (stickerColor.equalsIgnoreCase("STICKER")) {
                            stickerContainer.addView(stickerView);
                        } else {
                            secondaryCanvasLayout.addView(stickerView);
                        }
                        stickerView.setScreenSize(canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());
                        stickerView.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        stickerView.setComponentInfo((Sticker) item);
                        stickerView.setId(View.generateViewId());
                        stickerView.setStickerListener(MainCanvasActivity.this);
                        stickerView.setBorderVisibility(false);
                        filterIndex += 1;
                    } else {
                        // Stickers with a file location need the stickers folder under DCIM; if it
                        // cannot be made, a toast shows and placing stops here, leaving the
                        // remaining items out.
                        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM), "FramesMaker/stickers");
                        if (!mediaStorageDir.exists()) {
                            if (!mediaStorageDir.mkdirs()) {
                                Log.d("", "Can't create directory to save image.");
                                Toast.makeText(MainCanvasActivity.this, getResources().getString(R.string.err_create_dir), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        File file = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM), "FramesMaker/stickers");
                        if (file.exists()){
                            final File fileCheck = new File(stickerLocation);
                            boolean fileCheckExists = fileCheck.exists();
                            try{
                                if (fileCheckExists){
                                    final ResizableStickerView stickerView = new ResizableStickerView(MainCanvasActivity.this);
                                    if (stickerColor.equalsIgnoreCase("STICKER")) {
                                        stickerContainer.addView(stickerView);
                                    } else {
                                        secondaryCanvasLayout.addView(stickerView);
                                    }
                                    stickerView.setScreenSize(canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());
                                    stickerView.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                                    stickerView.setComponentInfo((Sticker) item);
                                    stickerView.setId(View.generateViewId());
                                    stickerView.setStickerListener(MainCanvasActivity.this);
                                    stickerView.setBorderVisibility(false);
                                    filterIndex += 1;
                                } else {
                                    String filename = fileCheck.getName();
                                    filename = filename.replace(".png", "");
                                    // The file name has every ".png" removed before its length is
                                    // tested. A stem under 7 characters (e.g. "12345.png" ->
                                    // "12345", length 5) is fetched by StickerDecodeTask. That
                                    // sticker is not counted in filterIndex here.
                                    if (filename.length() < 7){
                                        allStickersLoaded = false;
                                        new StickerDecodeTask(item).execute(new String[]{filename});
                                    } else {
                                        if (awaitingThumbnail){
                                            allStickersLoaded = true;
                                            showRetrieveError();
                                            awaitingThumbnail = false;
                                        }
                                        filterIndex += 1;
                                    }

                                }
                            }catch (Exception e){
                            }
                        } else {
                            try{
                                final File fileCheck = new File(stickerLocation);
                                if (fileCheck.exists()){
                                    final ResizableStickerView stickerView = new ResizableStickerView(MainCanvasActivity.this);
                                    if (stickerColor.equalsIgnoreCase("STICKER")) {
                                        stickerContainer.addView(stickerView);
                                    } else {
                                        secondaryCanvasLayout.addView(stickerView);
                                    }
                                    stickerView.setScreenSize(canvasHelper.getScreenWidth(), canvasHelper.getScreenHeight());
                                    stickerView.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                                    stickerView.setComponentInfo((Sticker) item);
                                    stickerView.setId(View.generateViewId());
                                    stickerView.setStickerListener(MainCanvasActivity.this);
                                    stickerView.setBorderVisibility(false);
                                    filterIndex += 1;
                                } else {
                                    String filename = fileCheck.getName();
                                    filename = filename.replace(".png", "");
                                    if (filename.length() < 7){
                                        allStickersLoaded = false;
                                        new StickerDecodeTask(item).execute(new String[]{filename});
                                    } else {
                                        if (awaitingThumbnail){
                                            allStickersLoaded = true;
                                            showRetrieveError();
                                            awaitingThumbnail = false;
                                        }
                                        filterIndex += 1;
                                    }
                                }
                            }catch (Exception e){
                            }
                        }
                    }
                } else {
                    // A quote becomes an AutofitTextRel in stickerContainer, refreshed once and
                    // given a border on and then off in a post after it is attached.
                    try{
                        final AutofitTextRel autofitTextRel = new AutofitTextRel(
                                MainCanvasActivity.this);
                        stickerContainer.addView(autofitTextRel);
                        autofitTextRel.setTextInfo((Quote) item, false);
                        autofitTextRel.setId(View.generateViewId());
                        autofitTextRel.setAutofitTextListener(MainCanvasActivity.this);
                        autofitTextRel.setParentSize(canvasLayout.getWidth(), canvasLayout.getHeight());
                        autofitTextRel.refresh();
                        autofitTextRel.post(new Runnable() {
                            @Override
                            public void run() {
                                autofitTextRel.setBorderVisibility(true);
                                autofitTextRel.setBorderVisibility(false);
                            }
                        });
                        // After the loop the mirror fields hold the style of the last restored
                        // text.
                        fontName = ((Quote) item).getFontName();
                        textColor = ((Quote) item).getTextColor();
                        shadowColor = ((Quote) item).getShadowColor();
                        shadowState = ((Quote) item).getShadowProg();
                        textAlpha = ((Quote) item).getTextAlpha();
                        bgAlpha = ((Quote) item).getBgDrawable();
                        bgAlpha2 = ((Quote) item).getBgAlpha();
                        shadowSpread = ((Quote) item).getRotation();
                        bgColor = ((Quote) item).getBgColor();
                        textGravity = (((Quote) item).getTextGravity());
                        filterIndex += 1;
                    }catch (Exception e){
                    }


                }
            }
            // filterIndex equals the map size only when no sticker was handed to StickerDecodeTask.
            // It also starts from whatever value the field already had.
            if (itemsById.size() == filterIndex){
                if (allStickersLoaded){
                }
            }
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Share path: captures canvasLayout in the background, stores orientation and frame type in
     * preferences, writes a JPEG to the gallery folder, and opens SaveShareCard when a capture
     * exists.
     */
    public class SaveCardTask extends AsyncTask<Void, Void, Void> {

        MainCanvasActivity activity;

        public SaveCardTask(MainCanvasActivity mainCanvas) {
            this.activity = mainCanvas;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return renderAndStore(params);
        }

        /**
         * sharedBitmap is assigned even when the capture is null. A failed capture therefore
         * clears any earlier bitmap instead of letting onSaveFinished reuse it.
         */
        protected Void renderAndStore(Void[] params) {
            Bitmap bitmaps = activity.captureLayout(canvasLayout);
            if (bitmaps != null) {
                // ORIENTATION and frametype are stored with two separate apply calls, each written
                // asynchronously.
                activity.prefsEditor.putString("ORIENTATION", activity.orientation).apply();
                activity.prefsEditor.putInt("frametype", activity.frameType).apply();
                activity.saveBitmapToGallery((bitmaps));
            }
            AppController.sharedBitmap = bitmaps;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveFinished(result);
        }

        protected void onSaveFinished(Void v) {
            activity.progressDialog.dismiss();
            // A null capture means nothing was saved; a toast asks the user to retry.
            if (AppController.sharedBitmap != null) {
                Intent intent = new Intent(activity, SaveShareCard.class);
                intent.putExtra("ORIENTATION", activity.orientation);
                intent.putExtra("frametype", activity.frameType);
                activity.startActivity(intent);
            } else {
                Toast.makeText(MainCanvasActivity.this, "OOPs! There is issue, Please try again if it persist, please send a mail.", Toast.LENGTH_LONG).show();

            }
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.progressDialog.show();

        }

    }


    @SuppressLint("NewApi")
    private class EditImageTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;


        /**
         * The wait dialog ignores outside taps; onThumbnailCreated closes it.
         */
        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(MainCanvasActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(final Void... args) {

            return createThumbnail(args);
        }

        /**
         * imagePath is not cleared when mainStickerView is null or the save throws. In that case,
         * any path from an earlier run is opened again.
         */
        protected Void createThumbnail(Void[] args) {
            try {
                if (mainStickerView != null) {

                    mainBitmap = mainStickerView.getMainImageBitmap();
                    // The main sticker image is saved as a temporary PNG (90 is the quality, which
                    // PNG ignores); the returned path is what the image editor opens.
                    imagePath = saveTempBitmap(90, mainBitmap);
                }
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onThumbnailCreated(aVoid);
        }

        protected void onThumbnailCreated(Void aVoid) {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The editor opens only when the temporary file exists; its result comes back as
                // request 5.
                if (imagePath != null) {
                    File file = new File(imagePath);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        openImageEditor(uri);
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * List adapter for the quote dialog. count is 0 until setQuotes, so the list stays empty until
     * quotes arrive.
     */
    class QuotesAdapter extends BaseAdapter {
        private Context context;
        List<QuotesModel> quotes;
        public int count;


        public QuotesAdapter(Context context) {
            this.context = context;
        }

        public Object getItem(int i) {
            return getQuote(i);
        }

        /**
         * setQuotes is called with the response data after it was checked for null.
         */
        public void setQuotes(List<QuotesModel> quotes) {
            this.quotes = quotes;
            count = quotes.size();
        }

        public long getItemId(int i) {
            return (long) i;
        }

        public int getCount() {
            return count;
        }

        public QuotesModel getQuote(int position) {
            return quotes.get(position);
        }

        /**
         * Inflates a new row on each call; even positions are teal and odd ones black, set in
         * default.ttf at size 25. On an error the view passed in is returned.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            try {
                String quote = quotes.get(position).getQuote();
                View itemView = getLayoutInflater().inflate(R.layout.quotes_list_item, null);
                TextView quoteName = itemView.findViewById(R.id.quoteName);
                quoteName.setText(quote);
                if (position % 2 != 0) {
                    quoteName.setTextColor(getResources().getColor(R.color.black));

                } else {
                    quoteName.setTextColor(getResources().getColor(R.color.material_teal));

                }
                quoteName.setTextSize(25);
                final AssetManager am = context.getAssets();
                final Typeface font = Typeface.createFromAsset(am, "default.ttf");
                quoteName.setTypeface(font);
                view = itemView;
            } catch (Exception e) {
            }
            return view;
        }

        /**
         * Fetches the quotes of a category. Retrofit delivers the callbacks on the main thread,
         * where the spinner is hidden and, when data arrives, the adapter is filled and the dialog
         * opened. A failure shows a retry toast.
         */
        public void loadQuotesByCategory(int catId) {
            IRetrofitRestService jsonClient = RetrofitClient.getService(getApplicationContext());
            if (jsonClient != null) {
                retrofit2.Call<QuotesModelResponse> sessionCall = jsonClient.quotesByFrameCategory(catId);
                sessionCall.enqueue(new retrofit2.Callback<QuotesModelResponse>() {
                    public void onResponse(Call<QuotesModelResponse> call, final Response<QuotesModelResponse> quotesModelResponse) {
                        progressBar.setVisibility(View.GONE);
                        if (quotesModelResponse.isSuccessful() && quotesModelResponse.body() != null) {
                            if (quotesModelResponse.body().getData() != null) {
                                QuotesModelResponse response3 = quotesModelResponse.body();
                                if (response3 != null) {
                                    quotesAdapter.setQuotes(response3.getData());
                                    quotesAdapter.notifyDataSetChanged();
                                    showQuoteDialog(response3.getData());
                                }
                            }

                        }
                    }

                    public void onFailure(Call<QuotesModelResponse> call2, Throwable th) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MainCanvasActivity.this.getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    }

}
