/*
 * Wraps the frames list under the JSON key data; data stays null when the key is absent.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardResponse {

    @Expose
    @SerializedName("data")
    public List<CardInfo> data;

    public List<CardInfo> getData() {
        return data;
    }
}
