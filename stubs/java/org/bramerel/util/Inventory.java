/*
 * Stand-in for the in-app billing helper's Inventory (org.bramerel.util), which no package registry
 * serves: the products' details and the purchases that an inventory query found. The stand-in's
 * store knows no product details and owns nothing unless a test gave it a purchase. See IabHelper.
 */
package org.bramerel.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    Map<String, SkuDetails> skuMap = new HashMap<>();
    Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasDetails(String sku) {
        return skuMap.containsKey(sku);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
