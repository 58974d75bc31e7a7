/*
 * Holds one sticker's placement, styling and image for a saved card; SavedCard serializes lists of
 * these with Gson. The image is kept only as the byte array produced by BitmapUtils.toPngBytes and
 * is converted back through BitmapUtils whenever a Bitmap is read. The object therefore carries
 * plain data rather than a Bitmap.
 */
package org.bramerel.card_maker.saveShare;

import android.graphics.Bitmap;
import android.net.Uri;

import org.bramerel.card_maker.utils.BitmapUtils;

import java.io.Serializable;

public class Sticker implements Serializable {

    /**
     * alpha and opacity are independent fields with separate accessors; setting one leaves the
     * other unchanged.
     */
    private int alpha;
    /**
     * x, height, width, lock and depth have package access, so other classes in saveShare can set
     * them without the setters.
     */
    int x, height, width;

    int lock;

    int depth;

    private String tag;
    private String category;
    private String style;
    private String fontFamily;
    private String fileName;
    /**
     * angle and rotation are stored separately; setting one leaves the other as it was.
     */
    private float angle;
    private int zOrder;

    private int layer;
    private int flipped;
    private float rotation;
    private String label;
    private String color;
    private float scale;
    private int size;
    private int borderWidth;
    private float shadowRadius;
    /**
     * Gson writes this array as a JSON list of numbers, so each stored sticker carries its whole
     * image inside the STICKER_INFO text.
     */
    public byte[] bitmapBytes = null;

    private int opacity;

    private int id;

    public void setId(int id) {
        this.id = id;
    }

    public void setFlipped(int flipped) {
        this.flipped = flipped;
    }


    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }


    private Uri uri;

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Gson's parse goes through this no-arg constructor, so tag, category, style, fontFamily and
     * color stay empty strings rather than null when stored JSON lacks them, and lock starts at 0.
     */
    public Sticker() {
        this.tag = "";
        this.lock = 0;
        this.category = "";
        this.style = "";
        this.fontFamily = "";
        this.color = "";
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Converts bitmapBytes through BitmapUtils on every call; no Bitmap is cached on the object.
     */
    public Bitmap getBitmap() {
        return BitmapUtils.bytesToBitmap(bitmapBytes);
    }

    /**
     * Stores only the converted bytes. The Bitmap passed in is not kept, so later changes to it do
     * not reach the sticker.
     */
    public void setBitmap(Bitmap bit) {
        bitmapBytes = BitmapUtils.toPngBytes(bit);
    }


    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }


    public int getX() {
        return x;
    }

    /**
     * Assigns the argument as the new x directly; despite the parameter name, it is not added to
     * the current value.
     */
    public void setX(int dx) {
        x = dx;
    }


    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getStyle() {
        return style;
    }


    public void setStyle(String style) {
        this.style = style;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }


    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

}
