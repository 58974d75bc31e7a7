/*
 * Stand-in for the in-app billing helper's Purchase (org.bramerel.util), which no package registry
 * serves: the product bought and the developer payload sent with the purchase request. Only a test
 * makes one (see IabHelper.setTestPurchases); the stand-in's store never sells anything.
 */
package org.bramerel.util;

public class Purchase {

    String sku;
    String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
