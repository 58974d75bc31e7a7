/*
 * Persists saved cards in SQLite as three JSON pieces: a design, a quote list and a sticker list.
 * Each piece has its own table, and the three are linked by _card_id. saveCard gets the three
 * strings from SavedCard and inserts one row per table. Each loader reads the first matching row
 * and hands its JSON to a fresh SavedCard to parse. loadAllDesigns walks the design table and
 * calls loadDesign for each row id. Most failures come back as null or an empty list rather than
 * as an exception.
 */
package org.bramerel.card_maker.saveShare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.bramerel.card_maker.textDecorator.textmodule.Quote;

import java.util.ArrayList;

public class CardDatabase extends SQLiteOpenHelper {


    private static CardDatabase instance = null;

    private ArrayList<SavedCard> cache = null;

    /**
     * Opens the database file E_CARDS_MAKER at schema version 1; raising the version makes
     * SQLiteOpenHelper run onUpgrade on the next open.
     */
    public CardDatabase(Context context) {
        super(context, "E_CARDS_MAKER", null, 1);
    }


    /**
     * Lazily creates one shared helper from the first context passed in; later calls return that
     * same helper and ignore their context.
     */
    public static CardDatabase getInstance(Context ctx) {
        try {
            if (instance == null) {
                instance = new CardDatabase(ctx);
            }
        } catch (SQLException e) {
            throw e;
        }

        return instance;
    }


