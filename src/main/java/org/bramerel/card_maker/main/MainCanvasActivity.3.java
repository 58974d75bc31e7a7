package org.bramerel.card_maker.main;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.d_2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.imageEditor.ImageRemake;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.textDecorator.DesignPagerAdapter;
import org.bramerel.card_maker.textDecorator.TextDecoratorListener;
import org.bramerel.card_maker.textDecorator.TextEditor;
import org.bramerel.card_maker.textDecorator.TextStyleEditor;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.utils.AnimationHelper;
import org.bramerel.card_maker.utils.CanvasHelper;
import org.bramerel.card_maker.utils.FontUtils;
import org.bramerel.card_maker.view.ColorSeekBar;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;

public class MainCanvasActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        TextDecoratorListener, AutofitTextRel.AutofitTextListener, ColorSeekBar.ColorSelectListener,
        ResizableStickerView.StickerActionListener {

    /**
     * Absolute path of the last camera file from createImageFile. It is static, so it is shared
     * across instances.
     */
    public static String selectedText;
    static Animation slideInAnimation, slideOutAnimation, fadeInAnimation, fadeOutAnimation;
    public static LinearLayout colorPanel2;
    public static FloatingActionButton confirmFab;
    public static LinearLayout addPicLayout;
    public static CanvasHelper canvasHelper;
    static ImageView backgroundView;
    // RelativeLayout wherein the stuff are overlaid
    public static RelativeLayout canvasLayout;
    ImageView logoView;
    int screenWidth;
    SeekBar opacitySeekBar;
    SeekBar sizeSeekBar;
    SeekBar textRotateVerticalSeekBar;
    SeekBar spacingSeekBar;
    SeekBar textRotateHorizontalSeekBar;
    SeekBar shadowSeekBar;
    SeekBar textCurveBendSeekBar;
    LinearLayout colorsPanel;
    LinearLayout alignmentPanel;
    LinearLayout alignPanel;
    LinearLayout fontsPanel;
    LinearLayout rotatePanel;
    LinearLayout curvePanel;
    LinearLayout multiColorPanel;
    RelativeLayout bottomPanel;
    SeekBar curveSeekBar;
    private View selectedView;
    private Typeface typeface;
    private SeekBar letterSpacingSeekBar;
    private LinearLayout creditsLayout;
    private LinearLayout controlsLayout;
    private RelativeLayout stickerContainer;
    private Animation hideAnimation;
    private Animation hideAnimation2;
    private RelativeLayout colorPanel;
    private String[] colorNames;
    private TextEditor bgPicker;
    private ViewPager mainPager;
    private TabLayout tabLayout;
    private SharedPreferences preferences;
    private String cacheKey;
    private int blendMode;
    private ImageView cropView;
    private TextView hueLabel;
    private TextView rotationHeaderText;
    private LinearLayout duplicatePanel;
    private RelativeLayout secondaryCanvasLayout;
    private TextStyleEditor textStyleEditor;
    private ScrollView canvasScrollView;
    private ViewPager filterPager;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar, saturationSeekBar;
    private ColorSeekBar hueColorBar, gradientColorBar;
    private ImageButton undoButton, redoButton, resetButton;
    private Button  applyButton;
    private FilterAdapter filterAdapter;
    private FrameLayout layersFrame;
    private RelativeLayout borderLayer;
    private SeekBar alphaSeekBar;
    private SeekBar alphaBar;
    private LinearLayout layerPanel;
    private RelativeLayout rotationHeaderLayout;
    private LinearLayout colorPickerPanel;
    private View dividerView;
    private View colorOpacityTab;
    Animation openAnimation;
    Animation closeAnimation;
    /**
     * Chooses the denial message in onRequestPermissionsResult: 0 for reading, anything else for
     * saving.
     */
    int permissionType = 0;
    final int configValue;
    private View anchorView;
    /**
     * Same order as sectionLayouts: fonts, colors, multicolor, curve, shadow, alignment.
     */
    private TextView[] labelViews;
    RelativeLayout[] sectionLayouts;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Expects preferences and the labelViews and sectionLayouts arrays, with at least six slots
     * each, to be set before it runs, since all are dereferenced here. colorNames is handed to
     * TextEditor as it stands.
     */
    private void initViews(){
        typeface =  FontUtils.getDefaultTypeface(this);
        layersFrame = (FrameLayout) findViewById(R.id.layers_container);
        bottomPanel  = (RelativeLayout) findViewById(R.id.text_controls_container_rl);
        borderLayer = (RelativeLayout) findViewById(R.id.sticker_control_container);
        undoButton = (ImageButton) findViewById(R.id.align_text_left);
        undoButton.setOnClickListener(this);
        redoButton = (ImageButton) findViewById(R.id.align_text_right);
        redoButton.setOnClickListener(this);
        resetButton = (ImageButton) findViewById(R.id.align_text_center);
        resetButton.setOnClickListener(this);
        canvasLayout = (RelativeLayout) findViewById(R.id.main_top_rl);
        stickerContainer = (RelativeLayout) findViewById(R.id.txt_sticker_container_rl);
        secondaryCanvasLayout = (RelativeLayout) findViewById(R.id.image_container_rl);
        layerPanel = (LinearLayout)findViewById(R.id.seekbar_container);
        alphaBar = (SeekBar) findViewById(R.id.sticker_alpha_seekbar);
        letterSpacingSeekBar = (SeekBar) findViewById(R.id.text_intensity_seekbar);
        contrastSeekBar = (SeekBar) findViewById(R.id.x_angle_seekbar_shadow);
        saturationSeekBar = (SeekBar) findViewById(R.id.y_angle_seekbar_shadow);
        hueColorBar  = (ColorSeekBar) findViewById(R.id.shadow_color_seek_bar);
        hueColorBar.setOnSeekBarColorChangedListener(this);
        gradientColorBar = (ColorSeekBar) findViewById(R.id.textColorSeekbar);
        gradientColorBar.setOnSeekBarColorChangedListener(this);
        alphaSeekBar  = (SeekBar) findViewById(R.id.sticker_hue_seekbar);

        alphaBar.setOnSeekBarChangeListener(this);
        letterSpacingSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar.setOnSeekBarChangeListener(this);

        duplicatePanel = (LinearLayout) findViewById(R.id.duplicate_sticker_ll);
        duplicatePanel.setOnClickListener(this);
        // Both listeners are already attached, so this change reaches onProgressChanged with
        // fromUser false when it differs from the current progress.
        alphaSeekBar.setProgress(2);
        letterSpacingSeekBar.setProgress(0);

        creditsLayout = (LinearLayout) findViewById(R.id.watermark_ll);
        creditsLayout.setOnClickListener(this);
        UserInfo userInfo = UserSession.getUserInfo(getApplicationContext());
        boolean isSubscribed = preferences.getBoolean("isSubscribedUser",false);
        // The watermark is only shown to unsubscribed users with role 3
        if (isSubscribed || userInfo.getRole()!=3){
            creditsLayout.setVisibility(View.GONE);
        }
        controlsLayout = (LinearLayout) findViewById(R.id.text_editor_container_ll);
        hideAnimation2 = AnimationHelper.createSlideUpAnimation(this);
        hideAnimation = AnimationHelper.createSlideDownAnimation(this);
        brightnessSeekBar = (SeekBar) findViewById(R.id.text_color_alpha_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        colorPanel = (RelativeLayout) findViewById(R.id.sticker_hue_rl);
        // Consumes clicks so they do not reach the views below
        controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){ }
        });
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
        // Must follow the six array assignments above, because the loop touches every slot.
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
        rotationHeaderText = (TextView) findViewById(R.id.sticker_rotation_header_tv);
        filterAdapter = new FilterAdapter();
        filterAdapter.bind( stickerContainer, layersFrame, applyButton);
        showLayersFragment(filterAdapter);
    }

    private void initTextTabs(){
        tabLayout = (TabLayout) findViewById(R.id.text_fonts_tab_tl);
        mainPager = (ViewPager) findViewById(R.id.text_fonts_tab_viewpager);
        textStyleEditor = new TextStyleEditor(this, getSupportFragmentManager());
        textStyleEditor.notifyDataSetChanged();
        mainPager.setAdapter(textStyleEditor);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int i, float v, int i1) {
                // Offset 0 moves the indicator straight to page i instead of following the drag.
                tabLayout.setScrollPosition(i,0.0f,true);
            }
            @Override
            public void onPageSelected(int i) { }
            @Override
            public void onPageScrollStateChanged(int i) { }
        });
        // Tabs are added in page order, so a tab's position is the page index used in
        // onTabSelected.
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
        // background calls hideEditingControls again. backgroundView and canvasScrollView must be
        // set before initTextTabs runs.
        backgroundView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                hideEditingControls();
                return true;
            }
        });
        // Full width, content height, centred. With fillViewport, a shorter child is stretched to
        // the viewport height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        canvasScrollView.setLayoutParams(params);
        canvasScrollView.setFillViewport(true);
        canvasScrollView.postInvalidate();
        canvasScrollView.requestLayout();
        filterPager = (ViewPager) findViewById(R.id.text_design_view_pager);
        DesignPagerAdapter designPagerAdapter = new DesignPagerAdapter(getSupportFragmentManager(), 1);
        filterPager.setAdapter(designPagerAdapter);
    }

    private void hideEditingControls(){
            adjustScrollViewPosition();
            confirmFab.setVisibility(View.GONE);
            // Only a visible panel is animated out, so repeated calls, such as from move events,
            // do not replay the slide. The animation still plays after GONE because the parent
            // keeps drawing a child that has an animation set.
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
     * labelViews[k] and sectionLayouts[k] belong to the same tab. The matching tab gets accent
     * text on a transparent background, and every other tab gets white text on an accent
     * background. An id that matches no label leaves all tabs in the unselected style.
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

    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Code 12 matches the camera case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA}, 12);
        }   else {
            openCamera();
        }
    }

    private void pickImageFromGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picked image comes back under request code 2.
        startActivityForResult(intent,2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Throws IllegalArgumentException if broadcastReceiver was never registered on this
        // activity, which would skip releaseResources below.
        unregisterReceiver(broadcastReceiver);
        releaseResources();
        logoView = null;
     }

    /**
     * Clears instance references only. Static fields such as canvasLayout, backgroundView and
     * confirmFab keep their views after the activity is destroyed.
     */
    public void releaseResources(){
        try {
            d_2.a((Context) this).f();
            stickerContainer = null;
            colorPanel = null;
            bottomPanel = null;
            borderLayer = null;
            hideAnimation2 = null;
            hideAnimation = null;
            sizeSeekBar = null;
            spacingSeekBar = null;
            shadowSeekBar = null;
            opacitySeekBar = null;
            textRotateVerticalSeekBar = null;
            textRotateHorizontalSeekBar = null;
            textCurveBendSeekBar= null;
            curveSeekBar = null;
            alphaBar = null;
            alphaSeekBar = null;
            letterSpacingSeekBar = null;
            creditsLayout = null;
            controlsLayout = null;
            layerPanel = null;
            typeface = null;
            selectedView = null;
            anchorView = null;
            colorNames = null;
            canvasScrollView = null;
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
            filterAdapter = null;
        } catch(OutOfMemoryError om) {
            om.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Both calls are only requests, and the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (id == R.id.home) {
            onBackPressed();
        }
        // super still runs after onBackPressed, so the item also reaches the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            try {
                // Only grantResults[0] decides the outcome, whatever was requested. An empty array
                // makes that index throw, and the catch below then ends the call with no message.
                // Request codes: 12 is the camera, 11 the gallery pick, 14 saving the card.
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
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.putExtra("imagePath",selectedText);
                                // Shares request code 1 with the camera capture in openCamera, so
                                // the result arrives under the same code for both sources.
                                startActivityForResult(intent, 1);
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "App requires Storage Read Permission...", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case 14:
                            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
        int pic_res = screenWidth;
        String[] tool_title = {"CROP","ORIENTATION","EFFECTS","BORDER","RESET"};
        Intent intent = new Intent(this, ImageRemake.class);
        intent.setData(pic_uri);
        intent.putExtra("picresolution",pic_res);
        intent.putExtra("tool_title",tool_title);
        // The edited result comes back under request code 5. The screen width is passed as
        // "picresolution".
        startActivityForResult(intent,5);
    }

    /**
     * Always writes the same file, so each call replaces the previous temporary image. cacheKey is
     * set before writing, so its path is returned even if the write failed. PNG is lossless, so
     * imgQuality has no effect on the output.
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
            bmp.compress(Bitmap.CompressFormat.PNG, imgQuality, bos);
            bos.flush();
            bos.close();
            // Filled only after the bitmap has been written, flushed and closed.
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

    private Bitmap getBitmapFromResult(Intent data, int blend_mode, int outputType ) {
        Bitmap bitmap;
        try {
            Uri uri = data.getData();
            // The image is decoded into memory first, so the source file can be deleted right
            // after.
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            String capturedFilePath = uri.getPath();
            File oFile = new File(capturedFilePath);
            if(oFile.exists()){
                oFile.delete();
            }
            // Both branches scan with deleteFromMedia true. Only values up to 18 also send the
            // mounted broadcast.
            if (blendMode > 18) {
                scanMediaFile(capturedFilePath, true);
            }
            if (blendMode<=18){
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
        // Any failure, including a null data intent or an unreadable URI, ends here with null, so
        // callers must handle null.
        return null;
    }

    /**
     * When deleteFromMedia is set, the MediaStore entry is removed once the scan finishes, but
     * only if the scan produced a uri.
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
     * Affects only this view and its children. The software layer stays until another layer type
     * is set.
     */
    public static void disableHardwareRendering(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    /**
     * val false hides and val true shows, and a null view is ignored. cropView's icon is switched
     * to match, and its bitmap is cleared so the background drawable is what appears.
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
     * get different files. The path is kept in selectedText. Failures are logged and return null
     * rather than being thrown.
     */
    private File createImageFile() throws IOException{
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir =getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(imageFileName,".jpg", storageDir);
            selectedText = image.getAbsolutePath();
            return image;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Without an app to handle the capture intent, nothing happens.
            if (intent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority must match the FileProvider declared for this package. A file
                    // outside its configured paths throws here and is caught below.
                    Uri photoURI = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".fileprovider",photoFile);
                    List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Each app that can take the capture gets read and write access to the URI,
                    // since the camera app writes the photo into it.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The photo comes back under request code 1.
                    startActivityForResult(intent, 1);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
