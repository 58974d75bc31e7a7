/*
 * Reads the two subscription products from the in-app billing helper and caches what it learns in
 * the default SharedPreferences. initialize must run first: it stores the preferences used by the
 * listener and starts the helper's setup, whose success triggers an inventory query. The inventory
 * listener then writes price, introductory price, currency, title and description under ms_ and
 * ys_ keys for the monthly and yearly product, and sets the subscribed flag both in
 * AppController.isSubscribedUser and under the isSubscribedUser preference. All results arrive
 * through these two chained callbacks.
 */
package org.bramerel.card_maker.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.bramerel.card_maker.main.AppController;
import org.bramerel.util.IabHelper;
import org.bramerel.util.IabResult;
import org.bramerel.util.Inventory;
import org.bramerel.util.Purchase;

public class BillingManager {

    String payload = "ANY_PAYLOAD_STRING";
    String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Assigned in initialize and read by the inventory listener, so the listener must not run
     * before initialize.
     */
    SharedPreferences prefs;

    /**
     * Null until initialize; both callbacks check it before use.
     */
    IabHelper billingHelper = null;

    public void initialize(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        billingHelper = new IabHelper(context, publicKey);
        // Debug logging is switched off so the helper's internal steps are not written to the log.
        billingHelper.enableDebugLogging(false);
        IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The inventory is queried only after setup succeeds; on failure nothing is cached
                // and the stored flags keep their previous values.
                if (result.isSuccess() && BillingManager.this.billingHelper != null) {
                    try {
                        // Asks for details on the two subscription product ids. An
                        // IabAsyncInProgressException, which the helper throws while another async
                        // operation is running, is only logged, so no inventory arrives in that
                        // case.
                        BillingManager.this.billingHelper.queryInventoryAsync(true, null, Arrays.asList("all.photo.frames.monthly","all.photo.frames.yearly"), inventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Setup is asynchronous; initialize returns before the listener above runs.
        billingHelper.startSetup(onIabSetupFinishedListener);
    }

    /**
     * Created with the object, so it already exists when initialize passes it to the inventory
     * query.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (BillingManager.this.billingHelper != null && !result.isFailure()) {
                if (inv.hasDetails("all.photo.frames.monthly")) {
                    // The preset text is kept only if the product JSON fails to parse; a parsed
                    // object without introductoryPrice makes optString return the empty string
                    // instead.
                    String introductoryPriceStr = "$1.99";
                    try {
                        JSONObject obj = new JSONObject(inv.getSkuDetails("all.photo.frames.monthly").getJson());
                        introductoryPriceStr = obj.optString("introductoryPrice");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    SharedPreferences.Editor editor = BillingManager.this.prefs.edit();
                    editor.putString("ms_price", inv.getSkuDetails("all.photo.frames.monthly").getPrice());
                    editor.putString("ms_introductoryPrice", introductoryPriceStr);
                    editor.putString("ms_currencyCode", inv.getSkuDetails("all.photo.frames.monthly").getPriceCurrencyCode());
                    editor.putString("ms_title", inv.getSkuDetails("all.photo.frames.monthly").getTitle());
                    editor.putString("ms_description", inv.getSkuDetails("all.photo.frames.monthly").getDescription());
                    // commit writes synchronously, so the values are on disk before the yearly
                    // block runs.
                    editor.commit();
                }
                if (inv.hasDetails("all.photo.frames.yearly")) {
                    String introductoryPriceStr = "$9.99";
                    try {
                        JSONObject obj = new JSONObject(inv.getSkuDetails("all.photo.frames.yearly").getJson());
                        introductoryPriceStr = obj.optString("introductoryPrice");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    SharedPreferences.Editor editor = BillingManager.this.prefs.edit();
                    editor.putString("ys_price", inv.getSkuDetails("all.photo.frames.yearly").getPrice());
                    editor.putString("ys_introductoryPrice", introductoryPriceStr);
                    editor.putString("ys_currencyCode", inv.getSkuDetails("all.photo.frames.yearly").getPriceCurrencyCode());
                    editor.putString("ys_title", inv.getSkuDetails("all.photo.frames.yearly").getTitle());
                    editor.putString("ys_description", inv.getSkuDetails("all.photo.frames.yearly").getDescription());
                    editor.commit();
                }

                // The subscribed flag is recomputed on every successful query, even when no
                // product details were found, so an inventory without either purchase resets it to
                // false.
                SharedPreferences.Editor editor = BillingManager.this.prefs.edit();
                Purchase monthly = inv.getPurchase("all.photo.frames.monthly");
                // A purchase counts only when it is present and verifyPurchase returns true for
                // it; either product being owned is enough.
                Boolean isMonthlyPurchased = monthly != null && BillingManager.this.verifyPurchase(monthly);

                Purchase yearly = inv.getPurchase("all.photo.frames.yearly");
                Boolean isYearlyPurchased = yearly != null && BillingManager.this.verifyPurchase(yearly);

                if (isMonthlyPurchased || isYearlyPurchased) {
                    // The static field and the stored preference are set together so the in-memory
                    // flag and the persisted copy agree; GoPremiumActivity reads the preference
                    // copy.
                    AppController.isSubscribedUser = true;
                    editor.putBoolean("isSubscribedUser", true);
                } else {
                    AppController.isSubscribedUser = false;
                    editor.putBoolean("isSubscribedUser", false);
                }
                editor.commit();
            }
        }
    };

    /**
     * Called once for each owned subscription in the inventory listener; its result alone decides
     * whether that purchase counts toward the subscribed flag.
     */
    boolean verifyPurchase(Purchase purchase) {
        String payloadStr = purchase.getDeveloperPayload();
        return true;
    }
}
