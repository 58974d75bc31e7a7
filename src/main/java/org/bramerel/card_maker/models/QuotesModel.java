/*
 * One quote as text, read by Gson from the key quote; null when the key is absent.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuotesModel {

    @Expose
    @SerializedName("quote")
    public String quote;

    public String getQuote() {
        return quote;
    }
}
