/*
 * Stand-in for the in-app billing helper (org.bramerel.util: IabHelper, IabResult, Inventory,
 * Purchase, SkuDetails) that the app imports and no package registry serves. It is not the helper
 * rebuilt: there is no store to pay. Setup answers, every inventory owns nothing and every purchase
 * flow ends unpaid through its listener. No key is made or checked here, and the app's own checks
 * (its developer payloads) stay in force. Only a test's own call to setTestPurchases can give the
 * store account a purchase for a flow to report.
 */
package org.bramerel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** What the store account owns: nothing, unless a test's own call puts a purchase here. */
    private static final Map<String, Purchase> testPurchases = new HashMap<>();

    Context context;
    String signatureBase64;
    boolean debugLog = false;
    boolean setupDone = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * For tests only: the store account owns these purchases from now on (none when called with
     * none). A purchase flow for one of their SKUs reports it as paid and inventories list it until
     * it is consumed. The app never calls this.
     */
    public static void setTestPurchases(Purchase... purchases) {
        // Keyed by SKU, so of two purchases with one SKU the later wins; the map is static, so
        // what one test sets stays for every helper until the next call.
        synchronized (testPurchases) {
            testPurchases.clear();
            for (Purchase purchase : purchases) {
                testPurchases.put(purchase.getSku(), purchase);
            }
        }
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Answers at once: the billing service is there.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        setupDone = true;
        logDebug("Setup finished.");
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Answers with what the store account owns. No product details are known, so the inventory
     * has none, whatever SKUs are asked for.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases.values()) {
                inventory.addPurchase(purchase);
            }
        }
        logDebug("Inventory owns: " + inventory.purchaseMap.keySet());
        if (listener != null) {
            // The listener runs on the calling thread before the query returns, and no
            // IabAsyncInProgressException is ever thrown, unlike the helper, which queries on a
            // background thread and refuses overlapping async calls.
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // The activity, request code and extraData are ignored; the helper would start the store's
        // purchase activity and report through handleActivityResult.
        launchFlow(sku, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchFlow(sku, listener);
    }

    /**
     * Nobody pays: the flow ends at once, unpaid, unless the store account owns the SKU.
     */
    private void launchFlow(String sku, OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        Purchase purchase;
        synchronized (testPurchases) {
            purchase = testPurchases.get(sku);
        }
        IabResult result = purchase == null
                ? new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "No payment was made for " + sku + ".")
                : new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        logDebug("Purchase flow: " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        boolean owned;
        synchronized (testPurchases) {
            owned = testPurchases.remove(purchase.getSku()) != null;
        }
        IabResult result = owned
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    /**
     * No purchase flow starts an activity here, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        // Setup may be started again after this, unlike the helper, which refuses all use once
        // disposed.
        setupDone = false;
        context = null;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d("IabHelper", msg);
    }
}
