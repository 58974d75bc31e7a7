/*
 * LoginActivity fills the name and e-mail, and sets socialId to the e-mail; guestId stays null
 * there. Gson leaves null fields out of the body by default, so an unset guestId is not sent.
 * Apart from direct field access, the setters are the only way these values change.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of createUser: who signs in. The backend finds the user by socialId or guestId, or
 * creates one.
 */
public class UserLoginModel {

    @Expose
    @SerializedName("displayName")
    public String displayName;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("socialId")
    public String socialId;

    @Expose
    @SerializedName("guestId")
    public String guestId;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }
}
