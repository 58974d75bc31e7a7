/*
 * Robolectric tests of the card-frame flow against BackendServer: choosing a category, browsing
 * the three orientation tabs, logging in and paying credits to unlock a frame, loading while
 * offline, and when interstitials are created. Robolectric records started activities instead of
 * launching them, so each test builds the next screen from the Intent the previous one started.
 * Backend replies arrive on the main looper, so assertions on them wait through Backend.waitFor.
 * Helpers open a category, return a tab's laid-out grid, store a user created directly through
 * RetrofitClient, and read the credits the backend holds.
 */
package org.bramerel.card_maker.cardsFrames;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.bramerel.card_maker.Backend;
import org.bramerel.card_maker.cardCategory.SelectCategoryActivity;
import org.bramerel.card_maker.creations.MyCreationsActivity;
import org.bramerel.card_maker.launchScreen.LaunchScreenActivity;
import org.bramerel.card_maker.login.LoginActivity;
import org.bramerel.card_maker.main.AppController;
import org.bramerel.card_maker.main.MainCanvasActivity;
import org.bramerel.card_maker.models.RewardModel;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.models.UserLoginModel;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.saveShare.SaveShareCard;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.frames.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardsSelectionActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Context used for preferences, UserSession and every RetrofitClient call in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theStartTileListsTheBackendsCategoriesAndATapOpensThatCategorysFrames() throws Exception {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.start).performClick();
        SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class,
                shadowOf(launch).getNextStartedActivity()).setup().get();
        ListView categories = select.findViewById(R.id.category_list);
        // The category list fills only after the backend replies, so its count is polled until
        // both categories are in.
        Backend.waitFor(() -> categories.getCount() == 2);
        assertEquals("Love", categories.getItemAtPosition(1));

        // Position 1 and row id 1 are clicked, yet id 2 is expected below, so the id passed on is
        // neither the position nor the row id.
        categories.performItemClick(null, 1, 1);
        Intent frames = shadowOf(select).getNextStartedActivity();
        assertEquals(CardsSelectionActivity.class.getName(), frames.getComponent().getClassName());
        // The -1 defaults make a missing extra fail instead of matching by chance.
        assertEquals(2, frames.getIntExtra("CATEGORY_ID", -1));
        // Where the stickers and the editor's quotes read the category
        assertEquals(2, AppController.categoryId);
        // The id must also be in the static AppController field and in the default preferences
        // under CATEGORY_ID.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("CATEGORY_ID", -1));
    }

    @Test
    public void theTabsListTheirFramesWithThumbnailsAndLocksAndAnUnlockedOneOpensTheEditor() throws Exception {
        // In category 1, each tab's first frame is free and its second is locked.
        CardsSelectionActivity cards = open(1);
        String[] orientations = {"Portrait", "Landscape", "Square"};
        String[] freeFrames = {"frame_1_full.png", "frame_3_full.png", "frame_5_full.png"};
        // Pages 0, 1 and 2 are the Portrait, Landscape and Square tabs, in the same order as the
        // two arrays above.
        for (int page = 0; page < 3; page++) {
            RecyclerView grid = grid(cards, page);
            ImageView thumbnail = cell(grid, 0).findViewById(R.id.cards_iv);
            // Thumbnails load asynchronously, so the test waits until the first cell shows one
            // before checking it.
            Backend.waitFor(() -> thumbnail.getDrawable() != null);
            // isShown is false when the view or any ancestor is not visible, so this confirms the
            // lock overlay is really hidden on the free frame.
            assertFalse(cell(grid, 0).findViewById(R.id.lock_back_iv).isShown());
            assertTrue(cell(grid, 1).findViewById(R.id.lock_back_iv).isShown());

            // A free frame opens the editor directly, passing its orientation and the name of its
            // full-size image.
            thumbnail.performClick();
            Intent editor = shadowOf(cards).getNextStartedActivity();
            assertEquals(MainCanvasActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(orientations[page], editor.getStringExtra("ORIENTATION"));
            assertTrue(editor.getStringExtra("FULL_IMAGE_NAME").endsWith(freeFrames[page]));
        }
    }

    @Test
    public void unlockingAFrameAsksForLoginThenChargesTheCostAndOpensTheEditor() throws Exception {
        CardsSelectionActivity cards = open(1);
        // The Portrait tab's second, locked cell. This same view is clicked again after login.
        View locked = cell(grid(cards, 0), 1).findViewById(R.id.cards_iv);
        locked.performClick();
        // With no stored user, the first tap starts nothing and only shows a dialog. Its positive
        // button leads to LoginActivity.
        assertNull(shadowOf(cards).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(cards).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.login_name)).setText("Ann");
        ((EditText) login.findViewById(R.id.login_email)).setText("ann@example.org");
        login.findViewById(R.id.login_button).performClick();
        // The test treats LoginActivity finishing as the end of the login request.
        Backend.waitFor(login::isFinishing);

        locked.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Once logged in, the confirm dialog names the cost. A new backend user starts at 100
        // credits, so after paying 20 the balance is 80.
        assertEquals("Unlock this frame for 20 credits", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.positive_button).performClick();
        // After a successful charge the frame screen finishes and starts the editor with frame_2.
        Backend.waitFor(cards::isFinishing);
        assertTrue(shadowOf(cards).getNextStartedActivity().getStringExtra("FULL_IMAGE_NAME").endsWith("frame_2_full.png"));
        UserInfo user = UserSession.getUserInfo(app);
        assertEquals(80, user.getCredits());
        // Both the stored user and the backend record must show 100 - 20 = 80.
        assertEquals(80, backendCredits(user));
    }

    @Test
    public void tooFewCreditsShowTheToastAndTheLockedFrameDoesNotOpen() throws Exception {
        // login(100) stores 100 local credits, fewer than the 150 the square frame costs.
        login(100);
        CardsSelectionActivity cards = open(1);
        // The square frame f6 costs 150
        cell(grid(cards, 2), 1).findViewById(R.id.cards_iv).performClick();
        // The toast is read without waiting, so the refusal comes from the local credit check,
        // before any request.
        assertEquals("You don't have enough credits to unlock, Please earn credits to unlock!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cards).getNextStartedActivity());
    }

    @Test
    public void aChargeTheBackendRefusesLeavesCreditsAndLockAsTheyWere() throws Exception {
        // 150 credits here, 100 on the backend
        UserInfo user = login(150);
        CardsSelectionActivity cards = open(1);
        RecyclerView grid = grid(cards, 2);
        // The local 150 covers the cost of 150, so the confirm dialog appears. The backend holds
        // only 100 and refuses the charge.
        cell(grid, 1).findViewById(R.id.cards_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // After confirming, the latest dialog is the progress dialog, and its closing marks the
        // end of the charge request.
        Dialog progress = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> !progress.isShowing());

        assertNull(shadowOf(cards).getNextStartedActivity());
        assertFalse(cards.isFinishing());
        // Nothing has changed: local credits stay at 150, the backend stays at 100, and no editor
        // was started.
        assertEquals(150, UserSession.getUserInfo(app).getCredits());
        assertEquals(100, backendCredits(user));
        // The grid is laid out again so any rebind after the failure is reflected before the lock
        // overlay is checked.
        layout(grid);
        assertTrue(cell(grid, 1).findViewById(R.id.lock_back_iv).isShown());
    }

    @Test
    public void framesThatArriveAfterTheTabsWereBuiltOfflineLeaveTheOfflineGridInPlace() throws Exception {
        // No active network, so the tabs are built as if offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CardsSelectionActivity cards = open(1);
        ViewPager pager = cards.findViewById(R.id.viewpager);
        // Names of each tab fragment's field for the backend reply: the first two tabs use
        // response, the square tab uses cardResponse.
        String[] responses = {"response", "response", "cardResponse"};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            String response = responses[page];
            // The reply still comes from the backend into that field, which is read by reflection
            // while the test waits.
            Backend.waitFor(() -> ReflectionHelpers.getField(tab, response) != null);
            // After the reply is in, the grid built offline still has no adapter, so the late
            // reply did not replace it.
            assertNull(((RecyclerView) tab.getView().findViewById(R.id.recyclerView)).getAdapter());
        }
    }

    @Test
    public void equalCreditsAndCostUnlockAFrame() throws Exception {
        // 150 is stored locally, and the reward of 50 below raises the backend's 100 to 150, so
        // both balances equal the 150 cost.
        UserInfo user = login(150);
        RewardModel reward = new RewardModel();
        reward.setReward(50);
        // A synchronous Retrofit call made directly, not through any screen.
        RetrofitClient.getService(app).rewardUser(user.getUserId(), reward).execute();
        CardsSelectionActivity cards = open(1);
        cell(grid(cards, 2), 1).findViewById(R.id.cards_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Backend.waitFor(cards::isFinishing);

        assertTrue(shadowOf(cards).getNextStartedActivity().getStringExtra("FULL_IMAGE_NAME").endsWith("frame_6_full.png"));
        // 150 - 150 = 0 on both sides, so a balance equal to the cost is enough to unlock.
        assertEquals(0, UserSession.getUserInfo(app).getCredits());
        assertEquals(0, backendCredits(user));
    }

    @Test
    public void adsRunForUnsubscribedRole3UsersOnTheFramesCreationsAndShareScreensAndNeverBlockThem() throws Exception {
        // A freshly created user, with no subscription flag in preferences.
        login(100);
        Activity[] screens = {open(1), Robolectric.buildActivity(MyCreationsActivity.class).setup().get(),
                Robolectric.buildActivity(SaveShareCard.class, new Intent().putExtra("ORIENTATION", "Portrait")).setup().get()};
        for (Activity screen : screens) {
            // Each of the three screens creates its interstitial, and a back press must still
            // finish it, so the ad never holds the screen open.
            assertNotNull(ReflectionHelpers.getField(screen, "interstitial"));
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
        // commit writes synchronously, unlike apply, so the activity opened next reads the flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isSubscribedUser", true).commit();
        assertNull(ReflectionHelpers.getField(open(1), "interstitial"));
    }

    private CardsSelectionActivity open(int categoryId) {
        // The CATEGORY_ID extra selects the category whose frames the tabs load.
        return Robolectric.buildActivity(CardsSelectionActivity.class, new Intent(app, CardsSelectionActivity.class)
                .putExtra("CATEGORY_ID", categoryId)).setup().get();
    }

    /** The tab's grid, once the backend's two frames are in it. */
    private RecyclerView grid(CardsSelectionActivity cards, int page) throws Exception {
        // The page is made current first so that its fragment has a view when instantiateItem
        // returns it.
        ViewPager pager = cards.findViewById(R.id.viewpager);
        pager.setCurrentItem(page, false);
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        RecyclerView grid = tab.getView().findViewById(R.id.recyclerView);
        // Polls until the backend's two frames are in the adapter.
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // A RecyclerView creates view holders only during layout, so the grid is measured and laid
        // out at a fixed 320x480 before any cell is looked up.
        layout(grid);
        return grid;
    }

    private static void layout(RecyclerView grid) {
        grid.measure(makeMeasureSpec(320, EXACTLY), makeMeasureSpec(480, EXACTLY));
        grid.layout(0, 0, 320, 480);
    }

    private static View cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so callers pass only positions 0 and 1 of a laid-out grid.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs a user the backend created in, as LoginActivity stores one, with these credits here. */
    private UserInfo login(int credits) throws Exception {
        UserLoginModel model = new UserLoginModel();
        model.setSocialId("bob@example.org");
        // The user is created on the backend synchronously. The credits are then overwritten only
        // in the local copy, so the two balances can differ.
        UserInfo user = RetrofitClient.getService(app).createUser(model).execute().body().getData();
        user.credits = credits;
        UserSession.saveUserInfo(app, user);
        return user;
    }

    private int backendCredits(UserInfo user) throws Exception {
        // A fresh read from the backend, independent of the locally stored user.
        return RetrofitClient.getService(app).getUserDetails(user.getUserId()).execute().body().getData().getCredits();
    }
}
