/*
 * Wraps one user under the key data; LoginActivity counts a null data as a failed login.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {

    @Expose
    @SerializedName("data")
    public UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
