/*
 * Sells a consumable credit pack through the IabHelper billing wrapper and turns each verified
 * purchase into a server-side reward. setUp must run first: it creates the helper, starts billing
 * setup and, once that succeeds, runs an inventory query whose result is only logged.
 * purchaseCredits launches the purchase flow on the UI thread. The hosting activity must pass its
 * activity results to handleActivityResult so the outcome reaches purchaseFinishedListener. A
 * verified credit purchase is rewarded through rewardUser, consumed through queryAndConsume and
 * announced with a broadcast, while a failed flow is announced with a failure broadcast.
 */
package org.bramerel.card_maker.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.bramerel.card_maker.models.RewardModel;
import org.bramerel.card_maker.models.RewardUserResponse;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.network.retrofit.IRetrofitRestService;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.card_maker.utils.LogUtils;
import org.bramerel.util.IabHelper;
import org.bramerel.util.IabResult;
import org.bramerel.util.Inventory;
import org.bramerel.util.Purchase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditsPurchaseHelper {

    IabHelper iabHelper;
    /**
     * Passed to launchPurchaseFlow. The subscription helpers use 10501 and 10502, so each purchase
     * flow has its own request code.
     */
    int requestCode = 10504;
    SharedPreferences preferences;
    Activity activity;
    String tag = "CreditsPurchase";
    /**
     * Sent as the developer payload with every purchase request; verifyPurchase rejects any
     * purchase that does not carry exactly this string.
     */
    String payload = "CreditsPurchase_PAYLOAD_STRING";
    Boolean subscribed = false;

    /**
     * Adding the given context to {@link CreditsPurchaseHelper}.
     *
     * @param activity Activity.
     */
    public CreditsPurchaseHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Method to initialize {@link CreditsPurchaseHelper} and setting up the inApp billing process.
     */
    public void setUp() {

        preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        // Every other method dereferences iabHelper, so setUp must be called before
        // purchaseCredits or queryAndConsume.
        iabHelper = new IabHelper(activity, "YOUR_BASE64_PUBLIC_KEY");
        iabHelper.enableDebugLogging(false);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess() && iabHelper != null) {
                    try {
                        // If another asynchronous billing operation is already running, the
                        // exception is swallowed and the startup inventory query is skipped.
                        iabHelper.queryInventoryAsync(queryInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // Ignored.
                    }
                }
            }
        });
    }

    /**
     * Method to initiate credit purchase.
     */
    public void purchaseCredits() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Running on the UI thread lets purchaseCredits be called from any thread.
                        // The SKU must match the one checked in purchaseFinishedListener and
                        // looked up in queryAndConsume.
                        iabHelper.launchPurchaseFlow(activity, "purchase_credit", requestCode, purchaseFinishedListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            showAlert(e.getMessage().toString());
        }
    }

    /**
     * Query the Inventory listener to check after set up the inventory is queried for the
     * available items.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            LogUtils.debug(tag, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            LogUtils.debug(tag, "Query inventory was successful.");

            LogUtils.debug(tag, "Initial inventory query finished; enabling main UI.");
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

            LogUtils.debug(tag, "Purchase finished: " + result + ", purchase: " + purchase);

            if (iabHelper == null) return;

            // A failed flow shows an alert and broadcasts CardOrderPaymentFail under the credits
            // action; receivers tell this apart from success by the IN_APP_PURCHASE extra.
            if (result.isFailure()) {
                showError("Error purchasing: " + result);
                Intent intent = new Intent(AppConstants.billingPurchaseCreditsBroadcastIntent);
                intent.putExtra("IN_APP_PURCHASE", "CardOrderPaymentFail");
                activity.sendBroadcast(intent);
                return;
            }

            // A purchase counts only if its developer payload equals payload. On a mismatch the
            // user sees an alert and no broadcast is sent.
            if (verifyPurchase(purchase)) {
                LogUtils.debug(tag, "Purchase successful.");

                // Verified purchases of any other SKU fall through with no reward, no consumption
                // and no broadcast.
                if (purchase.getSku().equals("purchase_credit")) {

                    // The reward target prefers the stored user id, then the guest id, and falls
                    // back to "0". For example, a stored user with a null user id and guest id
                    // "g7" yields "g7".
                    String guestId = "0";
                    UserInfo userInfo = UserSession.getUserInfo(activity.getApplicationContext());
                    if (userInfo != null) {
                        if (userInfo.getUserId() != null) {
                            guestId = userInfo.getUserId();
                        } else if (userInfo.getGuestId() != null) {
                            guestId = userInfo.getGuestId();
                        }
                    }

                    // Each purchase grants a fixed 100. The same amount is added locally once the
                    // server accepts the reward.
                    RewardModel reward = new RewardModel();
                    reward.setReward(100);
                    // rewardUser is asynchronous and returns before the server answers, so the
                    // done broadcast below does not mean the credits have been stored yet.
                    rewardUser(guestId, reward);

                    // Consume the purchased item so that it can be bought again.
                    try {
                        // Any failure here is only printed, and the done broadcast is still sent.
                        queryAndConsume();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    consumeGrantedCredits();

                    Intent intent = new Intent(AppConstants.billingPurchaseCreditsBroadcastIntent);
                    intent.putExtra("IN_APP_PURCHASE", "CardOrderPaymentDone");
                    activity.sendBroadcast(intent);

                }
            } else {
                showError("Error purchasing. Authenticity verification failed.");
            }
        }

    };

    /**
     * Sends the reward to the server and adds its amount to the locally stored balance only on a
     * successful response. When a stored UserInfo exists, the userId argument is replaced by its
     * user id, or by its guest id if the user id is null. The argument is used only when no user
     * info is stored.
     */
    public void rewardUser(String userId, final RewardModel reward) {

            // Prefer the ids of the stored user over the given one.
            UserInfo userInfo = UserSession.getUserInfo(activity.getApplicationContext());
            if (userInfo != null) {
                userId = userInfo.getUserId();
                if (userId == null) {
                    userId = userInfo.getGuestId();
                }
            }

        IRetrofitRestService service = RetrofitClient.getService(activity.getApplicationContext());

        if (service != null) {
            Call<RewardUserResponse> responseCall = service.rewardUser(userId, reward);
            responseCall.enqueue(new Callback<RewardUserResponse>() {
                @Override
                public void onResponse(Call<RewardUserResponse> call, Response<RewardUserResponse> response) {
                    try {
                        // An unsuccessful response, an exception from addReward, or a call to
                        // onFailure all leave the local balance untouched, and none of them is
                        // reported to the user.
                        if (response != null && response.isSuccessful()) {
                            UserSession.addReward(activity, reward.getReward());
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<RewardUserResponse> call, Throwable t) {

                }
            });

        }

    }


    /**
     * Queries the inventory and consumes the purchased credits so that they can be bought again.
     */
    public void queryAndConsume() {
        // Runs a fresh inventory query and, in its callback, consumes the owned credit purchase if
        // its payload verifies. An IabAsyncInProgressException from either the query or the
        // consume is logged, and nothing is consumed.
        try {
            iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // getPurchase returns null when no credit purchase is owned, and then nothing
                    // is consumed.
                    Purchase purC = inventory.getPurchase("purchase_credit");
                    if (purC != null && verifyPurchase(purC)) {
                        try {
                            iabHelper.consumeAsync(inventory.getPurchase("purchase_credit"), new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    LogUtils.info("Consume", "Comsumed: " + result);
                                }
                            });
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            showError("Error consuming gas. Another async operation in progress.");
                            LogUtils.info("Consume", " Consume Error: " + (e));
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogUtils.info("Consume", "Error: " + (e));
        }
    }

    /**
     * Perform Activity Result
     *
     * @param requestCode Request Code.
     * @param resultCode  Result Code.
     * @param data        Result data.
     * @return False if the billing helper did not handle the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.debug(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Before setUp the result is reported as handled, so the caller will not process it
        // further.
        if (iabHelper == null) return true;

        // A false return means IabHelper did not take this result, which leaves the caller to
        // handle it itself.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        }

        LogUtils.debug(tag, "onActivityResult handled by IABUtil.");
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
        // Calling equals on this.payload means a purchase with a null developer payload yields
        // false instead of throwing.
        return this.payload.equals(payload);
    }

    /**
     * Consuming the granted credits from the playstore.
     */
    private void consumeGrantedCredits() {
        queryAndConsume();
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
        // The dialog is built on the UI thread because showError is also reached from billing
        // callbacks.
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
