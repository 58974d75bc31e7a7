/*
 * Keeps the current user as a row of the provider's user table and reads it back into a UserInfo.
 * All writes go through the ContentResolver and are keyed by user_id. All reads share readUser,
 * which maps the first matching row by column position. getUserInfo filters on is_logged_in = 1
 * while getUser takes any row, so a user whose flag is 0 is seen by isLoginRequired but not by
 * getUserInfo or addCredits.
 */
package org.bramerel.card_maker.session;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.bramerel.card_maker.common.CardsContract;
import org.bramerel.card_maker.models.UserInfo;

/**
 * The signed-in user, kept in the user table of CardsContentProvider. saveUserInfo stores a user
 * as logged in and removeUser deletes it; getUserInfo is null while nobody is logged in.
 */
public class UserSession {

    /**
     * Projection for readUser; the order is the contract, since readUser reads columns by index 0
     * to 8, so a column added or moved here must be moved there too.
     */
    private static final String[] columns = {"user_id", "guest_id", "social_id", "display_name", "email",
            "credits", "role", "profile_image", "is_logged_in"};

    /**
     * The stored user, logged in or not, or null when none is stored.
     */
    public static UserInfo getUser(Context context) {
        // No selection, so this is the first row the provider returns, whatever its is_logged_in
        // value.
        return readUser(context, null, null);
    }

    /**
     * The logged-in user, or null while nobody is logged in.
     */
    public static UserInfo getUserInfo(Context context) {
        return readUser(context, "is_logged_in = ?", new String[]{"1"});
    }

    /**
     * True when a user is stored but not logged in, so that user must sign in again.
     */
    public static boolean isLoginRequired(Context context) {
        UserInfo user = getUser(context);
        // False when no row is stored at all, so a first-time user is not asked to sign in again.
        return user != null && !user.isLoggedIn();
    }

    /**
     * Stores the user as logged in: its row is updated, or added when the table has none for it.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("user_id", userInfo.userId);
        values.put("guest_id", userInfo.guestId);
        values.put("social_id", userInfo.socialId);
        values.put("display_name", userInfo.displayName);
        values.put("email", userInfo.email);
        values.put("credits", userInfo.credits);
        values.put("role", userInfo.role);
        values.put("profile_image", userInfo.profileImage);
        // Saving always marks the user logged in, whatever the given userInfo holds.
        values.put("is_logged_in", 1);
        ContentResolver resolver = context.getContentResolver();
        // Update first, keyed by user_id; the insert below runs only when no row matched, so
        // saving the same user twice leaves one row.
        int updated = resolver.update(CardsContract.UserColumns.userUri, values, "user_id = ?", new String[]{userInfo.userId});
        if (updated == 0) {
            resolver.insert(CardsContract.UserColumns.userUri, values);
        }
    }

    /**
     * Deletes the row with this user_id; an id with no row deletes nothing. Once the logged-in
     * user's row is gone, getUserInfo returns null.
     */
    public static void removeUser(Context context, String userId) {
        context.getContentResolver().delete(CardsContract.UserColumns.userUri, "user_id = ?", new String[]{userId});
    }

    /**
     * Adds credits to the logged-in user's stored credits; a negative amount takes them.
     */
    public static void addCredits(Context context, int credits) {
        UserInfo userInfo = getUserInfo(context);
        if (userInfo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Reads the stored value, then writes the sum: with 10 stored, addCredits(5) writes 15 and
        // addCredits(-3) writes 7; no floor is applied.
        values.put("credits", userInfo.credits + credits);
        context.getContentResolver().update(CardsContract.UserColumns.userUri, values, "user_id = ?", new String[]{userInfo.userId});
    }

    /**
     * Adds the credits of a reward (a purchase) to the logged-in user.
     */
    public static void addReward(Context context, int reward) {
        addCredits(context, reward);
    }

    /**
     * Maps only the first row matching the selection, or returns null when the provider gives no
     * cursor or no row; the cursor is closed on every path out of the try.
     */
    private static UserInfo readUser(Context context, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(CardsContract.UserColumns.userUri, columns, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserInfo userInfo = new UserInfo();
            userInfo.userId = cursor.getString(0);
            userInfo.guestId = cursor.getString(1);
            userInfo.socialId = cursor.getString(2);
            userInfo.displayName = cursor.getString(3);
            userInfo.email = cursor.getString(4);
            userInfo.credits = cursor.getInt(5);
            userInfo.role = cursor.getInt(6);
            userInfo.profileImage = cursor.getString(7);
            // Only a stored 1 counts as logged in; any other number reads as false.
            userInfo.loggedIn = cursor.getInt(8) == 1;
            return userInfo;
        } finally {
            cursor.close();
        }
    }
}
