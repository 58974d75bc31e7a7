/*
 * Gson fills id and name; SelectCategoryActivity shows name as a list row and passes id on when
 * that row is tapped.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One frame category; its id is the CATEGORY_ID the frames, stickers and quotes are asked by.
 */
public class CategoryInfo {

    @Expose
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("name")
    public String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
