/*
 * Has the same shape as CardInfo, without a thumbnail. Gson reads all four exposed fields, and
 * missing ones keep 0 or null. setIsLocked lets callers mark a sticker unlocked in memory.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One sticker of a frame category; isLocked is 1 while the user has not unlocked it.
 */
public class StickerInfo {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("fullImage")
    public String fullImage;

    @Expose
    @SerializedName("isLocked")
    public int isLocked;

    @Expose
    @SerializedName("cost")
    public int cost;

    public String getId() {
        return id;
    }

    public String getFullImage() {
        return fullImage;
    }

    public int getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public int getCost() {
        return cost;
    }
}
