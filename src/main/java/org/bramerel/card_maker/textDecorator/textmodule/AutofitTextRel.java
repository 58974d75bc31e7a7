package org.bramerel.card_maker.textDecorator.textmodule;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.bramerel.single_touch_sticker_text_control.view.ViewUtils;

import java.io.IOException;

/**
 * One text item on the card. Child 0 is the selection border, child 1 the background (colour or
 * drawable), child 2 the text, drawn as large as the box allows, then the corner handles: delete
 * (top left), rotate (top right) and scale (bottom right). A drag moves the text, the handles
 * rotate and resize it about its centre, a double tap asks for the text editor.
 */
public class AutofitTextRel extends RelativeLayout {

    public interface AutofitTextListener {
        void onTouchDown(View view);

        void onTouchMove(View view);

        void onTouchUp(View view);

        void onRotateDown(View view);

        void onRotateMove(View view);

        void onRotateUp(View view);

        void onScaleDown(View view);

        void onScaleMove(View view);

        void onScaleUp(View view);

        /** A double tap on the text. */
        void onTextEditRequested();

        /** The text was deleted with its handle. */
        void onTextEditCancel();
    }

    /** False while the text is locked in the layers panel; it then ignores every touch. */
    public boolean touchEnabled = true;

    private final View border;
    private final ImageView background;
    private final TextLayer textLayer;
    private final View[] handles;
    private final int handleSize;
    private final GestureDetector gestureDetector;
    private AutofitTextListener listener;
    private int parentWidth, parentHeight;

    private String text = "";
    private String fontName = "";
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = Color.WHITE, textAlpha = 100;
    private Shader textShader;
    private int shadowColor = Color.BLACK, shadowProg, shadowX, shadowY;
    private int bgColor, bgAlpha = 255;
    private String bgDrawable = "0";
    private String textGravity = "C";
    private int xRotateProg = 45, yRotateProg = 45, zRotateProg = 180, curveRotateProg;
    private String fieldTwo = "";

    private float downRawX, downRawY, startX, startY;
    private float centreRawX, centreRawY, centreX, centreY, startRotation, startAngle, startDistance;
    private int startWidth, startHeight;

