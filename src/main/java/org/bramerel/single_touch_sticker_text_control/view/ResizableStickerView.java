package org.bramerel.single_touch_sticker_text_control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.bramerel.card_maker.saveShare.Sticker;

import java.io.File;

/**
 * One image sticker on the card. Child 0 is the selection border, child 1 the ImageView with the
 * sticker bitmap, then the corner handles: delete (top left), rotate (top right) and scale
 * (bottom right). A drag on the sticker moves it; the handles rotate and resize it about its
 * centre. Border and handles show while the sticker is selected.
 */
public class ResizableStickerView extends RelativeLayout {

    public interface ResizableStickerListener {
        void onTouchDown(View view);

        void onTouchMove(View view);

        void onTouchUp(View view);

        void onRotateDown(View view);

        void onRotateMove(View view);

        void onRotateUp(View view);

        void onScaleDown(View view);

        void onScaleMove(View view);

        void onScaleUp(View view);
    }

    /** False while the sticker is locked in the layers panel; it then ignores every touch. */
    public boolean touchEnabled = true;

    private final View border;
    private final ImageView mainImage;
    private final View[] handles;
    private final int handleSize;
    private ResizableStickerListener listener;
    private Bitmap mainBitmap;
    private int parentWidth, parentHeight, screenWidth, screenHeight;

    private int alphaProg = 100, hueProg, scaleProg = 10, xRotateProg = 45, yRotateProg = 45, zRotateProg = 180;
    private int color;
    // Kept from the Sticker for getComponentInfo, see setComponentInfo
    private String colorType = "", label = "", path = "", kind = "";
    private int layer;

    private float downRawX, downRawY, startX, startY;
    private float centreRawX, centreRawY, centreX, centreY, startRotation, startAngle, startDistance;
    private int startWidth, startHeight;

