/*
 * Wraps the sticker list under the key data; data stays null when the key is absent.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StickersResponse {

    @Expose
    @SerializedName("data")
    public List<StickerInfo> data;

    public List<StickerInfo> getData() {
        return data;
    }
}
