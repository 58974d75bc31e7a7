/*
 * Gson reads status from the charge answer; a missing status field leaves it false, the same as a
 * refused charge.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a frame or sticker charge: status is true only when the cost was taken.
 */
public class ChargeResponseModel {

    @Expose
    @SerializedName("status")
    public boolean status;

    public boolean getStatus() {
        return status;
    }
}
