/*
 * Robolectric tests that drive the launch screen through its tiles, drawer menu and toolbar, then
 * check which screens it starts, which toasts and dialogs it shows, and what the drawer header's
 * credits line says. Each test builds a fresh activity with setup(); a JUnit Backend rule wraps
 * every test, and Backend.waitFor polls for results that arrive asynchronously. Started screens
 * are popped in order from the activity shadow's queue of started intents, so each started() call
 * consumes exactly one. Tests that need a user first call logIn, which returns the same launch
 * activity, resumed and showing the welcome credits.
 */
package org.bramerel.card_maker.launchScreen;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.bramerel.card_maker.Backend;
import org.bramerel.card_maker.common.CardsContract;
import org.bramerel.card_maker.login.LoginActivity;
import org.bramerel.card_maker.models.UserPaidCardRequest;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.payment.GoPremiumActivity;
import org.bramerel.card_maker.rewards.CreditsDescActivity;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.frames.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenActivityTest {

    /**
     * Declared as a JUnit rule, so a new Backend is built around each test method rather than
     * shared between them.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void opensWithItsTilesDrawerAndTheStoragePermissionRequest() {
        // The flag is stored as true before launch, so the later false read shows the activity
        // wrote it during start-up and is not just reporting a missing key.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isSubscribedUser", true).commit();
        // setup() runs the activity through create, start, post-create, resume and visible, so
        // views exist and lifecycle work has run before any assertion.
        LaunchScreenActivity activity = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();

        // isShown needs each tile and every ancestor to be visible, so a tile inside a hidden
        // container fails too.
        for (int tile : new int[]{R.id.start, R.id.my_creations, R.id.earn_credits_ll, R.id.premium_features_ll}) {
            assertTrue(activity.findViewById(tile).isShown());
        }
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertNotNull(navigation.getMenu().findItem(R.id.login_logout));
        // Header 0 is the navigation view's first header, where the credits text lives.
        TextView credits = navigation.getHeaderView(0).findViewById(R.id.tv_credits);
        assertNotNull(credits);
        // The start-up subscription check: the billing stand-in owns nothing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isSubscribedUser", true));

        // The permission may share its request with others, so the list is searched rather than
        // read at index 0.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The home (hamburger) item is what opens the drawer; the result is checked only after the
        // frames below.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Nothing draws under Robolectric, so the drawer's settling is driven here.
        for (int frame = 0; frame < 30; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void logInFromTheDrawerShowsTheSignOutMenuAndTheNewUsersCredits() throws Exception {
        // logIn hands back the activity it was given, now resumed after the login round trip.
        LaunchScreenActivity activity = logIn(Robolectric.buildActivity(LaunchScreenActivity.class).setup());

        assertEquals("Logout", menu(activity).findItem(R.id.login_logout).getTitle().toString());
        assertEquals("Credits = 100", header(activity).getText().toString());
        assertTrue(UserSession.getUserInfo(activity).isLoggedIn());
    }

    @Test
    public void anEmptyLoginFieldIsRefused() {
        LaunchScreenActivity activity = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        // While logged out, this menu item starts LoginActivity; the login screen is built from
        // that exact intent so any extras reach it.
        activity.onNavigationItemSelected(menu(activity).findItem(R.id.login_logout));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(activity, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText("ann@example.org");

        // Only the e-mail is filled, so the click must mark the empty name field with an error and
        // leave the login screen open.
        login.findViewById(R.id.login_button).performClick();

        assertNotNull(((EditText) login.findViewById(R.id.login_name)).getError());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logOutAfterTheConfirmationShowsNoCreditsAndTheSignInMenu() throws Exception {
        LaunchScreenActivity activity = logIn(Robolectric.buildActivity(LaunchScreenActivity.class).setup());

        // While logged in, the same item asks for confirmation first; that dialog is the
        // support-library AlertDialog, hence the cast before reading its button.
        activity.onNavigationItemSelected(menu(activity).findItem(R.id.login_logout));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the session, header and menu are updated
        // before they are checked.
        ShadowLooper.idleMainLooper();

        assertNull(UserSession.getUser(activity));
        assertEquals("Credits = 0", header(activity).getText().toString());
        assertEquals("Login", menu(activity).findItem(R.id.login_logout).getTitle().toString());
        assertEquals("You are logged out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void earnCreditsLoggedOutSendsToLogin() {
        LaunchScreenActivity activity = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();

        // No user is stored yet, so the tile must divert to login with a toast.
        activity.findViewById(R.id.earn_credits_ll).performClick();

        assertNotNull(started(activity, LoginActivity.class));
        assertEquals("Please Login to see your Credits!", ShadowToast.getTextOfLatestToast());

        // A stored user who is not logged in must log in again too
        ContentValues user = new ContentValues();
        // The row holds a user id only; this stored user still counts as not logged in.
        user.put("user_id", "7");
        activity.getContentResolver().insert(CardsContract.UserColumns.userUri, user);
        // A second click must start login again; started() pops that new intent, separate from the
        // one above.
        activity.findViewById(R.id.earn_credits_ll).performClick();
        assertNotNull(started(activity, LoginActivity.class));
    }

    @Test
    public void earnCreditsLoggedInShowsTheBackendsHistory() throws Exception {
        LaunchScreenActivity activity = logIn(Robolectric.buildActivity(LaunchScreenActivity.class).setup());

        activity.onNavigationItemSelected(menu(activity).findItem(R.id.nav_earn_credits));
        // The credits screen is built from the intent the drawer item started, not from a new
        // intent.
        final CreditsDescActivity credits = Robolectric.buildActivity(CreditsDescActivity.class, started(activity, CreditsDescActivity.class)).setup().get();

        assertEquals("Credits = 100", ((TextView) credits.findViewById(R.id.credits_total)).getText().toString());
        final ListView history = credits.findViewById(R.id.credits_history);
        // The history list fills after the backend answers, so the test polls until it holds
        // exactly one row.
        Backend.waitFor(() -> history.getCount() == 1);
        // The row text begins with the amount, two spaces, then the description.
        assertTrue(history.getItemAtPosition(0).toString().startsWith("+100  Welcome credits"));
    }

    @Test
    public void theHeadersCreditsFollowTheBackendOnResume() throws Exception {
        // The controller is kept so the test can pause and resume the same activity later.
        ActivityController<LaunchScreenActivity> launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup();
        final LaunchScreenActivity activity = logIn(launch);
        UserPaidCardRequest cost = new UserPaidCardRequest();
        cost.setCost("10");
        // Deducts 10 with a synchronous call on the test thread, outside the activity: 100 welcome
        // credits less 10 should leave 90.
        assertTrue(RetrofitClient.getService(activity).deductCredits(UserSession.getUser(activity).getUserId(), cost).execute().isSuccessful());

        // Pause then resume runs the activity's onResume, which should fetch the balance again.
        launch.pause().resume();

        // The refreshed text arrives asynchronously, hence the poll for the 90 line.
        Backend.waitFor(() -> header(activity).getText().toString().equals("Credits = 90"));
    }

    @Test
    public void goPremiumFromTheDrawerEndsUnpaid() {
        LaunchScreenActivity activity = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();

        activity.onNavigationItemSelected(menu(activity).findItem(R.id.nav_go_premium));
        GoPremiumActivity premium = Robolectric.buildActivity(GoPremiumActivity.class, started(activity, GoPremiumActivity.class)).setup().get();
        // With no subscription available, the monthly purchase ends in an alert whose message
        // starts with the purchase error prefix.
        premium.findViewById(R.id.btnMonthly).performClick();

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing: "));
        // The default here is false, so the check passes only if no true value was written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isSubscribedUser", false));
    }

    @Test
    public void purchaseCreditsFromTheDrawerEndsUnpaid() {
        LaunchScreenActivity activity = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();

        // This item starts no screen; the purchase attempt fails at once and shows its error alert
        // on the launch screen itself.
        activity.onNavigationItemSelected(menu(activity).findItem(R.id.nav_purchase_credits));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Error purchasing: "));
    }

    @Test
    public void moreAppsRateAndShareStartTheirIntents() {
        LaunchScreenActivity activity = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        Menu menu = menu(activity);

        activity.onNavigationItemSelected(menu.findItem(R.id.nav_more_apps));
        Intent moreApps = shadowOf(activity).getNextStartedActivity();
        // The more-apps intent carries the URL from the string resource as its data.
        assertEquals(activity.getString(R.string.more_apps_url), moreApps.getDataString());
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_rate));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store page for the app's package with a plain VIEW intent.
        assertEquals("https://play.google.com/store/apps/details?id=org.bramerel.frames", rate.getDataString());
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_share));
        // Share is wrapped in a chooser, so the SEND intent is read from the started intent's
        // EXTRA_INTENT extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the prefix resource followed directly by the content resource, with
        // nothing in between.
        assertEquals(activity.getString(R.string.share_text_prefix) + activity.getString(R.string.share_text_content),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Logs in from the drawer as the app does: the login screen over the launch screen, then back. */
    private static LaunchScreenActivity logIn(ActivityController<LaunchScreenActivity> launch) throws Exception {
        LaunchScreenActivity activity = launch.get();
        activity.onNavigationItemSelected(menu(activity).findItem(R.id.login_logout));
        // Pausing and stopping the launch screen mirrors the login screen covering it, so the
        // later restart runs its return path.
        launch.pause().stop();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(activity, LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("Ann");
        ((EditText) login.findViewById(R.id.login_email)).setText("ann@example.org");
        // Both fields are filled, so the click sends the login to the backend.
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishes only after the backend has answered, so the test polls for
        // that.
        Backend.waitFor(login::isFinishing);
        // Restart, start and resume bring the launch screen back as returning from login does,
        // which is where its header and menu are refreshed.
        launch.restart().start().resume();
        // The header is updated asynchronously; waiting for 100 credits makes every caller start
        // from a loaded, logged-in state.
        Backend.waitFor(() -> header(activity).getText().toString().equals("Credits = 100"));
        return activity;
    }

    private static Intent started(LaunchScreenActivity activity, Class<?> screen) {
        // Pops the oldest started intent, so the calls must follow the order in which screens were
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The check is on the component's class name, so a screen started under a different class
        // fails here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Menu menu(LaunchScreenActivity activity) {
        // The drawer menu is read fresh on each call, so titles changed at runtime are seen.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private static TextView header(LaunchScreenActivity activity) {
        // The same header TextView the activity writes its "Credits = n" line into.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_credits);
    }
}
