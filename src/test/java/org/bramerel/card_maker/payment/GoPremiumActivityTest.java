package org.bramerel.card_maker.payment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.frames.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoPremiumActivityTest {

    @Test
    public void everyPurchaseEndsUnpaidWithAnErrorAndTheUserStaysUnsubscribed() {
        GoPremiumActivity activity = Robolectric.buildActivity(GoPremiumActivity.class).setup().get();
        Application app = activity.getApplication();

        for (int button : new int[]{R.id.btnMonthly, R.id.btnYearly, R.id.btnBuyCredits}) {
            activity.findViewById(button).performClick();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(alert).getMessage().toString().startsWith("Error purchasing: "));
            alert.dismiss();
        }

        int subscriptionBroadcasts = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppConstants.billingBroadcastIntent.equals(intent.getAction())) subscriptionBroadcasts++;
        }
        assertEquals(2, subscriptionBroadcasts);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(AppConstants.billingBroadcastIntent)));
        // The screen's receiver takes the broadcasts: not subscribed, so it cancels on the backend.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isSubscribedUser", false));
    }
}
