package org.bramerel.card_maker.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import org.bramerel.card_maker.sticker.StickersActivity;
import org.bramerel.card_maker.spotsdialog.SpotsDialog;
import org.bramerel.card_maker.tasks.ImageLoadTask;
import org.bramerel.card_maker.textDecorator.TextDecoratorListener;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.textDecorator.textmodule.TextDecoratorActivity;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.card_maker.utils.CanvasHelper;
import org.bramerel.card_maker.utils.BitmapUtils2;
import org.bramerel.card_maker.view.ColorSeekBar;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.bramerel.textStickerView.StickerDeleteAction;
import org.bramerel.textStickerView.StickerFlipAction;
import org.bramerel.textStickerView.StickerIcon;
import org.bramerel.textStickerView.StickerResizeAction;
import org.bramerel.textStickerView.StickerUnlockAction;

/**
 * Main image editor activity for stickers and text, implements multiple listeners.
 */

public class MainCanvasActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, OnClickListener, OnSeekBarChangeListener, TextDecoratorListener, AutofitTextRel.AutofitTextListener, ColorSeekBar.ColorSelectListener, ResizableStickerView.StickerActionListener  {
    /**
     * Static fields outlive any one instance. Each onCreate points them at the newest layout's
     * views.
     */
    static ImageView backgroundView;
    public static LinearLayout mainToolbar;
    public static LinearLayout bottomBar;
    public static String imageName;
    static Animation slideInAnimation;
    static Animation slideOutAnimation;
    static Animation fadeInAnimation;
    static Animation fadeOutAnimation;
    static Animation scaleAnim;
    public static CanvasHelper canvasHelper;
    public static LinearLayout addPicLayout;
    public static FloatingActionButton confirmFab;
    public static LinearLayout colorPanel2;
    /**
     * Shared across instances as a static. onBackPressed compares it with maxStickerCount.
     */
    public static int activeTool;
    public static ImageView previewImage;
    public static LinearLayout shareImageLayout;

