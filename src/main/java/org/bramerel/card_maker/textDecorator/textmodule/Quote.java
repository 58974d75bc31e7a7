/*
 * Holds one text item's saved state as plain fields with getters and setters;
 * AutofitTextRel.setTextInfo reads one and getTextInfo fills a fresh one. The defaults describe an
 * untouched item: text fully opaque (100 of 100), background opaque, no drawable ("0"), text
 * centred, and tilt progress 45, which AutofitTextRel treats as no tilt. A size of 0 tells
 * setTextInfo to keep the view's current size. cardId and type have setters only, and position
 * comes back out through getId.
 */
package org.bramerel.card_maker.textDecorator.textmodule;

import java.io.Serializable;

/**
 * The state of one text item on a card: what AutofitTextRel shows and what a saved card keeps.
 * SavedCard stores a list of these through Gson, so every field is a plain value; the text is
 * kept as a String.
 */
public class Quote implements Serializable {

    /**
     * Left and top of the item in its container, as the view's getX and getY give them.
     */
    private float posX;
    private float posY;
    /**
     * Layout size in pixels; 0 or less means no saved size.
     */
    private int width;
    private int height;
    private String text = "";
    private String fontName = "";
    /**
     * ARGB colour.
     */
    private int textColor;
    /**
     * A percentage from 0 to 100.
     */
    private int textAlpha = 100;
    private int shadowColor;
    /**
     * Shadow blur radius, where 0 means no shadow; shadowX and shadowY are offsets in dp.
     */
    private int shadowProg;
    private int shadowX;
    private int shadowY;
    /**
     * When non-zero, this colour wins over bgDrawable when drawn.
     */
    private int bgColor;
    /** The name of the background drawable ("btxt<n>"), or "0" for none. */
    private String bgDrawable = "0";
    private int bgAlpha = 255;
    /**
     * The view's rotation in degrees.
     */
    private float rotation;
    private String fieldTwo = "";
    /**
     * AutofitTextRel tilts by 45 minus this value, so the default of 45 means no tilt.
     */
    private int xRotateProg = 45;
    private int yRotateProg = 45;
    /**
     * Only stored and restored; AutofitTextRel derives no angle from it.
     */
    private int zRotateProg = 180;
    /**
     * 0 is straight text; 250 maps to a full circle when drawn.
     */
    private int curveRotateProg;
    /** "L", "C" or "R". */
    private String textGravity = "C";
    /**
     * Written through setCardId only; there is no getter here.
     */
    private long cardId;
    private int position;
    private String type;

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    /**
     * Styled text is kept as its plain characters.
     */
    public void setText(CharSequence text) {
        // Null becomes "", so text is never null after this setter.
        this.text = text == null ? "" : text.toString();
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public int getShadowX() {
        return shadowX;
    }

    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
    }

    public int getShadowY() {
        return shadowY;
    }

    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    /** 0 to 255. */
    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getFieldTwo() {
        return fieldTwo;
    }

    public void setFieldTwo(String fieldTwo) {
        this.fieldTwo = fieldTwo;
    }

    public int getXRotateProg() {
        return xRotateProg;
    }

    public void setXRotateProg(int xRotateProg) {
        this.xRotateProg = xRotateProg;
    }

    public int getYRotateProg() {
        return yRotateProg;
    }

    public void setYRotateProg(int yRotateProg) {
        this.yRotateProg = yRotateProg;
    }

    public int getZRotateProg() {
        return zRotateProg;
    }

    public void setZRotateProg(int zRotateProg) {
        this.zRotateProg = zRotateProg;
    }

    public int getCurveRotateProg() {
        return curveRotateProg;
    }

    public void setCurveRotateProg(int curveRotateProg) {
        this.curveRotateProg = curveRotateProg;
    }

    public String getTextGravity() {
        return textGravity;
    }

    public void setTextGravity(String textGravity) {
        this.textGravity = textGravity;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    /**
     * The item's stacking index in its container, set when the card is saved.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A reloaded card orders its items by this id, which is the saved stacking index.
     */
    public int getId() {
        return position;
    }

    public void setType(String type) {
        this.type = type;
    }
}
