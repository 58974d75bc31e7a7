/*
 * CreditsDescActivity shows each entry as one row: the signed credits, the description and, on a
 * second line, the date string exactly as received.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the user's credit history: what happened, the credits it added (negative when
 * spent) and when.
 */
public class CreditsDesc {

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("credits")
    public int credits;

    @Expose
    @SerializedName("date")
    public String date;

    public String getDescription() {
        return description;
    }

    public int getCredits() {
        return credits;
    }

    public String getDate() {
        return date;
    }
}
