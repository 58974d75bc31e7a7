/*
 * Gson fills all five exposed fields from the frames response. A field missing from the JSON keeps
 * its Java default, so isLocked and cost read 0 and the strings read null.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One frame of a category and orientation; isLocked is 1 while the user has not unlocked it.
 */
public class CardInfo {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("thumbnail")
    public String thumbnail;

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

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFullImage() {
        return fullImage;
    }

    public int getIsLocked() {
        return isLocked;
    }

    /**
     * The only setter: callers can mark a frame unlocked in memory without fetching the list
     * again.
     */
    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public int getCost() {
        return cost;
    }
}