    public AutofitTextRel(Context context) {
        super(context);
        handleSize = ViewUtils.dpToPx(context, 24);
        border = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(ViewUtils.dpToPx(context, 2), Color.parseColor("#2196F3"));
        border.setBackgroundDrawable(frame);
        addView(border, insetParams());
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(background, insetParams());
        textLayer = new TextLayer(context);
        addView(textLayer, insetParams());
        handles = new View[]{
                addHandle(Color.parseColor("#E53935"), ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP),
                addHandle(Color.parseColor("#1E88E5"), ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP),
                addHandle(Color.parseColor("#43A047"), ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM)};
        handles[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(AutofitTextRel.this);
                }
                if (listener != null) listener.onTextEditCancel();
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
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onTextEditRequested();
                return true;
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

    public void setAutofitTextListener(AutofitTextListener listener) {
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

    /** A drag on the text moves it; touching it selects it (after the listener has run). */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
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

    /** Keeps the text's centre inside the parent once its size is known. */
    private void moveTo(float x, float y) {
        if (parentWidth > 0 && parentHeight > 0) {
            x = Math.max(-getWidth() / 2f, Math.min(parentWidth - getWidth() / 2f, x));
            y = Math.max(-getHeight() / 2f, Math.min(parentHeight - getHeight() / 2f, y));
        }
        setX(x);
        setY(y);
    }

    /** Keeps the text's centre, on screen and in the parent, as a handle gesture starts. */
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

    /** Resizes the box about its centre, keeping its aspect; the text grows or shrinks with it. */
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

    public boolean getBorderVisibility() {
        return border.getVisibility() == View.VISIBLE;
    }

    /** The canvas the text is kept on. */
    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    /** Shows the text a Quote describes, its box, place and angle included. */
    public void setTextInfo(Quote quote, boolean showBorder) {
        if (quote.getWidth() > 0 && quote.getHeight() > 0) {
            setSize(quote.getWidth(), quote.getHeight());
        }
        setX(quote.getPosX());
        setY(quote.getPosY());
        text = quote.getText();
        fontName = quote.getFontName();
        typeface = loadTypeface(fontName);
        textColor = quote.getTextColor();
        textAlpha = quote.getTextAlpha();
        shadowColor = quote.getShadowColor();
        shadowProg = quote.getShadowProg();
        shadowX = quote.getShadowX();
        shadowY = quote.getShadowY();
        bgColor = quote.getBgColor();
        bgDrawable = quote.getBgDrawable();
        bgAlpha = quote.getBgAlpha();
        textGravity = quote.getTextGravity();
        fieldTwo = quote.getFieldTwo();
        curveRotateProg = quote.getCurveRotateProg();
        applyTextRotation(45 - quote.getXRotateProg(), 45 - quote.getYRotateProg(), 0,
                quote.getXRotateProg(), quote.getYRotateProg(), quote.getZRotateProg(), quote.getCurveRotateProg());
        setRotation(quote.getRotation());
        setBorderVisibility(showBorder);
        refresh();
    }

    /** A new Quote with the text's current state, laid out as setTextInfo reads it. */
    public Quote getTextInfo() {
        Quote quote = new Quote();
        quote.setPosX(getX());
        quote.setPosY(getY());
        ViewGroup.LayoutParams params = getLayoutParams();
        quote.setWidth(params != null ? params.width : getWidth());
        quote.setHeight(params != null ? params.height : getHeight());
        quote.setText(text);
        quote.setFontName(fontName);
        quote.setTextColor(textColor);
        quote.setTextAlpha(textAlpha);
        quote.setShadowColor(shadowColor);
        quote.setShadowProg(shadowProg);
        quote.setShadowX(shadowX);
        quote.setShadowY(shadowY);
        quote.setBgColor(bgColor);
        quote.setBgDrawable(bgDrawable);
        quote.setBgAlpha(bgAlpha);
        quote.setRotation(getRotation());
        quote.setTextGravity(textGravity);
        quote.setFieldTwo(fieldTwo);
        quote.setXRotateProg(xRotateProg);
        quote.setYRotateProg(yRotateProg);
        quote.setZRotateProg(zRotateProg);
        quote.setCurveRotateProg(curveRotateProg);
        return quote;
    }

    /** Draws the background and the text again from the current state. */
    public void refresh() {
        if (bgColor != 0) {
            background.setImageDrawable(new ColorDrawable(bgColor));
        } else if (bgDrawable != null && !bgDrawable.equals("0")) {
            background.setImageResource(getResources().getIdentifier(bgDrawable, "drawable", getContext().getPackageName()));
        } else {
            background.setImageDrawable(null);
        }
        background.setImageAlpha(bgAlpha);
        textLayer.invalidate();
    }

    /**
     * A font file in assets, by its path there ("default.ttf") or by its name in one of the
     * assets folders; the system font when there is none.
     */
    private Typeface loadTypeface(String name) {
        if (name == null || name.equals("")) {
            return Typeface.DEFAULT;
        }
        AssetManager assets = getContext().getAssets();
        try {
            return Typeface.createFromAsset(assets, name);
        } catch (RuntimeException e) {
            try {
                for (String folder : assets.list("")) {
                    try {
                        return Typeface.createFromAsset(assets, folder + "/" + name);
                    } catch (RuntimeException ignored) {
                    }
                }
            } catch (IOException ignored) {
            }
        }
        return Typeface.DEFAULT;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        textLayer.invalidate();
    }

    public String getFontName() {
        return fontName;
    }

    public void setTextFont(String fontName) {
        this.fontName = fontName;
        typeface = loadTypeface(fontName);
        textLayer.invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
        textLayer.invalidate();
    }

    /** A gradient or pattern for the letters; it stands in for the colour until set to null. */
    public void setTextShader(Shader shader) {
        textShader = shader;
        textLayer.invalidate();
    }

    /** 0 to 100. */
    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
        textLayer.invalidate();
    }

    public int getTextShadowColor() {
        return shadowColor;
    }

    public void setTextShadowColor(int color) {
        shadowColor = color;
        textLayer.invalidate();
    }

    /** The shadow's blur radius; 0 shows no shadow. */
    public int getTextShadowProg() {
        return shadowProg;
    }

    public void setTextShadowProg(int progress) {
        shadowProg = progress;
        textLayer.invalidate();
    }

    /** The shadow's offset to the right, in dp. */
    public void setTextShadowAngleX(int offset) {
        shadowX = offset;
        textLayer.invalidate();
    }

    /** The shadow's offset downwards, in dp. */
    public void setTextShadowAngleY(int offset) {
        shadowY = offset;
        textLayer.invalidate();
    }

    public int getBgColor() {
        return bgColor;
    }

    /** A background colour replaces the background drawable. */
    public void setBgColor(int color) {
        bgColor = color;
        bgDrawable = "0";
        refresh();
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    /** "L", "C" or "R". */
    public String getTextGravity() {
        return textGravity;
    }

    public void setTextGravity(String gravity) {
        textGravity = gravity;
        textLayer.invalidate();
    }

    /**
     * Tilts the text and its background by xAngle and yAngle, turns the item by zAngle and bends
     * the text by curve, keeping the bars' progress.
     */
    public void applyTextRotation(int xAngle, int yAngle, int zAngle, int xProg, int yProg, int zProg, int curve) {
        background.setRotationX(xAngle);
        background.setRotationY(yAngle);
        textLayer.setRotationX(xAngle);
        textLayer.setRotationY(yAngle);
        setRotation(zAngle);
        xRotateProg = xProg;
        yRotateProg = yProg;
        zRotateProg = zProg;
        setTextCurveRotateProg(curve);
    }

    /** Bends the text along an arc, upwards for a positive value; 250 is a full circle, 0 straight. */
    public void setTextCurveRotateProg(int curve) {
        curveRotateProg = curve;
        textLayer.invalidate();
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

    public int getCurveRotateProg() {
        return curveRotateProg;
    }

    /** Draws the text at the largest size that fits the box, straight or along the curve. */
    private class TextLayer extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        TextLayer(Context context) {
            super(context);
            // Shadows on text need the software layer on older devices
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (text == null || text.length() == 0 || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            paint.setTypeface(typeface);
            paint.setShader(textShader);
            paint.setColor(textColor);
            paint.setAlpha(Math.round(255 * textAlpha / 100f));
            if (shadowProg > 0) {
                paint.setShadowLayer(shadowProg, shadowX * density, shadowY * density, shadowColor);
            } else {
                paint.clearShadowLayer();
            }
            String[] lines = curveRotateProg == 0 ? text.split("\n") : new String[]{text.replace('\n', ' ')};
            paint.setTextSize(100);
            float widest = 1;
            for (String line : lines) {
                widest = Math.max(widest, paint.measureText(line));
            }
            float pad = 4 * density;
            float width = getWidth() - 2 * pad, height = getHeight() - 2 * pad;
            paint.setTextSize(Math.max(1, 100 * Math.min(width / widest, height / (lines.length * paint.getFontSpacing()))));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            if (curveRotateProg == 0) {
                float x = pad;
                paint.setTextAlign(Paint.Align.LEFT);
                if ("C".equals(textGravity)) {
                    x = getWidth() / 2f;
                    paint.setTextAlign(Paint.Align.CENTER);
                } else if ("R".equals(textGravity)) {
                    x = getWidth() - pad;
                    paint.setTextAlign(Paint.Align.RIGHT);
                }
                float y = (getHeight() - lines.length * paint.getFontSpacing()) / 2f - metrics.ascent;
                for (String line : lines) {
                    canvas.drawText(line, x, y, paint);
                    y += paint.getFontSpacing();
                }
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                float sweep = Math.max(-359f, Math.min(359f, curveRotateProg * 360f / 250f));
                float radius = paint.measureText(lines[0]) / (float) Math.toRadians(Math.abs(sweep));
                float sag = radius * (1 - (float) Math.cos(Math.toRadians(Math.min(Math.abs(sweep) / 2, 180))));
                float middleX = getWidth() / 2f;
                float middle = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
                path.reset();
                if (sweep > 0) {
                    float top = middle - sag / 2f;
                    path.addArc(new RectF(middleX - radius, top, middleX + radius, top + 2 * radius), 270 - sweep / 2, sweep);
                } else {
                    float bottom = middle + sag / 2f;
                    path.addArc(new RectF(middleX - radius, bottom - 2 * radius, middleX + radius, bottom), 90 - sweep / 2, sweep);
                }
                canvas.drawTextOnPath(lines[0], path, 0, 0, paint);
            }
        }
    }
}
