/*
 * Holds a card's visual settings; SavedCard converts it to and from JSON with Gson, and
 * CardDatabase stores that JSON in the design table.
 */
package org.bramerel.card_maker.saveShare;

import java.io.Serializable;

public class CardDesign implements Serializable {

    /**
     * loadDesign first sets this from the _card_id column, but it returns the design parsed from
     * stored JSON when one is present, so the value then comes from that JSON.
     */
    private long cardId;
    private int shapeType;
    private String text;
    private String caption;
    private String background;
    private String frame;
    private String texture;
    private String border;
    private String layout;
    private String name;
    private String font;
    private int opacity;
    private String orientation;

    private int width, height;

    /**
     * Gson uses this no-arg constructor when parsing, so fields missing from stored JSON keep
     * these defaults, such as a Portrait orientation and an empty caption, texture and border.
     * text, name, font and the other strings stay null.
     */
    public CardDesign() {
        this.shapeType = 0;
        this.caption = "";
        this.opacity = 0;
        this.orientation = "Portrait";
        this.texture = "";
        this.border = "";
        this.width = 0;
        this.height = 0;

    }


    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getFrame() {
        return frame;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getTexture() {
        return texture;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }

    public String getBorder() {
        return border;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }


}
