/*
 * Holds one sticker's image and its editing state: opacity, hue or tint, scale and tilt. This
 * state sits on top of the move, turn and resize gestures that TransformableItemView handles. The
 * setters apply each value to the ImageView or the view at once and keep the progress so the bars
 * can be restored. setComponentInfo and getComponentInfo move the whole state into and out of a
 * Sticker in the same field layout, so what one writes the other reads.
 */
package org.bramerel.single_touch_sticker_text_control.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.bramerel.card_maker.saveShare.Sticker;

import java.io.File;

/**
 * One image sticker on the card. Child 0 is the selection border, child 1 the ImageView with the
 * sticker bitmap, then the corner handles: delete (top left), rotate (top right) and scale
 * (bottom right). A drag on the sticker moves it; the handles rotate and resize it about its
 * centre (see TransformableItemView). Border and handles show while the sticker is selected.
 */
public class ResizableStickerView extends TransformableItemView<ResizableStickerView.ResizableStickerListener> {

    public interface ResizableStickerListener extends TransformListener {
    }

    /**
     * The filters, opacity and tilt act on this image; turn, scale and position go to the sticker
     * view itself.
     */
    private final ImageView mainImage;
    private Bitmap mainBitmap;
    private int screenWidth, screenHeight;

    /**
     * Defaults: fully opaque, no hue turn, and scale 1 (10 / 10).
     */
    private int alphaProg = 100, hueProg, scaleProg = 10;
    /**
     * 0 means no tint.
     */
    private int color;
    // Kept from the Sticker for getComponentInfo, see setComponentInfo
    private String colorType = "", label = "", path = "", kind = "";
    private int layer;

    public ResizableStickerView(Context context) {
        super(context);
        mainImage = new ImageView(context);
        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addContent(mainImage);
    }

    public void setStickerListener(ResizableStickerListener listener) {
        this.listener = listener;
    }

    /** No larger than the screen. */
    @Override
    protected float limitScale(float ratio, int startWidth, int startHeight) {
        // Without a screen size the ratio is left as it is. Example: a 1080x1920 screen and a
        // 400x300 sticker cap the ratio at min(2.7, 6.4) = 2.7, a width of 1080.
        if (screenWidth > 0 && screenHeight > 0) {
            ratio = Math.min(ratio, Math.min((float) screenWidth / startWidth, (float) screenHeight / startHeight));
        }
        return ratio;
    }

    /** getBorderVisibility under the name the sticker's callers use. */
    public boolean getBorderVisbilty() {
        return getBorderVisibility();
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
        // 50 gives half opacity; only the image fades, not the border or the handles.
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
        // A tint has its hue turned by hueProg and is painted with SRC_ATOP, which covers only the
        // image's non-transparent pixels, so the shape keeps its outline. Example: a red tint with
        // hueProg 120 paints green.
        if (color != 0) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[0] = (hsv[0] + hueProg) % 360;
            mainImage.setColorFilter(Color.HSVToColor(Color.alpha(color), hsv), PorterDuff.Mode.SRC_ATOP);
        } else if (hueProg % 360 == 0) {
            mainImage.clearColorFilter();
        } else {
            // Hue-rotation matrix: r, g and b add up to 1 and each of the first three rows sums to
            // 1, so greys stay grey while coloured pixels turn by hueProg degrees; alpha passes
            // through unchanged.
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
        // Scales the whole view, border and handles included, about its pivot; 15 gives 1.5 times,
        // while the layout size stays as it is.
        setScaleX(progress / 10f);
        setScaleY(progress / 10f);
    }

    public int getScaleViewProg() {
        return scaleProg;
    }

    /** Tilts the image by xAngle and yAngle and turns the sticker by zAngle, keeping the bars' progress. */
    public void applyRotation(int xAngle, int yAngle, int zAngle, int xProg, int yProg, int zProg) {
        // Tilts go on the image, so the border and handles stay flat; the turn goes on the whole
        // view.
        mainImage.setRotationX(xAngle);
        mainImage.setRotationY(yAngle);
        setRotation(zAngle);
        // Only stored, so the bars can be restored; the angles above are the ones shown.
        xRotateProg = xProg;
        yRotateProg = yProg;
        zRotateProg = zProg;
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
        // Fallback order: the Sticker's bitmap, then a readable file, then a drawable by name; if
        // none yields a bitmap, the current image stays.
        if (bitmap == null && path != null && !path.equals("") && new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        // "0" counts as no drawable; getIdentifier returns 0 for a name it cannot find, which also
        // skips decoding.
        if (bitmap == null && label != null && !label.equals("") && !label.equals("0")) {
            int resId = getResources().getIdentifier(label, "drawable", getContext().getPackageName());
            if (resId != 0) {
                bitmap = BitmapFactory.decodeResource(getResources(), resId);
            }
        }
        if (bitmap != null) {
            setMainImageBitmap(bitmap);
        }
        // A zero size keeps the current layout size instead of collapsing the view.
        if (info.getZOrder() > 0 && info.getSize() > 0) {
            setSize(info.getZOrder(), info.getSize());
        }
        setX(info.getScale());
        setY(info.getRotation());
        setAlphaProg(info.getAlpha());
        setHueProg(info.getOpacity());
        setScaleViewProg(info.getX());
        // Each tilt angle is 45 minus its bar progress, so the default 45 means no tilt and 90
        // gives -45 degrees; the turn is rounded to whole degrees.
        applyRotation(45 - info.getHeight(), 45 - info.getWidth(), Math.round(info.getShadowRadius()),
                info.getHeight(), info.getWidth(), info.getDepth());
    }

    /** A new Sticker with the sticker's current state, laid out as setComponentInfo reads it. */
    public Sticker getComponentInfo() {
        Sticker info = new Sticker();
        info.setScale(getX());
        info.setRotation(getY());
        ViewGroup.LayoutParams params = getLayoutParams();
        // The layout params hold the size setSize last set, which is right even before the view is
        // measured, when getWidth is still 0.
        info.setZOrder(params != null ? params.width : getWidth());
        info.setSize(params != null ? params.height : getHeight());
        // The float rotation is stored as it is; setComponentInfo rounds it when reading it back.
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