    Animation fadeAnimation;
    Animation pushLeftInAnim;
    Animation doneLayoutDownAnim;
    Animation doneLayoutUpAnim;
    Animation bottomBarSlideIn;
    Animation bottomBarSlideOut;
    Animation doneLayoutUpAnim2;
    Animation blinkAnimation;
    Animation pulseInAnimation;
    Animation shakeAnimation;
    private ProgressBar progressBar;
    private View selectedView;
    int screenWidth, screenHeight;
    DisplayMetrics displayMetrics;
    SeekBar opacitySeekBar, sizeSeekBar, textRotateVerticalSeekBar, spacingSeekBar, textRotateHorizontalSeekBar, shadowSeekBar, textCurveBendSeekBar, curveSeekBar;
    RelativeLayout bottomPanel;
    Runnable hideBorderTask;
    private Handler handler;
    Paint paint;
    HorizontalScrollView horizontalCards;
    LinearLayout cardsLayout;
    static RelativeLayout overlayLayout;
    int permissionType = 0;
    /**
     * These are used as activeTool values in onBackPressed. 6 means the card strip is open, and
     * back returns to 5.
     */
    private int minStickerCount = 5, maxStickerCount = 6;
    final int cardCount;
    ImageButton backButton;
    Animation leftPanelSlideInAnim;
    Animation rightPanelSlideInAnim;
    Animation alphaAnimation;
    Animation layoutDownAnim;
    Point canvasSize2;
    LinearLayout bottomBar2;
    RelativeLayout.LayoutParams cardLayoutParams;
    RelativeLayout.LayoutParams frameLayoutParams;
    int editCount;
    private boolean containerVisible;
    private ScrollView canvasScrollView;
    DesignAdapter quotesAdapter;
    private Animation hideButtonAnim;
    private FrameLayout adContainer;
    private ImageView cropView;
    private RelativeLayout blurLayer;
    int[] canvasSize;
    int[] scaledSize;
    private int maxCanvasWidth;
    private RelativeLayout mainCanvasLayout;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    private int blendMode;
    private File outputFile;
    private Animation bounceAnimation;
    private int scrollDelay;
    private int frameType;
    private String orientation;
    public SpotsDialog progressDialog;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onBackPressed() {
        bottomBarSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_up);
        bottomBarSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_down);
        doneLayoutDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_down);
        doneLayoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.done_layout_up);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_slide_from_top);
        // Tool state 6 means the card strip is open. Back then closes the strip, shows bottomBar2
        // again and drops to state 5 instead of leaving the editor.
        if (activeTool == maxStickerCount) {
            horizontalCards.startAnimation(pushLeftInAnim);
            horizontalCards.setVisibility(View.INVISIBLE);
            bottomBar2.setAnimation(bottomBarSlideIn);
            bottomBar2.setVisibility(View.VISIBLE);
            activeTool = minStickerCount;
        } else {
            // Any other state asks before leaving. The dialog is not cancelable, so only its two
            // buttons close it.
            final Dialog exitDialog = new Dialog(this);
            // requestFeature has to come before setContentView, or the platform throws.
            exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setContentView(R.layout.alert_dialog_exit);
            exitDialog.setCancelable(false);
            TextView message = (TextView) exitDialog.findViewById(R.id.message);
            message.setText(Html.fromHtml("<font color='#000000'>Sure you want to leave Editor? Changes will be lost" + "</font>"));
            // A colour value of 0 is fully transparent, so only the dialog layout's own background
            // shows.
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            exitDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.cancel();
                    // Calls the base implementation directly, so this override is not entered
                    // again and the dialog does not reopen.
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

    public static Bitmap flipBitmap(Bitmap src, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors that axis, and both flags together give a 180 degree turn. The
        // result keeps the source width and height, and filtering is on.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    private long cardId;
    String designType;
    boolean isRestored;
    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        isRestored = intent.getBooleanExtra("LOAD_USER_DESIGN_KEY", false);
        // Portrait and Square both lock to portrait. Missing extras or a missing ORIENTATION throw
        // here and also fall back to portrait. Any other text leaves the rotation unlocked.
        try {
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
        registerReceiver(broadcastReceiver, new IntentFilter(AppConstants.billingBroadcastIntent));
        blendMode = (Build.VERSION.SDK_INT);
        canvasHelper = new CanvasHelper(this);
        canvasHelper.initialize();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = preferences.edit();
        // A categoryId of -1 means none is set in memory. It is then read from the stored
        // CATEGORY_ID and stays -1 if nothing was stored.
        if (AppController.categoryId == -1) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            AppController.categoryId = preferences.getInt("CATEGORY_ID", -1);
        }
        progressDialog = new SpotsDialog(this, R.style.DialogCustom);
        quotesAdapter = new DesignAdapter(this);
        hideButtonAnim = AnimationUtils.loadAnimation(this, R.anim.hide_button_anims);
        adContainer = (FrameLayout) findViewById(R.id.container_body);
        cropView = (ImageView) findViewById(R.id.show_hide);
        // Each tap flips containerVisible and shows or hides the container to match.
        cropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (containerVisible) {
                    containerVisible = false;
                    setBodyVisible(adContainer, false);
                } else {
                    containerVisible = true;
                    setBodyVisible(adContainer, true);
                }
            }
        });
        // Corner icons of the sticker frame with their actions
        StickerIcon delIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_delete), 0);
        delIcon.setAction(new StickerDeleteAction(this));

        StickerIcon resizeIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_resize), 3);
        resizeIcon.setAction(new StickerResizeAction());

        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_flip1), 2);
        flipIcon.setAction(new StickerFlipAction());
        StickerIcon unlockIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_unlock), 1);
        unlockIcon.setAction(new StickerUnlockAction());

        bottomBarSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_down);
        bottomBarSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_up);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_slide_from_top);
        canvasScrollView = (ScrollView) findViewById(R.id.main_scrollview);
        shareImageLayout = (LinearLayout) findViewById(R.id.share_image_ll);
        addPicLayout = (LinearLayout) findViewById(R.id.add_pic_ll);
        colorPanel2 = (LinearLayout) findViewById(R.id.input_data_ll);
        confirmFab = (FloatingActionButton) findViewById(R.id.edit_image_fab);
        bottomBar = (LinearLayout) findViewById(R.id.text_ll);
        mainToolbar = (LinearLayout) findViewById(R.id.stickers_ll);
        mainToolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 is the sticker picker. Results must be matched on this code.
                startActivityForResult(new Intent(getApplicationContext(), StickersActivity.class), 101);
            }
        });


        bottomBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(getApplicationContext(), TextDecoratorActivity.class);
                intent.putExtras(bundle);
                // Request code 100 is the text editor, opened with an empty bundle.
                startActivityForResult(intent, 100);
            }
        });

        shareImageLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(MainCanvasActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // From Android M on, storage access is granted at run time. The result comes back
                // under request code 14. Below M it was granted at install, so saving starts at
                // once.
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

        addPicLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker dialog opens only when both read and write are already granted.
                // Otherwise permissionType is set to 0 before the request is made.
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
                                chooseFromGallery();
                                dialog.dismiss();

                            }
                        });

                        View takePhotoBut = dialog.findViewById(R.id.btnTakePhoto);
                        takePhotoBut.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                takePhoto();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
                else{

                    // Below M, storage permissions were granted at install, so the picker opens
                    // without a check.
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
                            chooseFromGallery();
                            dialog.dismiss();

                        }
                    });

                    View takePhotoBut = dialog.findViewById(R.id.btnTakePhoto);
                    takePhotoBut.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            takePhoto();
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

            }
        });


        confirmFab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A count of 0 only shows a toast, and 1 or more starts the edit task. A negative
                // count does nothing.
                if (editCount == 0) {
                    Toast.makeText(getApplicationContext(), "No Pic to edit, add one!!", Toast.LENGTH_SHORT).show();
                } else if (editCount >= 1) {
                    new EditImageTask().execute(new Void[0]);
                }
            }
        });

        colorPanel2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bar spins without a known length while quotes for the current categoryId are
                // loading.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                quotesAdapter.loadQuotesByCategory(AppController.categoryId);
            }
        });


        backButton = (ImageButton) findViewById(R.id.shapes);


        bottomBar2 = (LinearLayout) findViewById(R.id.bottomMainLl);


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

        // The temp image sits at the root of external storage when that storage is mounted.
        // Otherwise it goes to app-private storage.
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
        maxCanvasWidth = screenWidth;

        // The canvas width is capped at 1050 px. A 1440 px wide screen gives 1050, and a 720 px
        // screen keeps 720.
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
        // Both arrays start with length 0, so reading any index before they are reassigned throws.
        canvasSize = new int[]{};
        scaledSize = new int[]{};
        // The screen size is read again from the application context, and those values are the
        // ones used below.
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The card area is a fraction of the screen. A 1080 x 1920 display gives 771 x 1536,
        // because 1080 / 1.4 = 771.4 truncated and 1920 / 1.25 = 1536.
        canvasSize2.set((int) (screenWidth / 1.4), (int) (screenHeight / 1.25));


        horizontalCards = (HorizontalScrollView) (findViewById(R.id.horizontal_cards));
        cardsLayout = (LinearLayout) (findViewById(R.id.cards));
        mainCanvasLayout = (RelativeLayout) (findViewById(R.id.main_canvas_rl));
        cardLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        frameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        if (action != null && action.equals(Intent.ACTION_SEND)) {
            if (type.startsWith("image/") || type.startsWith("*/*")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                    Uri imageUri = (Uri) extras.get(Intent.EXTRA_STREAM);
                    BitmapUtils2.loadUri(imageUri, this);
                    backgroundView.setImageURI(imageUri);
                }
            }
        } else if (action != null && (action.equals(Intent.ACTION_VIEW) || action.equals(Intent.ACTION_EDIT) || action.equals(Intent.ACTION_PICK))) {
            Uri imageUri = intent.getData();
            if (imageUri != null) {
                BitmapUtils2.loadUri(imageUri, this);
                backgroundView.setImageURI(imageUri);
            }
        } else {
            // With no external action, the activity was opened from inside the app. A fresh design
            // loads its template image by name, and a restored design is loaded further down.
            intent = getIntent();
            intent.getExtras().getInt("position");
            if (!isRestored) {
                try {

                    orientation = intent.getExtras().getString("ORIENTATION");
                    imageName = intent.getExtras().getString("FULL_IMAGE_NAME");
                    frameType = intent.getExtras().getInt("frametype", 0);
                    if (orientation.equals("Portrait")) {
                        // THREAD_POOL_EXECUTOR lets this load run in parallel instead of queuing
                        // behind other AsyncTasks on the serial default executor.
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

        // orientation can still be null here, and the catch covers that case.
        try {
            if (orientation.equals("Portrait")) {
                cardsLayout.removeAllViews();

            }
        } catch (Exception e) {

        }
        // A missing read permission leads to a request under code 11 at start-up.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        }
        initViews();
        initListeners();
        sizeSeekBar = (SeekBar) findViewById(R.id.sticker_rotate_seekbar_vertical);
        spacingSeekBar = (SeekBar) findViewById(R.id.sticker_rotate_seekbar_horizontal);
        shadowSeekBar = (SeekBar) findViewById(R.id.sticker_rotate_seekbar);
        opacitySeekBar = (SeekBar) findViewById(R.id.sticker_compress_seekbar);
        textRotateVerticalSeekBar = (SeekBar) findViewById(R.id.text_rotate_vertical_seekbar);
        textRotateHorizontalSeekBar = (SeekBar) findViewById(R.id.text_rotate_horizontal_seekbar);
        textCurveBendSeekBar = (SeekBar) findViewById(R.id.text_curve_bend_seekbar);
        curveSeekBar = (SeekBar) findViewById(R.id.text_curve_bend_seekbar1);


        // Listeners are attached before the initial setProgress calls, so each call reports
        // onProgressChanged with fromUser false. A bar that already sits at the given value
        // reports nothing.
        sizeSeekBar.setOnSeekBarChangeListener(this);
        spacingSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);

        sizeSeekBar.setProgress(45);
        spacingSeekBar.setProgress(45);
        shadowSeekBar.setProgress(180);
        opacitySeekBar.setProgress(10);
        textRotateVerticalSeekBar.setOnSeekBarChangeListener(this);
        textRotateHorizontalSeekBar.setOnSeekBarChangeListener(this);
        textCurveBendSeekBar.setOnSeekBarChangeListener(this);
        curveSeekBar.setOnSeekBarChangeListener(this);
        textRotateVerticalSeekBar.setProgress(45);
        textRotateHorizontalSeekBar.setProgress(45);
        textCurveBendSeekBar.setProgress(180);
        curveSeekBar.setProgress(250);
        handler = new Handler();
        // Once posted, this task re-posts itself every scrollDelay milliseconds until
        // handler.removeCallbacks(hideBorderTask) is called. With scrollDelay at its default of 0,
        // it runs again on every turn of the main looper.
        hideBorderTask = new Runnable() {

            @Override
            public void run() {
                if (canvasScrollView != null) {
                    stickerRemoveScrollViewPosition(selectedView);
                }
                handler.postDelayed(this, scrollDelay);
            }
        };
        // The bottom panel starts hidden before the bottom bar is shown.
        bottomPanel.setVisibility(View.GONE);
        showBottomBar();
        // A restored design reads its type and id from the launching intent.
        if (isRestored) {
            designType = getIntent().getExtras().getString("DESIGN_TYPE_KEY");
            final long designId = cardId = getIntent().getLongExtra("DESIGN_ID_KEY", 0L);
            // Posting to the view runs the load after onCreate returns and the view is attached.
            // The design id goes to the task as text, so 42 becomes "42". If DESIGN_ID_KEY is
            // missing, the id is 0.
            mainCanvasLayout.post(new Runnable() {
                @Override
                public void run() {
                    new LoadCardTask().execute("" + designId);
                }
            });
        }
    }
}
