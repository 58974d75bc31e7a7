/*
 * Drives the premium screen under Robolectric against the server that the Backend rule provides.
 * The first test presses each purchase button and expects every one to fail with an error alert.
 * It then counts the billing broadcasts the screen sent and lets the screen's own receiver process
 * them on the main looper. The other two tests order an e-card with and without a saved user
 * session and check for the success dialog or the failure toast, and for the server's request
 * count.
 */
package org.bramerel.card_maker.payment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.bramerel.backend.BackendServer;
import org.bramerel.card_maker.Backend;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.models.UserLoginModel;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.frames.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoPremiumActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void everyPurchaseEndsUnpaidWithAnErrorAndTheUserStaysUnsubscribed() {
        GoPremiumActivity activity = Robolectric.buildActivity(GoPremiumActivity.class).setup().get();
        Application app = activity.getApplication();

        // Each button must raise its own alert; dismissing it before the next click keeps
        // getLatestAlertDialog from returning the previous button's alert.
        for (int button : new int[]{R.id.btnMonthly, R.id.btnYearly, R.id.btnBuyCredits}) {
            activity.findViewById(button).performClick();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(alert).getMessage().toString().startsWith("Error purchasing: "));
            alert.dismiss();
        }

        // Three failed purchases must yield exactly two broadcasts with the billing action; the
        // equals is called on the constant, so a broadcast with a null action counts as a
        // mismatch, not an exception.
        int subscriptionBroadcasts = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppConstants.billingBroadcastIntent.equals(intent.getAction())) subscriptionBroadcasts++;
        }
        assertEquals(2, subscriptionBroadcasts);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(AppConstants.billingBroadcastIntent)));
        // The screen's receiver takes the broadcasts: not subscribed, so it cancels on the backend.
        shadowOf(Looper.getMainLooper()).idle();

        // The default of false means a missing key also passes, so this checks only that nothing
        // stored true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isSubscribedUser", false));
    }

    @Test
    public void orderEcardSendsTheRequestForTheUserAndShowsTheSuccessDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserLoginModel login = new UserLoginModel();
        login.setSocialId("ecard@example.org");
        // The user is created on the test server and then saved as the session user, so the order
        // goes out for an id the backend knows, and getUserId later keys the server's count.
        UserInfo user = RetrofitClient.getService(app).createUser(login).execute().body().getData();
        UserSession.saveUserInfo(app, user);
        GoPremiumActivity activity = Robolectric.buildActivity(GoPremiumActivity.class).setup().get();
        activity.findViewById(R.id.btnOrderEcard).performClick();
        // The order is answered asynchronously, so the test polls until a dialog exists instead of
        // asserting right after the click.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("Your E-card request has been received.", message.getText().toString());
        // Exactly one recorded request for this user means one click sent one order.
        assertEquals(1, BackendServer.cardRequests(user.getUserId()));
    }

    @Test
    public void orderEcardForAnUnknownUserShowsAToastAndNoDialog() throws Exception {
        // No session user is saved in this test, so the order fails: the screen shows the failure
        // toast, and assertNull confirms that no dialog was opened on the way.
        GoPremiumActivity activity = Robolectric.buildActivity(GoPremiumActivity.class).setup().get();
        activity.findViewById(R.id.btnOrderEcard).performClick();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("E-card request failed, Please try again!!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
