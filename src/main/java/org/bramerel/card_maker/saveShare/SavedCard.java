/*
 * Groups one card's id, quote list, sticker list and design, and converts each part to and from
 * Gson JSON for CardDatabase's three tables.
 */
package org.bramerel.card_maker.saveShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.bramerel.card_maker.textDecorator.textmodule.Quote;

import java.io.Serializable;
import java.util.ArrayList;

public class SavedCard implements Serializable {

    public long id;
    /**
     * The lists and the design start non-null, so a new card serializes to [] and a default design
     * instead of null, and a loader that skips parsing still returns an empty list.
     */
    public ArrayList<Quote> quotes = new ArrayList<>();
    public ArrayList<Sticker> stickers = new ArrayList<>();

    public CardDesign design = new CardDesign();


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    /**
     * Returns null when the list is null or Gson throws; CardDatabase then skips the sticker
     * insert.
     */
    public String stickersToJson() {

        String json = null;
        try {
            if (stickers != null) {
                Gson gson = new Gson();
                json = gson.toJson(stickers);
            }

        } catch (Exception e) {
        }

        return json;

    }

    public String quotesToJson() {
        String json = null;
        try {
            if (quotes != null) {
                Gson gson = new Gson();
                json = gson.toJson(quotes);
            }

        } catch (Exception e) {
        }

        return json;

    }

    public String designToJson() {

        String json = null;
        try {
            if (design != null) {
                Gson gson = new Gson();
                json = gson.toJson(design);
            }

        } catch (Exception e) {
        }

        return json;

    }

    /**
     * Replaces the whole list with the parsed one rather than appending; a parse exception is
     * caught and the current list is cleared.
     */
    public void stickersFromJson(String json) {

        try {
            Gson gson = new Gson();
            // The TypeToken subclass keeps the ArrayList<Sticker> element type, which erasure
            // would otherwise drop, so Gson builds Sticker objects instead of generic maps.
            stickers = gson.fromJson(json, new TypeToken<ArrayList<Sticker>>() {
            }.getType());
        } catch (Exception e) {
            stickers.clear();
        }
    }

    public void quotesFromJson(String json) {

        try {
            Gson gson = new Gson();
            quotes = gson.fromJson(json, new TypeToken<ArrayList<Quote>>() {
            }.getType());
        } catch (Exception e) {
            quotes.clear();
        }
    }

    public void designFromJson(String json) {

        try {
            Gson gson = new Gson();
            design = gson.fromJson(json, new TypeToken<CardDesign>() {
            }.getType());
        } catch (Exception e) {
            stickers.clear();
        }
    }


}
