/*
 * Creates and versions the single user table behind CardsContentProvider. SQLiteOpenHelper calls
 * onCreate on the first open of the database file, and calls onUpgrade when the stored version is
 * below DATABASE_VERSION. The upgrade drops the table and recreates it from the same SQL, so every
 * existing row is lost. onCreate keeps the database it receives, and close relies on it.
 */
package org.bramerel.card_maker.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME        = "user";
    /**
     * Raising this number makes existing installs run onUpgrade, which wipes the user table.
     */
    public static final int    DATABASE_VERSION  = 2;
    public static final String DATABASE_NAME     = "cardmaker.db";

    private SQLiteDatabase database;
    /**
     * social_id and guest_id are UNIQUE. A repeated value makes the insert fail, which sends
     * CardsContentProvider.insert into its update fallback. SQLite still allows several rows with
     * NULL in a UNIQUE column.
     */
    final String createTableSql = "CREATE TABLE " + TABLE_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "display_name" + " TEXT, " +
            "email" + " TEXT, " +
            "social_id" + " TEXT UNIQUE, " +
            "guest_id" + " TEXT UNIQUE, " +
            "credits" + " INTEGER DEFAULT 0, " +
            "role" + " INTEGER DEFAULT 3, " +
            "user_id" + " TEXT, " +
            "is_logged_in" + " INTEGER DEFAULT 0, " +
            "profile_image" + " TEXT, " +
            "firebase_token" + " TEXT" +
            ")";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;
        db.execSQL(createTableSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL(createTableSql);

    }

    @Override
    public synchronized void close() {

        if (database != null) {
            database.close();
            super.close();
        }
    }
}
