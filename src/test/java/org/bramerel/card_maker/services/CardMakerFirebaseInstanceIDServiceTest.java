/*
 * Stores a user row with a firebase_token through the app's content resolver, runs
 * CardMakerFirebaseInstanceIDService.onTokenRefresh, then queries the same row to check that the
 * token column became null.
 */
package org.bramerel.card_maker.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.bramerel.card_maker.common.CardsContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardMakerFirebaseInstanceIDServiceTest {

    @Test
    public void aTokenRefreshClearsTheStoredToken() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues user = new ContentValues();
        user.put("email", "ann@example.org");
        user.put("firebase_token", "old-token");
        resolver.insert(CardsContract.UserColumns.userUri, user);

        Robolectric.buildService(CardMakerFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        Cursor cursor = resolver.query(CardsContract.UserColumns.userUri, new String[]{"firebase_token"},
                "email=?", new String[]{"ann@example.org"}, null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.isNull(0));
        // Exactly one row for the email shows that the refresh changed the existing user instead
        // of inserting another.
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
