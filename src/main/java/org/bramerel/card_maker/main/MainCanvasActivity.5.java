package org.bramerel.card_maker.main;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.gson.JsonObject;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.models.UserPaidCardRequest;
import org.bramerel.card_maker.network.retrofit.IRetrofitRestService;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.textDecorator.PickColorFromImageActivity;
import org.bramerel.card_maker.textDecorator.TextDecoratorListener;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.card_maker.utils.CanvasHelper;
import org.bramerel.card_maker.utils.ToastHelper;
import org.bramerel.card_maker.view.ColorSeekBar;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import yuku.ambilwarna.AmbilWarnaDialog;

public class MainCanvasActivity extends AppCompatActivity implements android.support.v4.app.a_2.a_3, AutofitTextRel.AutofitTextListener, ColorSeekBar.ColorSelectListener, org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView.StickerActionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        TextDecoratorListener {

    public static LinearLayout bottomBar;
    public static LinearLayout optionsBar;
    static Animation slideInAnimation;
    static Animation slideOutAnimation;
    static Animation fadeInAnimation;
    static Animation fadeOutAnimation;
    public static LinearLayout addPicLayout;
    public static CanvasHelper canvasHelper;
    public static ImageView previewImage;
    public static LinearLayout mainToolbar;
    public static RelativeLayout overlayLayout;
    static RelativeLayout canvasLayout;
    LinearLayout colorsPanel;
    LinearLayout alignmentPanel;
    LinearLayout alignPanel;
    LinearLayout fontsPanel;
    LinearLayout rotatePanel;
    LinearLayout curvePanel;
    LinearLayout multiColorPanel;
    RelativeLayout bottomPanel;
    private LinearLayout creditsLayout;
    private RelativeLayout stickerContainer;
    private Animation hideAnimation;
    private int shadowColor;
    private SharedPreferences preferences;
    private TextView hueLabel;
    private TextView rotationTabText;
    private Button applyButton;
    private FilterAdapter filterAdapter;
    private FrameLayout layersFrame;
    private RelativeLayout borderLayer;
    private RelativeLayout layerContainer;
    private LinearLayout colorPickerPanel;
    private View dividerView;
    private View dividerView2;
    Animation bottomBarSlideIn;
    Animation fadeAnimation;
    final int requestCode;
    private int selectedWidthIndex;
    private int selectedHeightIndex;
    int shadowState;
    int lastTextColor;


    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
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

                if (layersFrame.getVisibility() == View.GONE) {
                    applyButton.setVisibility(View.GONE);
                    filterAdapter.reset();
                    layersFrame.setVisibility(View.VISIBLE);
                    layersFrame.animate().
                            translationX(layersFrame.getLeft()).
                            setDuration(200).
                            setInterpolator(new DecelerateInterpolator()).
                            start();

                } else {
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

            case R.id.text_colors_rl:
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.VISIBLE);
                rotatePanel.setVisibility(View.GONE);
                multiColorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                highlightTab(R.id.txt_colors_tv);
                break;

            case R.id.text_fonts_rl:
                fontsPanel.setVisibility(View.VISIBLE);
                colorsPanel.setVisibility(View.GONE);
                rotatePanel.setVisibility(View.GONE);
                multiColorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                highlightTab(R.id.text_fonts_tv);
                break;

            case R.id.text_shadow_rl:
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                rotatePanel.setVisibility(View.VISIBLE);
                multiColorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                highlightTab(R.id.text_shadow_tv);
                break;

            case R.id.text_curve_rl:
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                rotatePanel.setVisibility(View.GONE);
                multiColorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.VISIBLE);
                highlightTab(R.id.text_curve_tv);
                break;

            case R.id.text_alignment_rl:
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                rotatePanel.setVisibility(View.GONE);
                multiColorPanel.setVisibility(View.GONE);
                alignmentPanel.setVisibility(View.VISIBLE);
                curvePanel.setVisibility(View.GONE);
                highlightTab(R.id.text_alignment_tv);
                break;

            case R.id.lay_multi_color:
                fontsPanel.setVisibility(View.GONE);
                colorsPanel.setVisibility(View.GONE);
                rotatePanel.setVisibility(View.GONE);
                multiColorPanel.setVisibility(View.VISIBLE);
                alignmentPanel.setVisibility(View.GONE);
                curvePanel.setVisibility(View.GONE);
                highlightTab(R.id.txt_multi_color);
                break;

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

            case R.id.btn_upper_case:
            case R.id.text_capital_ll:
                convertTextToUpperCase();
                break;

            case R.id.btn_lower_case:
            case R.id.text_lower_ll:
                convertTextToLowerCase();
                break;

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
                            resizeSticker1.setBounds(overlayLayout.getWidth(), overlayLayout.getHeight());

                            clearBorders();
                            resizeSticker1.setActionListener(this);
                            resizeSticker1.setBorderVisibility(true);
                        }
                    }
                }
                break;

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

            case R.id.sticker_rotation_header_rl:
                colorPickerPanel.setVisibility(View.GONE);
                alignPanel.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);

                hueLabel.setTextColor(Color.WHITE);
                rotationTabText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                dividerView2.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                layerContainer.setBackgroundColor(Color.TRANSPARENT);
                break;

            case R.id.sticker_color_opacity:
                colorPickerPanel.setVisibility(View.VISIBLE);
                alignPanel.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);

                hueLabel.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                rotationTabText.setTextColor(Color.WHITE);
                dividerView2.setBackgroundColor(Color.TRANSPARENT);
                layerContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;

            case R.id.touch_remove_rl:
                previewImage.setImageAlpha(255);
                borderLayer.setVisibility(View.GONE);
                removeTouchOverlay();
                break;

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

    private void showRemoveWatermarkDialog() {

        final Dialog dialog = new Dialog(MainCanvasActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_remove_watermark_card);
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(com.facebook.ads.R.id.title)).setText(Html.fromHtml("<font color='#FFFFFF'>Remove Watermark!</font>"));
        ((TextView) dialog.findViewById(R.id.message)).setText(Html.fromHtml("<font color='#000000'>Remove Watermark for current design with 20 credits?</font>"));

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ((View) dialog.findViewById(R.id.positive_button)).setOnClickListener(new View.OnClickListener() {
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

        ((View) dialog.findViewById(R.id.negative_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        dialog.show();
    }

    public void deductCredits(String userId, UserPaidCardRequest cost) {
        final ProgressDialog pDialog = new ProgressDialog(MainCanvasActivity.this);
        pDialog.setMessage("Please wait.....");
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(true);
        pDialog.show();

        IRetrofitRestService client = RetrofitClient.getRestService(getApplicationContext());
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

            case R.id.textColorSeekbar:
                applyTextColor(color);
                break;
        }
    }
}
