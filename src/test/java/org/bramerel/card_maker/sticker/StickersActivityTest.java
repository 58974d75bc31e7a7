/*
 * Robolectric tests for StickersActivity with the Backend rule in place. They cover picking a
 * sticker from the editor, unlocking locked stickers with and without a login or enough credits,
 * and starting offline. The tests log in by creating a backend user through RetrofitClient and
 * saving it with UserSession. Where the activity is built without an intent, they set
 * AppController.categoryId directly. They call grid to wait for the sticker list and lay it out,
 * so cells exist before they are clicked. Credits are checked both in the local session and on the
 * backend.
 */
package org.bramerel.card_maker.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.bramerel.card_maker.Backend;
import org.bramerel.card_maker.cardCategory.SelectCategoryActivity;
import org.bramerel.card_maker.login.LoginActivity;
import org.bramerel.card_maker.main.AppController;
import org.bramerel.card_maker.main.MainCanvasActivity;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.models.UserLoginModel;
import org.bramerel.card_maker.models.UserPaidCardRequest;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickersActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theEditorsStickersButtonListsTheChosenCategorysStickersAndAddsThePickedOne() throws Exception {
        login();
        SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get();
        ListView categories = select.findViewById(R.id.category_list);
        // Waits for both category rows, then clicks row 0, which chooses the category whose
        // stickers the grid below shows.
        Backend.waitFor(() -> categories.getCount() == 2);
        categories.performItemClick(null, 0, 0);
        // The editor gets the extras it reads for a portrait frame; the full image URL is fixed at
        // loopback port 28080 rather than taken from backend_base_url.
        MainCanvasActivity editor = Robolectric.buildActivity(MainCanvasActivity.class, new Intent()
                .putExtra("position", 0).putExtra("ORIENTATION", "Portrait").putExtra("frametype", 0)
                .putExtra("FULL_IMAGE_NAME", "http://127.0.0.1:28080/images/frame_1_full.png")).setup().get();

        editor.findViewById(R.id.stickers_ll).performClick();
        // The stickers button starts StickersActivity for a result with request code 101; its
        // intent builds the activity and later carries the result back.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class, pick.intent).setup().get();
        // The three stickers of the category "Birthday"
        RecyclerView grid = grid(stickers, 3);
        // Tapping the first sticker needs no unlock: the activity finishes at once and returns the
        // sticker's image name.
        cell(grid, 0).findViewById(R.id.cards_iv).performClick();
        assertTrue(stickers.isFinishing());
        assertTrue(shadowOf(stickers).getResultIntent().getStringExtra("FULL_IMAGE_NAME").endsWith("sticker_1.png"));

        ViewGroup card = editor.findViewById(R.id.txt_sticker_container_rl);
        // Counted before the result is delivered, so the wait below detects exactly one new child.
        int items = card.getChildCount();
        // receiveResult hands the stickers activity's result code and intent to the editor, as
        // onActivityResult would receive them.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        Backend.waitFor(() -> card.getChildCount() == items + 1);
        // The new child sits at index items, the end of the container.
        assertTrue(card.getChildAt(items) instanceof ResizableStickerView);
    }

    @Test
    public void unlockingAStickerAsksForLoginThenChargesTheCostAndReturnsIt() throws Exception {
        // Set directly because this activity is built with no intent; category 1 is the one whose
        // three stickers the grid expects.
        AppController.categoryId = 1;
        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class).setup().get();
        RecyclerView grid = grid(stickers, 3);
        View locked = cell(grid, 1).findViewById(R.id.cards_iv);
        // No user is logged in yet, so tapping a locked sticker opens a dialog whose positive
        // button starts LoginActivity instead of unlocking.
        locked.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(stickers).getNextStartedActivity().getComponent().getClassName());
        // Going to login leaves the stickers activity open, so the grid and the locked view can
        // still be used after the login below.
        assertFalse(stickers.isFinishing());

        UserInfo user = login();
        // The third sticker costs 200
        cell(grid, 2).findViewById(R.id.cards_iv).performClick();
        // With the new user's 100 credits, a cost of 200 is refused with this toast.
        assertEquals("You don't have enough credits to unlock, Please earn credits to unlock!!", ShadowToast.getTextOfLatestToast());
        // The second costs 10
        locked.performClick();
        // Pressing the dialog's positive button charges the sticker, and the test waits until the
        // activity finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(stickers::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        assertTrue(shadowOf(stickers).getResultIntent().getStringExtra("FULL_IMAGE_NAME").endsWith("sticker_2.png"));
        // 100 - 10 = 90, both in the session and on the backend, so the charge reached both sides.
        assertEquals(90, UserSession.getUserInfo(app).getCredits());
        assertEquals(90, RetrofitClient.getService(app).getUserDetails(user.getUserId()).execute().body().getData().getCredits());
    }

    @Test
    public void aStickerUnlocksWhenTheCreditsEqualItsCost() throws Exception {
        AppController.categoryId = 1;
        UserInfo user = login();
        // Spending 90 on the backend and subtracting 90 from the session leaves both at 10,
        // exactly the second sticker's cost.
        UserPaidCardRequest spend = new UserPaidCardRequest();
        spend.setCost("90");
        RetrofitClient.getService(app).deductCredits(user.getUserId(), spend).execute();
        UserSession.addCredits(app, -90);
        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class).setup().get();
        // The second sticker costs 10
        cell(grid(stickers, 3), 1).findViewById(R.id.cards_iv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(stickers::isFinishing);

        assertTrue(shadowOf(stickers).getResultIntent().getStringExtra("FULL_IMAGE_NAME").endsWith("sticker_2.png"));
        // 10 - 10 = 0: a balance equal to the cost is enough, and nothing is left.
        assertEquals(0, UserSession.getUserInfo(app).getCredits());
        assertEquals(0, RetrofitClient.getService(app).getUserDetails(user.getUserId()).execute().body().getData().getCredits());
    }

    @Test
    public void stickersThatArriveAfterAnOfflineStartLeaveTheOfflineGridInPlace() throws Exception {
        AppController.categoryId = 1;
        // A null active network makes the device look offline when the activity starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StickersActivity stickers = Robolectric.buildActivity(StickersActivity.class).setup().get();
        // stickersResponse is read by reflection; once it is set, the stickers have arrived
        // despite the offline start.
        Backend.waitFor(() -> ReflectionHelpers.getField(stickers, "stickersResponse") != null);
        // gridview_items2 is the grid shown for the offline start; it must still be on screen
        // after the stickers arrive.
        assertTrue(stickers.findViewById(R.id.gridview_items2).isShown());
        assertFalse(stickers.isFinishing());
    }

    /** The grid, once the backend's stickers are in it. */
    private static RecyclerView grid(StickersActivity stickers, int count) throws Exception {
        RecyclerView grid = stickers.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == count);
        // An exact 320x480 measure and layout make the RecyclerView bind its view holders; without
        // them, findViewHolderForAdapterPosition in cell finds none.
        grid.measure(makeMeasureSpec(320, EXACTLY), makeMeasureSpec(480, EXACTLY));
        grid.layout(0, 0, 320, 480);
        return grid;
    }

    private static View cell(RecyclerView grid, int position) {
        // Works only after grid has laid the list out, and only for positions that fit on the
        // 320x480 area.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs a user the backend created (100 credits) in, as LoginActivity stores one. */
    private UserInfo login() throws Exception {
        UserLoginModel model = new UserLoginModel();
        model.setSocialId("bob@example.org");
        // execute runs the request synchronously; the returned data holds the userId that the
        // tests later use to read credits from the backend.
        UserInfo user = RetrofitClient.getService(app).createUser(model).execute().body().getData();
        UserSession.saveUserInfo(app, user);
        return user;
    }
}
