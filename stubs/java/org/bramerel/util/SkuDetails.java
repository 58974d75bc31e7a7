/*
 * Stand-in for the in-app billing helper's SkuDetails (org.bramerel.util), which no package registry
 * serves: a product's details as the store's JSON gives them. The stand-in's store knows no product,
 * so no inventory holds one. See IabHelper.
 */
package org.bramerel.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    String json;
    String price;
    String priceCurrencyCode;
    String title;
    String description;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        price = o.optString("price");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getJson() {
        return json;
    }
}
