/*
 * Seeds a stale subscribed flag in both the default shared preferences and AppController's static
 * field, runs BillingManager.initialize, and checks that both copies end up false when the store
 * owns no subscription.
 */
package org.bramerel.card_maker.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.bramerel.card_maker.main.AppController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void theStoreOwnsNoSubscriptionSoAStartLeavesTheUserUnsubscribed() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the true value is stored before initialize runs, and the
        // test fails if either copy is left unchanged.
        prefs.edit().putBoolean("isSubscribedUser", true).commit();
        AppController.isSubscribedUser = true;

        new BillingManager().initialize(context);

        assertFalse(prefs.getBoolean("isSubscribedUser", true));
        assertFalse(AppController.isSubscribedUser);
    }
}
