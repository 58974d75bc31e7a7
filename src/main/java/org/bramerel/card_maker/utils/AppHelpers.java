/*
 * Blanks one column in the user row through the ContentResolver.
 */
package org.bramerel.card_maker.utils;

import android.content.ContentValues;
import android.content.Context;

import org.bramerel.card_maker.common.CardsContract;

public class AppHelpers {

    /**
     * Clears the push token stored in the user table (its firebase_token column).
     */
    public static void clearFirebaseToken(Context context) {
        ContentValues values = new ContentValues();
        // putNull stores a SQL NULL rather than leaving the column out of the update; with no
        // selection, every row behind userUri is updated.
        values.putNull("firebase_token");
        context.getContentResolver().update(CardsContract.UserColumns.userUri, values, null, null);
    }
}
