/*
 * Wraps the credit history under the key data; CreditsDescActivity shows a toast when data is
 * null.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CreditsDescResponse {

    @Expose
    @SerializedName("data")
    public List<CreditsDesc> data;

    public List<CreditsDesc> getData() {
        return data;
    }
}