    /**
     * Each _rowid is an INTEGER PRIMARY KEY, so SQLite fills it with the row id on insert. A
     * card's design, quote and sticker rows share only the _card_id value.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        final String CREATE_STICKERS_TABLE = "create table user_saved_stickers_tbl(_rowid integer primary key, _card_id text not null, STICKER_INFO text );";
        final String CREATE_QUOTES_TABLE = "create table user_saved_quotes_tbl(_rowid integer primary key, _card_id text not null, QUOTE_INFO text );";
        final String CREATE_DESIGNS_TABLE = "create table user_saved_designs_tbl(_rowid integer primary key, _card_id text not null, DESIGN_INFO text );";

        db.execSQL(CREATE_STICKERS_TABLE);
        db.execSQL(CREATE_QUOTES_TABLE);
        db.execSQL(CREATE_DESIGNS_TABLE);

    }

    /**
     * Drops and recreates all three tables, so every saved card is lost on any version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS user_saved_designs_tbl");
        db.execSQL("DROP TABLE IF EXISTS user_saved_quotes_tbl");
        db.execSQL("DROP TABLE IF EXISTS user_saved_stickers_tbl");

        // Create tables again
        onCreate(db);
    }

    /**
     * Rows are appended without checking for existing ones, so saving one card id twice leaves two
     * rows per table, and the loaders read only the first row the query returns. A null card just
     * opens and closes the database.
     */
    public void saveCard(SavedCard card) {

        SQLiteDatabase db = this.getWritableDatabase();
        long result = -2;

        if (card != null) {

            try {
                // Each string is null only when its part is null or Gson threw. A null string
                // skips that table, while an empty list still saves as [].
                String designJson = card.designToJson();
                String quotesJson = card.quotesToJson();
                String stickersJson = card.stickersToJson();


                // Insert Row
                ContentValues values = new ContentValues();

                if (designJson != null) {
                    values.put("_card_id", card.getId());
                    values.put("DESIGN_INFO", designJson);

                    if (values != null) {
                        // insert gives the new row id, or -1 on failure. result is folded to -1, 0
                        // or 1 and overwritten by each later insert, so it ends up describing the
                        // last table written.
                        result = db.insert("user_saved_designs_tbl", null, values);
                        if (result < 0) {
                            result = -1;
                        } else if (result == 0) {
                            result = 0;
                        } else {
                            result = 1;
                        }
                    }
                }

                // Each table has its own info column, so the values are rebuilt for each table.
                // Reusing them would send DESIGN_INFO to a table without that column, and the
                // insert would fail.
                values = new ContentValues();


                if (stickersJson != null) {
                    values.put("_card_id", card.getId());
                    values.put("STICKER_INFO", stickersJson);

                    result = db.insert("user_saved_stickers_tbl", null, values);
                    if (result < 0) {
                        result = -1;

                    } else if (result == 0) {
                        result = 0;

                    } else {
                        result = 1;

                    }
                }


                values = new ContentValues();

                if (quotesJson != null) {
                    values.put("_card_id", card.getId());
                    values.put("QUOTE_INFO", quotesJson);

                    result = db.insert("user_saved_quotes_tbl", null, values);
                    if (result < 0) {
                        result = -1;

                    } else if (result == 0) {
                        result = 0;

                    } else {
                        result = 1;

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        db.close(); // Closing database connection

    }

    public final Cursor queryAllDesigns() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from user_saved_designs_tbl", new String[]{});
    }

    /**
     * Returns the first matching design, or null when no row matches or an exception escapes. The
     * design built from _card_id alone is replaced by the one parsed from DESIGN_INFO whenever
     * that column is non-null.
     */
    public final CardDesign loadDesign(long cardId, int key) {
        try {
            CardDesign design = null;
            SavedCard card = new SavedCard();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor csr = null;

            try {

                // key 0 looks up by row id, anything else by card id
                if (key == 0) {
                    csr = db.rawQuery("select * from user_saved_designs_tbl where _rowid = " + cardId, new String[]{});
                } else {
                    csr = db.rawQuery("select * from user_saved_designs_tbl where _card_id = " + cardId, new String[]{});
                }

            } catch (Exception e) {
            }

            if (csr != null) {
                boolean result = csr.moveToFirst();
                if (result) {

                    design = new CardDesign();

                    design.setCardId(csr.getLong(csr.getColumnIndex("_card_id")));

                    try {
                        String cardJson = csr.getString(csr.getColumnIndex("DESIGN_INFO"));

                        if (cardJson != null) {
                            card.designFromJson(cardJson);
                            design = card.design;
                        }
                    } catch (Exception e) {
                    }

                } else {
                    Log.v("", "Cursor is empty ");
                }

                csr.close();
            }

            return design;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads each row's design through loadDesign with key 0, which costs a second query per row.
     * Rows that fail or give null are skipped, so the list can be shorter than the table.
     */
    public ArrayList<CardDesign> loadAllDesigns(String tag) {

        ArrayList<CardDesign> list = new ArrayList<CardDesign>();

        CardDesign _card;

        Cursor csr = null;

        try {
            csr = queryAllDesigns();

            int count = 0;

            if (csr != null && csr.moveToFirst()) {

                count = csr.getCount();

                // Runs getCount times starting from the first row; the isAfterLast check stops
                // moveToNext once the cursor is already past the end.
                for (int i = 0; i < count; i++) {
                    try {
                        int rowId = csr.getInt(csr.getColumnIndex("_rowid"));

                        _card = loadDesign(rowId, 0);
                        if (_card != null) {
                            list.add(_card);
                        }

                    } catch (Exception e) {

                    }

                    if (!csr.isAfterLast())
                        csr.moveToNext();

                }
            }
        } catch (Exception e) {
        } finally {
            csr.close();
        }

        return list;
    }

    /**
     * Parses the first row matching cardId, or returns an empty list. With no match, moveToFirst
     * is false but the cursor is kept, so getString throws, the catch swallows it and the empty
     * list comes back. A null STICKER_INFO leaves card.stickers at its empty default.
     */
    public ArrayList<Sticker> loadStickers(long cardId, String tag) {
        ArrayList<Sticker> stickers = new ArrayList<Sticker>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor csr = null;
        try {
            csr = db.rawQuery("select * from user_saved_stickers_tbl where _card_id = " + cardId, new String[]{});
        } catch (Exception e) {
        }
        boolean result = false;

        try {
            result = csr.moveToFirst();
        } catch (Exception e) {
            csr.close();
            csr = null;
        }


        SavedCard card = new SavedCard();

        if (csr != null) {

            try {
                String cardJson = csr.getString(csr.getColumnIndex("STICKER_INFO"));

                if (cardJson != null) {
                    card.stickersFromJson(cardJson);
                }

                stickers = card.stickers;
            } catch (Exception e) {
            }
        }

        csr.close();
        db.close();

        return stickers;

    }

    /**
     * Same flow as loadStickers over user_saved_quotes_tbl: the first matching row's QUOTE_INFO is
     * parsed, and no row or a null column gives an empty list.
     */
    public ArrayList<Quote> loadQuotes(long cardId) {
        ArrayList<Quote> quotes = new ArrayList<Quote>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor csr = null;
        try {
            csr = db.rawQuery("select * from user_saved_quotes_tbl where _card_id = " + cardId, new String[]{});
        } catch (Exception e) {
        }
        boolean result = false;

        try {
            result = csr.moveToFirst();
        } catch (Exception e) {
            csr.close();
            csr = null;
        }


        SavedCard card = new SavedCard();

        if (csr != null) {

            try {
                String cardJson = csr.getString(csr.getColumnIndex("QUOTE_INFO"));

                if (cardJson != null) {
                    card.quotesFromJson(cardJson);
                }

                quotes = card.quotes;
            } catch (Exception e) {
            }
        }

        csr.close();
        db.close();

        return quotes;

    }

    /**
     * Deletes the card's rows from all three tables and returns false only if a statement throws.
     * An id with no rows still returns true, and a failure partway keeps the earlier deletions.
     */
    public final boolean deleteCard(long cardId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM user_saved_designs_tbl where _card_id = " + cardId);
            db.execSQL("DELETE FROM user_saved_quotes_tbl where _card_id = " + cardId);
            db.execSQL("DELETE FROM user_saved_stickers_tbl where _card_id = " + cardId);

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
