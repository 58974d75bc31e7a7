/*
 * Wraps the quote list under the key data; data stays null when the key is absent.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuotesModelResponse {

    @Expose
    @SerializedName("data")
    public List<QuotesModel> data;

    public List<QuotesModel> getData() {
        return data;
    }
}
