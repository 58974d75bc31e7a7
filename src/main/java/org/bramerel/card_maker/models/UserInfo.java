/*
 * Gson fills the exposed fields from user responses, such as createUser's answer, and
 * CreditsDescActivity reads the user id and credits from it. Only some fields have getters;
 * socialId, displayName and email can be reached only as public fields. A missing numeric field
 * reads 0, so an absent role reads 0, not 3.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user as the backend describes it. Role 3 is an ordinary user (ads, watermark, paid saves).
 * loggedIn is not part of the JSON: UserSession sets it from the stored user row.
 */
public class UserInfo {

    @Expose
    @SerializedName("userId")
    public String userId;

    @Expose
    @SerializedName("guestId")
    public String guestId;

    @Expose
    @SerializedName("socialId")
    public String socialId;

    @Expose
    @SerializedName("displayName")
    public String displayName;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("credits")
    public int credits;

    @Expose
    @SerializedName("role")
    public int role;

    @Expose
    @SerializedName("profileImage")
    public String profileImage;

    /**
     * Starts false on every new object, including the ones Gson builds.
     */
    public boolean loggedIn;

    public String getUserId() {
        return userId;
    }

    public String getGuestId() {
        return guestId;
    }

    public int getCredits() {
        return credits;
    }

    public int getRole() {
        return role;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
