/*
 * Exposes the single user table of the local SQLite database through content URIs. A static
 * UriMatcher, built from the authority in CardsContract, maps only the "user" path to a code. Each
 * operation first matches the incoming URI and throws UnsupportedOperationException for anything
 * else, so an item URI such as user/5 is rejected as well. onCreate makes the DatabaseHelper that
 * every operation then opens for reading or writing. insert falls back to updating the row with
 * the same social_id or guest_id, while bulkInsert counts only the rows that really inserted, all
 * inside one transaction.
 */
package org.bramerel.card_maker.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;

import org.bramerel.card_maker.utils.LogUtils;

public class CardsContentProvider extends ContentProvider {

    private final static String tag = CardsContentProvider.class.getSimpleName();

    /**
     * USER is a compile-time constant, so it already holds 700 when buildUriMatcher runs during
     * static initialization, even though it is declared after this field.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    private static final int USER = 700;

    private DatabaseHelper dbHelper;

    static UriMatcher buildUriMatcher() {

        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        String authority = CardsContract.contentUri.getAuthority();

        matcher.addURI(authority, "user", USER);

        return matcher;
    }

    public CardsContentProvider() {
    }

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; the file is created or upgraded on the
        // first getWritableDatabase or getReadableDatabase call in the methods below.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);

        switch (match) {
            case USER:
                // The selection and its arguments pass straight through, so a null selection
                // deletes every row; the return value is the number of rows removed.
                return database.delete(DatabaseHelper.TABLE_NAME, selection, selectionArgs);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        final int match = uriMatcher.match(uri);

        switch (match) {
            case USER:
                queryBuilder.setTables(DatabaseHelper.TABLE_NAME);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        Cursor cursor = null;
        try {
            // groupBy and having are always null here. On any exception the stack trace is printed
            // and the method returns a null cursor, so callers must handle null.
            cursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
            String projectionString = "No Columns => Selecting All Rows";
            if (projection != null)
                projectionString = Arrays.toString(projection);
            String selectionArgsString = "No Selection Arguments";
            if (selectionArgs != null)
                selectionArgsString = Arrays.toString(selectionArgs);
        }
        return cursor;

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        Uri dbInsertedUri = null;
        switch (match) {
            case USER:

                // Holds either a new row id from insert or a row count from the update fallback,
                // and both end up as the last URI segment.
                long rowIdOrCount = 0;
                try {
                    rowIdOrCount = database.insert(DatabaseHelper.TABLE_NAME, null, values);
                    if (rowIdOrCount > 0) {
                        dbInsertedUri = CardsContract.UserColumns.buildItemUri(String.valueOf(rowIdOrCount));
                    } else {
                        // This update applies the values to the row holding the same social_id or
                        // guest_id. The count it returns, not a row id, becomes the last segment of
                        // the returned URI.
                        rowIdOrCount = database.update(DatabaseHelper.TABLE_NAME, values, "social_id = ? OR guest_id = ?", new String[]{values.getAsString("social_id"), values.getAsString("guest_id")});
                        if (rowIdOrCount > 0) {
                            dbInsertedUri = CardsContract.UserColumns.buildItemUri(String.valueOf(rowIdOrCount));
                        } else {
                            LogUtils.debug(tag, "Insert Failed");
                        }
                    }
                } catch (SQLiteConstraintException ex) {
                    // Reached on a UNIQUE clash, for example a repeated social_id or guest_id. It
                    // takes the same update fallback as the -1 case.
                    rowIdOrCount = database.update(DatabaseHelper.TABLE_NAME, values, "social_id = ? OR guest_id = ?", new String[]{values.getAsString("social_id"), values.getAsString("guest_id")});
                    if (rowIdOrCount > 0) {
                        dbInsertedUri = CardsContract.UserColumns.buildItemUri(String.valueOf(rowIdOrCount));
                    } else {
                        LogUtils.debug(tag, "Insert Failed");
                    }
                }

                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Stays null when neither the insert nor the fallback update touched a row.
        return dbInsertedUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        long _id;
        int bulkCount = 0;
        switch (match) {
            case USER:
                // All inserts commit together. A row that fails returns -1 and is skipped without
                // rolling back the others, because setTransactionSuccessful still runs. For
                // example, five values where one repeats a stored social_id return 4.
                db.beginTransaction();
                bulkCount = 0;
                try {
                    for (ContentValues cardValue : values) {
                        _id = db.insert(DatabaseHelper.TABLE_NAME, null, cardValue);
                        if (_id != -1) {
                            bulkCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    // If an exception escapes the loop, the transaction was never marked
                    // successful, so endTransaction rolls back every insert in the batch.
                    db.endTransaction();
                }


                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return bulkCount;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);

        switch (match) {
            case USER:
                // The caller's selection and arguments are applied directly; the result is the
                // number of rows changed.
                return db.update(DatabaseHelper.TABLE_NAME, values, selection, selectionArgs);


        }

        // Reached when the switch has no matching case, because USER returns from inside it.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }
}
