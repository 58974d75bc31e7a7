/*
 * Tests the users table behind CardsContract.UserColumns.userUri through the application's
 * ContentResolver. It covers a full insert, query, update and delete cycle, an insert whose
 * social_id already exists replacing that row, and the refusal of item Uris. byEmail reads
 * display_name, credits and role for a single email.
 */
package org.bramerel.card_maker.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardsContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri users = CardsContract.UserColumns.userUri;

    private Cursor byEmail(String email) {
        // The columns come back in this order, so indexes 0, 1 and 2 are name, credits and role.
        return resolver.query(users, new String[]{"display_name", "credits", "role"}, "email=?", new String[]{email}, null);
    }

    @Test
    public void userRowsGoThroughTheFourOperations() {
        ContentValues values = new ContentValues();
        values.put("display_name", "Ann");
        values.put("email", "ann@example.org");
        values.put("social_id", "s-1");
        Uri inserted = resolver.insert(users, values);
        assertNotNull(inserted);

        Cursor cursor = byEmail("ann@example.org");
        assertTrue(cursor.moveToFirst());
        assertEquals("Ann", cursor.getString(0));
        // The inserted values gave no credits or role, yet the row holds credits 0 and role 3.
        assertEquals(0, cursor.getInt(1));
        assertEquals(3, cursor.getInt(2));
        cursor.close();

        ContentValues credits = new ContentValues();
        credits.put("credits", 100);
        // update and delete return the number of rows matched, here exactly one.
        assertEquals(1, resolver.update(users, credits, "email=?", new String[]{"ann@example.org"}));
        cursor = byEmail("ann@example.org");
        cursor.moveToFirst();
        assertEquals(100, cursor.getInt(1));
        cursor.close();

        assertEquals(1, resolver.delete(users, "email=?", new String[]{"ann@example.org"}));
        cursor = byEmail("ann@example.org");
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void aRepeatedSocialIdUpdatesTheStoredRowInsteadOfAddingOne() {
        ContentValues first = new ContentValues();
        first.put("email", "a@example.org");
        first.put("social_id", "same");
        resolver.insert(users, first);
        ContentValues second = new ContentValues();
        second.put("email", "b@example.org");
        second.put("social_id", "same");
        // The second insert has the same social_id as the first, so it replaces that row instead
        // of adding one, and still returns a Uri.
        assertNotNull(resolver.insert(users, second));

        Cursor cursor = resolver.query(users, null, null, null, null);
        // A null projection and selection return every row, and there is still only one.
        assertEquals(1, cursor.getCount());
        cursor.close();
        // The kept row now carries the second insert's email.
        cursor = byEmail("b@example.org");
        assertEquals(1, cursor.getCount());
        cursor.close();

        // Another user's row keeps its own values.
        ContentValues other = new ContentValues();
        other.put("email", "c@example.org");
        other.put("social_id", "other");
        resolver.insert(users, other);
        // Reinserting first matches only the row whose social_id is same. The row with social_id
        // other keeps its own email.
        assertNotNull(resolver.insert(users, first));
        cursor = byEmail("c@example.org");
        assertEquals(1, cursor.getCount());
        cursor.close();
        cursor = byEmail("a@example.org");
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test(expected = UnsupportedOperationException.class)
    public void anItemUriIsRefused() {
        // delete on a single-item Uri from buildItemUri throws UnsupportedOperationException
        // instead of deleting.
        resolver.delete(CardsContract.UserColumns.buildItemUri("1"), null, null);
    }
}
