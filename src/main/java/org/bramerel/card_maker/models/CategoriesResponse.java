/*
 * Wraps the category list under the key data; SelectCategoryActivity treats a null data like a
 * failed request.
 */
package org.bramerel.card_maker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoriesResponse {

    @Expose
    @SerializedName("data")
    public List<CategoryInfo> data;

    public List<CategoryInfo> getData() {
        return data;
    }
}