    public ResizableStickerView(Context context) {
        super(context);
        handleSize = ViewUtils.dpToPx(context, 24);
        border = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(ViewUtils.dpToPx(context, 2), Color.parseColor("#2196F3"));
        border.setBackgroundDrawable(frame);
        addView(border, insetParams());
        mainImage = new ImageView(context);
        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mainImage, insetParams());
        handles = new View[]{
                addHandle(Color.parseColor("#E53935"), ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP),
                addHandle(Color.parseColor("#1E88E5"), ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP),
                addHandle(Color.parseColor("#43A047"), ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM)};
        handles[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(ResizableStickerView.this);
                }
            }
        });
        handles[1].setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return rotateTouch(event);
            }
        });
        handles[2].setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return scaleTouch(event);
            }
        });
    }

    private LayoutParams insetParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        return params;
    }

    private View addHandle(int handleColor, int horizontalRule, int verticalRule) {
        View handle = new View(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(handleColor);
        dot.setStroke(ViewUtils.dpToPx(getContext(), 1), Color.WHITE);
        handle.setBackgroundDrawable(dot);
        LayoutParams params = new LayoutParams(handleSize, handleSize);
        params.addRule(horizontalRule);
        params.addRule(verticalRule);
        addView(handle, params);
        return handle;
    }

    public void setStickerListener(ResizableStickerListener listener) {
        this.listener = listener;
    }

    /** Returns the new state, which the layers panel keeps in touchEnabled. */
    public boolean setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        return touchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return touchEnabled && super.dispatchTouchEvent(event);
    }

    /** A drag on the sticker moves it; touching it selects it (after the listener has run). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                if (listener != null) listener.onTouchDown(this);
                setBorderVisibility(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(startX + event.getRawX() - downRawX, startY + event.getRawY() - downRawY);
                if (listener != null) listener.onTouchMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onTouchUp(this);
                break;
        }
        return true;
    }

    /** Keeps the sticker's centre inside the parent once its size is known. */
    private void moveTo(float x, float y) {
        if (parentWidth > 0 && parentHeight > 0) {
            x = Math.max(-getWidth() / 2f, Math.min(parentWidth - getWidth() / 2f, x));
            y = Math.max(-getHeight() / 2f, Math.min(parentHeight - getHeight() / 2f, y));
        }
        setX(x);
        setY(y);
    }

    /** Keeps the sticker's centre, on screen and in the parent, as a handle gesture starts. */
    private void holdCentre() {
        int[] parentLocation = new int[2];
        if (getParent() != null) {
            ((View) getParent()).getLocationOnScreen(parentLocation);
        }
        centreX = getX() + getWidth() / 2f;
        centreY = getY() + getHeight() / 2f;
        centreRawX = parentLocation[0] + centreX;
        centreRawY = parentLocation[1] + centreY;
    }

    private boolean rotateTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) holdCentre();
        float angle = (float) Math.toDegrees(Math.atan2(event.getRawY() - centreRawY, event.getRawX() - centreRawX));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startRotation = getRotation();
                startAngle = angle;
                if (listener != null) listener.onRotateDown(this);
                break;
            case MotionEvent.ACTION_MOVE:
                setRotation(startRotation + angle - startAngle);
                // The Z rotation bar shows 180 minus the angle, in -180..180
                float rotation = getRotation() % 360;
                if (rotation > 180) rotation -= 360;
                if (rotation < -180) rotation += 360;
                zRotateProg = Math.round(180 - rotation);
                if (listener != null) listener.onRotateMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onRotateUp(this);
                break;
        }
        return true;
    }

    /** Resizes the sticker about its centre, keeping its aspect, no larger than the screen. */
    private boolean scaleTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) holdCentre();
        float distance = (float) Math.hypot(event.getRawX() - centreRawX, event.getRawY() - centreRawY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDistance = Math.max(1f, distance);
                startWidth = getWidth() > 0 ? getWidth() : getLayoutParams().width;
                startHeight = getHeight() > 0 ? getHeight() : getLayoutParams().height;
                if (listener != null) listener.onScaleDown(this);
                break;
            case MotionEvent.ACTION_MOVE:
                float ratio = Math.max(distance / startDistance, 2f * handleSize / Math.min(startWidth, startHeight));
                if (screenWidth > 0 && screenHeight > 0) {
                    ratio = Math.min(ratio, Math.min((float) screenWidth / startWidth, (float) screenHeight / startHeight));
                }
                int width = Math.round(startWidth * ratio);
                int height = Math.round(startHeight * ratio);
                setSize(width, height);
                setX(centreX - width / 2f);
                setY(centreY - height / 2f);
                if (listener != null) listener.onScaleMove(this);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onScaleUp(this);
                break;
        }
        return true;
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void setBorderVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        border.setVisibility(visibility);
        for (View handle : handles) {
            handle.setVisibility(visibility);
        }
    }

    public boolean getBorderVisbilty() {
        return border.getVisibility() == View.VISIBLE;
    }

    /** The canvas the sticker is kept on. */
    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    /** The largest size the scale handle gives the sticker. */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setMainImageBitmap(Bitmap bitmap) {
        mainBitmap = bitmap;
        mainImage.setImageBitmap(bitmap);
    }

    public Bitmap getMainImageBitmap() {
        return mainBitmap;
    }

    /** 0 to 100, the sticker's opacity. */
    public void setAlphaProg(int progress) {
        alphaProg = progress;
        mainImage.setAlpha(progress / 100f);
    }

    public int getAlphaProg() {
        return alphaProg;
    }

    /** Degrees the sticker's hues (or its colour, once one is set) are turned round the colour wheel. */
    public void setHueProg(int progress) {
        hueProg = progress;
        applyColorFilter();
    }

    public int getHueProg() {
        return hueProg;
    }

    /** Paints the sticker's shape in the colour; 0 shows its own colours. */
    public void setColor(int color) {
        this.color = color;
        applyColorFilter();
    }

    public int getColor() {
        return color;
    }

    /** "hue_color", or "non_hue" for a sticker that takes no colour. */
    public String getColorType() {
        return colorType;
    }

    private void applyColorFilter() {
        if (color != 0) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[0] = (hsv[0] + hueProg) % 360;
            mainImage.setColorFilter(Color.HSVToColor(Color.alpha(color), hsv), PorterDuff.Mode.SRC_ATOP);
        } else if (hueProg % 360 == 0) {
            mainImage.clearColorFilter();
        } else {
            float cos = (float) Math.cos(Math.toRadians(hueProg));
            float sin = (float) Math.sin(Math.toRadians(hueProg));
            float r = 0.213f, g = 0.715f, b = 0.072f;
            mainImage.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    r + cos * (1 - r) - sin * r, g - cos * g - sin * g, b - cos * b + sin * (1 - b), 0, 0,
                    r - cos * r + sin * 0.143f, g + cos * (1 - g) + sin * 0.140f, b - cos * b - sin * 0.283f, 0, 0,
                    r - cos * r - sin * (1 - r), g - cos * g + sin * g, b + cos * (1 - b) + sin * b, 0, 0,
                    0, 0, 0, 1, 0})));
        }
    }

    /** The scale bar's progress; 10 is the sticker's own size. */
    public void setScaleViewProg(int progress) {
        scaleProg = progress;
        setScaleX(progress / 10f);
        setScaleY(progress / 10f);
    }

    public int getOpacityProg() {
        return scaleProg;
    }

    /** Tilts the image by xAngle and yAngle and turns the sticker by zAngle, keeping the bars' progress. */
    public void applyRotation(int xAngle, int yAngle, int zAngle, int xProg, int yProg, int zProg) {
        mainImage.setRotationX(xAngle);
        mainImage.setRotationY(yAngle);
        setRotation(zAngle);
        xRotateProg = xProg;
        yRotateProg = yProg;
        zRotateProg = zProg;
    }

    public int getXRotateProg() {
        return xRotateProg;
    }

    public int getYRotateProg() {
        return yRotateProg;
    }

    public int getZRotateProg() {
        return zRotateProg;
    }

    /**
     * Shows the sticker a Sticker describes. Its fields carry: scale and rotation the x and y
     * position, zOrder and size the width and height, shadowRadius the angle, alpha the opacity,
     * opacity the hue, height, width and depth the X, Y and Z rotation progress, x the scale
     * progress, fileName the colour type, label the drawable (name or id), fontFamily the image
     * file, color the kind (STICKER or IMAGE) and layer the stacking index. The image comes from
     * the Sticker's bitmap, else from that file, else from that drawable.
     */
    public void setComponentInfo(Sticker info) {
        label = info.getLabel();
        path = info.getFontFamily();
        colorType = info.getFileName();
        kind = info.getColor();
        layer = info.getLayer();
        Bitmap bitmap = info.getBitmap();
        if (bitmap == null && path != null && !path.equals("") && new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null && label != null && !label.equals("") && !label.equals("0")) {
            int resId = getResources().getIdentifier(label, "drawable", getContext().getPackageName());
            if (resId != 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), resId);
            }
        }
        if (bitmap != null) {
            setMainImageBitmap(bitmap);
        }
        if (info.getZOrder() > 0 && info.getSize() > 0) {
            setSize(info.getZOrder(), info.getSize());
        }
        setX(info.getScale());
        setY(info.getRotation());
        setAlphaProg(info.getAlpha());
        setHueProg(info.getOpacity());
        setScaleViewProg(info.getX());
        applyRotation(45 - info.getHeight(), 45 - info.getWidth(), Math.round(info.getShadowRadius()),
                info.getHeight(), info.getWidth(), info.getDepth());
    }

    /** A new Sticker with the sticker's current state, laid out as setComponentInfo reads it. */
    public Sticker getComponentInfo() {
        Sticker info = new Sticker();
        info.setScale(getX());
        info.setRotation(getY());
        ViewGroup.LayoutParams params = getLayoutParams();
        info.setZOrder(params != null ? params.width : getWidth());
        info.setSize(params != null ? params.height : getHeight());
        info.setShadowRadius(getRotation());
        info.setLabel(label);
        info.setFontFamily(path);
        info.setFileName(colorType);
        info.setColor(kind);
        info.setLayer(layer);
        info.setAlpha(alphaProg);
        info.setOpacity(hueProg);
        info.setHeight(xRotateProg);
        info.setWidth(yRotateProg);
        info.setDepth(zRotateProg);
        info.setX(scaleProg);
        info.setBitmap(mainBitmap);
        return info;
    }
}
