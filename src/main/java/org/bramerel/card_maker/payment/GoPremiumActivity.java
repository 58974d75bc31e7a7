/*
 * Premium screen where the user buys a monthly or yearly subscription or credits, each through its
 * own helper created and set up in onCreate. Purchase results come back through onActivityResult,
 * which passes every result to all three helpers. A broadcast on
 * AppConstants.billingBroadcastIntent triggers a server sync: the stored isSubscribedUser flag
 * decides whether subscribe or cancelSubscription is sent. Success messages are shown in a shared
 * custom dialog, and sendRequest posts an e-card order for the current user.
 */
package org.bramerel.card_maker.payment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import org.bramerel.card_maker.models.CardOrderResponse;
import org.bramerel.card_maker.models.CardRequestInputModel;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.network.retrofit.IRetrofitRestService;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.card_maker.utils.NetworkUtils;
import org.bramerel.frames.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoPremiumActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private Button monthlyButton;
    private Button yearlyButton;
    private Button orderEcardButton;
    private Button buyCreditsButton;

    private MonthlySubscriptionHelper monthlyPurchase;
    private YearlySubscriptionHelper yearlyPurchase;
    private CreditsPurchaseHelper creditsPurchase;
    private SharedPreferences prefs;

    /**
     * prefs is assigned in onCreate before this receiver is registered, so a broadcast always
     * finds it set; the flag is read from preferences rather than from the intent.
     */
    private BroadcastReceiver subscriptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (prefs.getBoolean("isSubscribedUser", false)) {
                // The same id is sent on subscribe and on cancel, as the appId path segment of the
                // subscribe endpoints.
                subscribe("3");
            } else {
                cancelSubscription("3");
            }
        }
    };

    /** The logged-in user's id, else the guest id, else "0". */
    private String getUid() {
        UserInfo userInfo = UserSession.getUserInfo(getApplicationContext());
        String uid = "0";
        if (userInfo != null) {
            uid = userInfo.getUserId();
            if (uid == null) {
                uid = userInfo.getGuestId();
            }
        }
        return uid;
    }

    private void showSuccessDialog(String message) {
        // Built fresh for each call; setCancelable(false) below means only the positive button
        // closes it.
        final Dialog dialog = new Dialog(GoPremiumActivity.this);
        // The title feature has to be requested before setContentView, or the window rejects the
        // request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.card_order_success_dialog);
        dialog.setCancelable(false);
        TextView title = dialog.findViewById(R.id.title);
        TextView messageTextView = dialog.findViewById(R.id.message);
        title.setText(Html.fromHtml("<font color='#FFFFFF'>Congratulations!!</font>"));
        // The message is placed inside HTML markup, so any markup characters in it are interpreted
        // rather than shown literally.
        messageTextView.setText(Html.fromHtml("<font color='#000000'>" + message + "</font>"));
        try {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame; a failure here only leaves the default background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception ex) {
        }
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public void subscribe(String categoryId) {

        String uid = getUid();

        // The service may be null, in which case nothing is sent and the user sees nothing.
        IRetrofitRestService retrofitRestService = RetrofitClient.getService(getApplicationContext());

        if (retrofitRestService != null) {
            retrofitRestService.subscribeUser(uid, categoryId).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // The success dialog needs both a 2xx status and a parsed body; failures
                        // and network errors are silently ignored.
                        if (response.isSuccessful() && response.body() != null) {
                            showSuccessDialog("Congratulations!! Your are a subscriber user now.");
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                }
            });
        }

    }

    public void cancelSubscription(String categoryId) {

        String uid = getUid();

        IRetrofitRestService retrofitRestService = RetrofitClient.getService(getApplicationContext());

        if (retrofitRestService != null) {
            // The reply is not used to update any state here; only the request being sent matters
            // to this screen.
            retrofitRestService.cancelSubscription(uid, categoryId).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.isSuccessful()) {
                            JsonObject jsonObject = response.body();
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_go_premium);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The three helpers are set up together, so an exception in one leaves the later ones
        // null; onActivityResult checks each for null for that reason.
        try {
            monthlyPurchase = new MonthlySubscriptionHelper(this);
            monthlyPurchase.setUp();

            yearlyPurchase = new YearlySubscriptionHelper(this);
            yearlyPurchase.setUp();

            creditsPurchase = new CreditsPurchaseHelper(this);
            creditsPurchase.setUp();

        } catch (Exception ex) {

        }
        // Registered here and unregistered in onDestroy; the pair must stay matched or the
        // activity leaks the receiver or unregistering throws.
        registerReceiver(subscriptionReceiver, new IntentFilter(AppConstants.billingBroadcastIntent));
        initViews();
        // Runs after initViews, so the buttons it would rely on already exist.
        initExtras();
        // Listeners are set last, since they use the buttons from initViews and the helpers
        // created above.
        setClickListeners();
    }

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        // The toolbar title colour is set before the toolbar becomes the action bar.
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Premium");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setElevation(5.0F);
        }
        monthlyButton = findViewById(R.id.btnMonthly);
        yearlyButton = findViewById(R.id.btnYearly);
        orderEcardButton = findViewById(R.id.btnOrderEcard);
        buyCreditsButton = findViewById(R.id.btnBuyCredits);
    }

    private void initExtras() {

    }

    private void setClickListeners() {
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each purchase starts only when a network is available; otherwise a toast is
                // shown and the helper is not called.
                if (NetworkUtils.isNetworkAvailable(GoPremiumActivity.this)) {
                    monthlyPurchase.purchaseMonthlySubscription();
                } else {
                    Toast.makeText(GoPremiumActivity.this, "Please check Internet Connection!!", Toast.LENGTH_LONG).show();
                }
            }
        });
        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(GoPremiumActivity.this)) {
                    yearlyPurchase.purchaseYearlySubscription();
                } else {
                    Toast.makeText(GoPremiumActivity.this, "Please check Internet Connection!!", Toast.LENGTH_LONG).show();
                }
            }
        });

        buyCreditsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(GoPremiumActivity.this)) {
                    creditsPurchase.purchaseCredits();
                } else {
                    Toast.makeText(GoPremiumActivity.this, "Please check Internet Connection!!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void sendRequest() {
        IRetrofitRestService retrofitRestService = RetrofitClient.getService(getApplicationContext());
        // The connectivity check and a missing service lead to the same toast, and no request is
        // sent.
        if (!NetworkUtils.isNetworkAvailable(this) || retrofitRestService == null) {
            Toast.makeText(this, "Please check Internet Connection!!", Toast.LENGTH_LONG).show();
            return;
        }
        // The order goes out with an empty input model; the user id comes from getUid, which falls
        // back to the guest id and then to "0".
        retrofitRestService.userCardRequest(getUid(), new CardRequestInputModel()).enqueue(new Callback<CardOrderResponse>() {
            @Override
            public void onResponse(Call<CardOrderResponse> call, Response<CardOrderResponse> response) {
                // Any non-2xx status or an empty body is reported to the user as a failed request.
                if (response.isSuccessful() && response.body() != null) {
                    showSuccessDialog("Your E-card request has been received.");
                } else {
                    Toast.makeText(GoPremiumActivity.this, "E-card request failed, Please try again!!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<CardOrderResponse> call, Throwable t) {
                Toast.makeText(GoPremiumActivity.this, "Please check Internet Connection!!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean validateInput() {
        return true;
    }

    /**
     * Takes a View so it can serve as a click handler; the request is sent only when validateInput
     * passes.
     */
    public void onClkSend(View v) {
        if (validateInput()) {
            sendRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(subscriptionReceiver);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // The custom transition replaces the default close animation and must follow finish to
        // apply.
        overridePendingTransition(R.anim.fadein, R.anim.zoomout);
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.zoomout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to all three helpers in turn; one try block wraps them, so an
        // exception from one skips the rest.
        try {
            if (creditsPurchase != null) {
                creditsPurchase.handleActivityResult(requestCode, resultCode, data);
            }
            if (monthlyPurchase != null) {
                monthlyPurchase.handleActivityResult(requestCode, resultCode, data);
            }
            if (yearlyPurchase != null) {
                yearlyPurchase.handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
        }
        // This check runs after the helpers have seen the result; request code 10 returning
        // RESULT_OK closes the screen.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
