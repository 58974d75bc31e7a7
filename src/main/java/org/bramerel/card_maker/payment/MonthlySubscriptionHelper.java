/*
 * Sells the monthly subscription SKU and records a successful purchase as a stored subscribed
 * flag. setUp must run before purchaseMonthlySubscription, which launches the subscription flow on
 * the UI thread. The hosting activity passes its results to handleActivityResult so they reach
 * purchaseFinishedListener. A verified purchase sets the flag through markSubscribed and then
 * broadcasts. disposeHelper releases the billing helper, and after that the listeners and
 * handleActivityResult return early.
 */
package org.bramerel.card_maker.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.util.IabHelper;
import org.bramerel.util.IabResult;
import org.bramerel.util.Inventory;
import org.bramerel.util.Purchase;

public class MonthlySubscriptionHelper {

    IabHelper iabHelper;
    /**
     * Differs from the credit helper's 10504 and the yearly helper's 10502, so each flow has its
     * own request code.
     */
    int requestCode = 10501;
    SharedPreferences preferences;
    Activity activity;
    String tag = "MonthlySubscription";
    /**
     * Sent as the developer payload with the subscription request; it is the only value
     * verifyPurchase accepts.
     */
    String payload = "ANY_PAYLOAD_STRING";
    Boolean subscribed = false;

    /**
     * Adding the given context to {@link MonthlySubscriptionHelper}.
     *
     * @param activity Activity.
     */
    public MonthlySubscriptionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Method to initialize {@link MonthlySubscriptionHelper} and setting up the inApp billing
     * process.
     */
    public void setUp() {

        preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        iabHelper = new IabHelper(activity, "YOUR_BASE64_PUBLIC_KEY");
        iabHelper.enableDebugLogging(false);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess() && iabHelper != null) {
                    try {
                        iabHelper.queryInventoryAsync(queryInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // If another billing operation is already running, the startup query is
                        // skipped and only the stack trace is printed.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Method to initiate the monthly subscription purchase.
     */
    public void purchaseMonthlySubscription() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The SKU must match the one checked in purchaseFinishedListener, or a
                        // completed purchase is neither flagged nor broadcast.
                        iabHelper.launchSubscriptionPurchaseFlow(activity, "all.photo.frames.monthly", requestCode, purchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showAlert("" + e.getMessage().toString());
        }
    }

    /**
     * Query the Inventory listener to check after set up the inventory is queried for the
     * available items.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        // The inventory is never read, so an existing subscription is not restored into subscribed
        // or the stored flag at startup.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }
        }

    };

    /**
     * In App purchase finished listener class to send the broadcast after finishing an inApp
     * purchase process.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper
            .OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // iabHelper is null after disposeHelper, so a result that arrives after disposal is
            // dropped.
            if (iabHelper == null) return;

            // Failure broadcasts the same MonthlySub extra as success, so receivers need the
            // stored isSubscribedUser flag to tell the two outcomes apart.
            if (result.isFailure()) {
                showError("Error purchasing: " + result);
                Intent intent = new Intent(AppConstants.billingBroadcastIntent);
                intent.putExtra("IN_APP_PURCHASE", "MonthlySub");
                activity.sendBroadcast(intent);
                return;
            }
            if (verifyPurchase(purchase)) {
                if (purchase.getSku().equals("all.photo.frames.monthly")) {
                    // The flag is written before the broadcast, so receivers that read preferences
                    // already see it.
                    markSubscribed();

                    Intent intent = new Intent(AppConstants.billingBroadcastIntent);
                    intent.putExtra("IN_APP_PURCHASE", "MonthlySub");
                    activity.sendBroadcast(intent);
                }
            } else {
                showError("Error purchasing. Authenticity verification failed.");
            }
        }

    };

    /**
     * Perform Activity Result
     *
     * @param requestCode Request Code.
     * @param resultCode  Result Code.
     * @param data        Result data.
     * @return False if the billing helper did not handle the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        // After disposeHelper, or before setUp, the result is reported as handled, so the activity
        // does not process it again.
        if (iabHelper == null) return true;

        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        }
        return true;
    }

    /**
     * Verify the purchased items.
     *
     * @param purchase Purchase.
     * @return True if the developer payload matches the one sent with the purchase request.
     */
    boolean verifyPurchase(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        // Calling equals on this.payload yields false for a null developer payload instead of
        // throwing.
        return this.payload.equals(payload);
    }

    /**
     * Marks the user as subscribed and stores the status in the shared preferences.
     */
    private void markSubscribed() {
        subscribed = true;
        SharedPreferences.Editor editor = preferences.edit();
        // The yearly helper writes the same key, so either subscription sets one shared flag.
        editor.putBoolean("isSubscribedUser", true);
        // commit writes synchronously, so the value is stored before the broadcast that follows
        // markSubscribed.
        editor.commit();
    }

    /**
     * Disposing the purchase Helper class.
     *
     * @throws IabHelper.IabAsyncInProgressException
     */
    public void disposeHelper() throws IabHelper.IabAsyncInProgressException {

        try {
            if (iabHelper != null) {
                // If dispose throws, iabHelper keeps its value and later callbacks are still
                // handled.
                iabHelper.dispose();
                iabHelper = null;
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing the Purchase Error
     *
     * @param message Message.
     */
    void showError(final String message) {
        showAlert(message);
    }

    /**
     * Alert Dialog to show the purchase status.
     *
     * @param message Message.
     */
    void showAlert(final String message) {
        // Dialogs are posted to the UI thread because showError is called from billing callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                bld.setMessage(message);
                bld.setNeutralButton("OK", null);

                bld.create().show();
            }
        });

    }
}
