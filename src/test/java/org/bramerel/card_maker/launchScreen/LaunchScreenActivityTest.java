package org.bramerel.card_maker.launchScreen;

import android.Manifest;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import org.bramerel.card_maker.Backend;
import org.bramerel.frames.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void opensWithItsTilesDrawerAndTheStoragePermissionRequest() {
        LaunchScreenActivity activity = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();

        for (int tile : new int[]{R.id.start, R.id.my_creations, R.id.earn_credits_ll, R.id.premium_features_ll}) {
            assertTrue(activity.findViewById(tile).isShown());
        }
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertNotNull(navigation.getMenu().findItem(R.id.login_logout));
        TextView credits = navigation.getHeaderView(0).findViewById(R.id.tv_credits);
        assertNotNull(credits);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Nothing draws under Robolectric, so the drawer's settling is driven here.
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
