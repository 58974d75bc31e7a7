/*
 * Opens MainCanvasActivity on a frame served by the Backend rule, then builds a card through the
 * editor's own buttons and through activity results fed back by hand. It checks what the save
 * dialog produces. A design save writes a row to CardDatabase and charges credits, both on the
 * server and in the session. An image save writes a file to the DCIM FramesMaker folder and passes
 * the picture to SaveShareCard through AppController.sharedBitmap. Every test starts from the
 * @Before method, which creates and logs in a fresh user, grants storage and resets static state.
 * Helpers go in order: openEditor, then addText, addSticker or addPhoto, then chooseInSaveDialog,
 * with Backend.waitFor before any assertion on work the editor finishes asynchronously.
 */
package org.bramerel.card_maker.saveShare;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.bramerel.card_maker.Backend;
import org.bramerel.card_maker.launchScreen.LaunchScreenActivity;
import org.bramerel.card_maker.main.AppController;
import org.bramerel.card_maker.main.MainCanvasActivity;
import org.bramerel.card_maker.models.UserLoginModel;
import org.bramerel.card_maker.models.UserPaidCardRequest;
import org.bramerel.card_maker.network.retrofit.RetrofitClient;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.spotsdialog.SpotsDialog;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's save, image and watermark paths (J27-J30, J42) and the share screen (J32). */
@RunWith(RobolectricTestRunner.class)
public class SaveAndShareTest {

    /**
     * The rule provides the server behind backend_base_url, which serves the frame and sticker
     * images and answers every RetrofitClient call made here.
     */
    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both frame_5_full.png and sticker_1.png are loaded from this folder on the test server.
     */
    private final String images = app.getString(R.string.backend_base_url) + "images/";
    private String userId;

    /**
     * The new user's credits start at 100, as the sums below show: one design save leaves 90,
     * removing the watermark leaves 80, and a logged-out save leaves 100 untouched.
     */
    @Before
    public void logInARoleThreeUser() throws Exception {
        UserLoginModel login = new UserLoginModel();
        login.setSocialId("saver@example.com");
        UserSession.saveUserInfo(app, RetrofitClient.getService(app).createUser(login).execute().body().getData());
        userId = UserSession.getUserInfo(app).getUserId();
        // Storage is granted up front so the save paths run without a prompt; the
        // permission-prompt test denies write access again on purpose.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Statics outlive a test in the shared sandbox: the database helper on the last test's files, the last frame.
        Field database = CardDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // openEditor waits for this field to become non-null, so it must start null or the wait
        // would pass at once on the previous test's frame.
        MainCanvasActivity.originalBitmap = null;
    }

    /** The editor with a backend frame, opened as the frames screen opens it. */
    private MainCanvasActivity openEditor() throws Exception {
        // Position 0, a square frame of type 0 and the full image URL: the editor fetches that
        // image from the server after it opens.
        Intent intent = new Intent(app, MainCanvasActivity.class).putExtra("position", 0).putExtra("ORIENTATION", "Square")
                .putExtra("frametype", 0).putExtra("FULL_IMAGE_NAME", images + "frame_5_full.png");
        final MainCanvasActivity editor = Robolectric.buildActivity(MainCanvasActivity.class, intent).setup().get();
        // Both conditions are needed: the decoded frame, and a laid-out canvas with a nonzero
        // width, because later tests draw main_top_rl at its measured size.
        Backend.waitFor(() -> MainCanvasActivity.originalBitmap != null && editor.findViewById(R.id.main_top_rl).getWidth() > 0);
        return editor;
    }

    private static void addText(MainCanvasActivity editor, String text) {
        // The click starts the text entry screen; the test answers that started intent with
        // RESULT_OK and the text under AppConstants.textKey, as if the user had typed it.
        editor.findViewById(R.id.text_ll).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AppConstants.textKey, text));
    }

    private void addSticker(MainCanvasActivity editor, String image) throws Exception {
        final ViewGroup items = editor.findViewById(R.id.txt_sticker_container_rl);
        // The count is read before the click, so the wait can tell when exactly one new child was
        // added after the sticker image arrives from the server.
        final int count = items.getChildCount();
        editor.findViewById(R.id.stickers_ll).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("FULL_IMAGE_NAME", images + image));
        Backend.waitFor(() -> items.getChildCount() == count + 1);
    }

    /** A photo taken with the camera: the picture app writes the file the editor names, then returns. */
    private void addPhoto(MainCanvasActivity editor) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The FileProvider keeps the folders of the first application it served, another test's.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A fake camera activity is registered for ACTION_IMAGE_CAPTURE so that the capture intent
        // has an activity to resolve to.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        editor.findViewById(R.id.add_pic_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto).performClick();
        Intent capture = shadowOf(editor).getNextStartedActivity();
        // A 90 by 60 solid magenta picture is written as PNG to cameraImagePath before the result
        // is returned; the null result data matches a camera app that writes only to the path it
        // was given.
        Bitmap photo = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(MainCanvasActivity.cameraImagePath)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /**
     * Opens the save dialog from the share button, then presses one of its choices, design_btn or
     * image_btn.
     */
    private static void chooseInSaveDialog(MainCanvasActivity editor, int button) {
        editor.findViewById(R.id.share_image_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * True only while the latest dialog is showing and contains the given view, so a dismissed
     * dialog, or a different one such as the progress dialog, reads as false.
     */
    private static boolean shows(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }

    /**
     * Reads the balance from the server rather than the session, so a charge is checked where it
     * is made; the tests compare it with the session value to show that both moved.
     */
    private int backendCredits() throws Exception {
        return RetrofitClient.getService(app).getUserDetails(userId).execute().body().getData().getCredits();
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable type throws ClassCastException
     * here.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void savingADesignChargesTenCreditsAndStoresItWithItsTextAndThumbnail() throws Exception {
        MainCanvasActivity editor = openEditor();
        addText(editor, "Happy birthday");
        chooseInSaveDialog(editor, R.id.design_btn);
        Backend.waitFor(() -> shows(R.id.design_saved_txt));

        // 100 starting credits minus the 10 charged for one design gives 90, both on the server
        // and in the saved session.
        assertEquals(90, backendCredits());
        assertEquals(90, UserSession.getUserInfo(app).getCredits());
        List<CardDesign> designs = CardDatabase.getInstance(app).loadAllDesigns("USER");
        assertEquals(1, designs.size());
        // The design's text field holds the path of its thumbnail file, which must exist; the
        // typed text is kept separately as a quote keyed by the card id.
        assertTrue(new File(designs.get(0).getText()).isFile());
        assertEquals("Happy birthday", CardDatabase.getInstance(app).loadQuotes(designs.get(0).getCardId()).get(0).getText());
    }

    @Test
    public void aChargeTheBackendRefusesOrTooFewCreditsSaveNothing() throws Exception {
        // Spending 95 of the 100 credits directly on the server leaves 5 there while the session
        // still shows 100, so the editor's own check lets the first save through and the server
        // refuses the 10-credit charge.
        UserPaidCardRequest elsewhere = new UserPaidCardRequest();
        elsewhere.setCost("95");
        RetrofitClient.getService(app).deductCredits(userId, elsewhere).execute();
        MainCanvasActivity editor = openEditor();

        chooseInSaveDialog(editor, R.id.design_btn);
        // Waits until no progress dialog is showing, that is, until the refused charge has come
        // back.
        Backend.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        // Taking 95 from the session as well brings it to 5, below the 10 a design costs, so the
        // second attempt is stopped locally with the toast.
        UserSession.addCredits(app, -95);
        chooseInSaveDialog(editor, R.id.design_btn);

        assertEquals("You don't have enough credits to save design, Please earn credits!!", ShadowToast.getTextOfLatestToast());
        // Neither attempt stored a design, and no saved confirmation is on screen.
        assertTrue(CardDatabase.getInstance(app).loadAllDesigns("USER").isEmpty());
        assertFalse(shows(R.id.design_saved_txt));
    }

    @Test
    public void aLoggedOutUserSavesADesignFreeAndAnImageToTheShareScreen() throws Exception {
        // With no user in the session, saving a design is free: one design is stored and the
        // server balance stays at 100.
        UserSession.removeUser(app, userId);
        MainCanvasActivity editor = openEditor();
        chooseInSaveDialog(editor, R.id.design_btn);
        Backend.waitFor(() -> shows(R.id.design_saved_txt));
        chooseInSaveDialog(editor, R.id.image_btn);
        Backend.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        assertEquals(1, CardDatabase.getInstance(app).loadAllDesigns("USER").size());
        assertEquals(100, backendCredits());
        // Building SaveShareCard from the intent the editor started checks that the share screen
        // opens from what a logged-out save hands it.
        Robolectric.buildActivity(SaveShareCard.class, shadowOf(editor).getNextStartedActivity()).setup();
    }

    @Test
    public void aSavedDesignReopensWithItsFrameTextsStickersAndPhotosInOrder() throws Exception {
        // Texts, a sticker and a photo are added in mixed order, so the reopened editor can be
        // checked child by child in that same order.
        MainCanvasActivity editor = openEditor();
        addText(editor, "first");
        addSticker(editor, "sticker_1.png");
        addPhoto(editor);
        addText(editor, "second");
        chooseInSaveDialog(editor, R.id.design_btn);
        Backend.waitFor(() -> shows(R.id.design_saved_txt));

        CardDesign design = CardDatabase.getInstance(app).loadAllDesigns("USER").get(0);
        // The design id, the load flag and the USER type take the place of the frame URL, so the
        // editor rebuilds the card from the database.
        Intent intent = new Intent(app, MainCanvasActivity.class).putExtra("DESIGN_ID_KEY", design.getCardId())
                .putExtra("LOAD_USER_DESIGN_KEY", true).putExtra("ORIENTATION", design.getOrientation()).putExtra("DESIGN_TYPE_KEY", "USER");
        MainCanvasActivity reopened = Robolectric.buildActivity(MainCanvasActivity.class, intent).setup().get();
        // Restored items arrive asynchronously, so the test waits for at least the first one
        // before comparing.
        Backend.waitFor(() -> ((ViewGroup) reopened.findViewById(R.id.txt_sticker_container_rl)).getChildCount() > 0);

        // The frame comes back, fitted to the screen.
        Bitmap frame = shown((ImageView) editor.findViewById(R.id.frame_card_iv));
        Bitmap reloadedFrame = shown((ImageView) reopened.findViewById(R.id.frame_card_iv));
        assertEquals(frame.getPixel(3, 3), reloadedFrame.getPixel(3, 3));
        // Each container is compared child by child: the same view class, a position within half a
        // pixel, then the text for text items and the bitmap for every other item, so photos in
        // image_container_rl must also be ResizableStickerView.
        for (int container : new int[]{R.id.txt_sticker_container_rl, R.id.image_container_rl}) {
            ViewGroup saved = editor.findViewById(container), reloaded = reopened.findViewById(container);
            assertEquals(saved.getChildCount(), reloaded.getChildCount());
            for (int i = 0; i < saved.getChildCount(); i++) {
                View before = saved.getChildAt(i), after = reloaded.getChildAt(i);
                assertSame(before.getClass(), after.getClass());
                assertEquals(before.getX(), after.getX(), 0.5f);
                assertEquals(before.getY(), after.getY(), 0.5f);
                if (after instanceof AutofitTextRel) {
                    assertEquals(((AutofitTextRel) before).getTextInfo().getText(), ((AutofitTextRel) after).getTextInfo().getText());
                } else {
                    assertTrue(((ResizableStickerView) before).getComponentInfo().getBitmap()
                            .sameAs(((ResizableStickerView) after).getComponentInfo().getBitmap()));
                }
            }
        }
    }

    @Test
    public void anImageSavedFromTheDialogGoesToDcimAndToTheShareScreen() throws Exception {
        MainCanvasActivity editor = openEditor();
        chooseInSaveDialog(editor, R.id.image_btn);
        // peek leaves the started intent in place, so the wait does not consume it, and
        // getNextStartedActivity then takes it for inspection.
        Backend.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveShareCard.class.getName(), share.getComponent().getClassName());
        // Only files named with the pic_ prefix are counted, and there must be exactly one; its
        // decoded width must equal the width of the bitmap the share screen shows.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FramesMaker")
                .listFiles((dir, name) -> name.startsWith("pic_"));
        assertEquals(1, files.length);
        SaveShareCard screen = Robolectric.buildActivity(SaveShareCard.class, share).setup().get();
        assertSame(AppController.sharedBitmap, shown((ImageView) screen.findViewById(R.id.share_imageview)));
        assertEquals(AppController.sharedBitmap.getWidth(), BitmapFactory.decodeFile(files[0].getPath()).getWidth());
    }

    @Test
    public void theSavedImageShowsNoSelectionBorder() throws Exception {
        MainCanvasActivity editor = openEditor();
        addSticker(editor, "sticker_1.png");
        ViewGroup items = editor.findViewById(R.id.txt_sticker_container_rl);
        // A newly added sticker is selected and shows its border before the save.
        assertTrue(((ResizableStickerView) items.getChildAt(items.getChildCount() - 1)).getBorderVisibility());
        chooseInSaveDialog(editor, R.id.image_btn);
        Backend.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        // The canvas is drawn again after clearBorders; the saved bitmap must equal this
        // borderless drawing, which shows the border was already hidden when the image was
        // captured.
        editor.clearBorders();
        View canvas = editor.findViewById(R.id.main_top_rl);
        Bitmap clean = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(clean));
        assertTrue(clean.sameAs(AppController.sharedBitmap));
    }

    @Test
    public void whenTheFolderCannotBeMadeTheWaitEndsWithTheMessage() throws Exception {
        MainCanvasActivity editor = openEditor();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // A link to nothing: the folder does not exist and cannot be made.
        Files.createSymbolicLink(new File(dcim, "FramesMaker").toPath(), new File(dcim, "gone/gone").toPath());
        chooseInSaveDialog(editor, R.id.image_btn);
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The save stops with the err_create_dir toast, no progress dialog is left as the latest
        // dialog, and no share screen is started.
        assertEquals(app.getString(R.string.err_create_dir), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void afterTheStoragePromptTheImageGoesToDcimWhileTheSpotsDialogShows() throws Exception {
        // With write access denied, the share button requests permission with code 14 instead of
        // opening the dialog; replaying the result with 0, PERMISSION_GRANTED, goes straight on to
        // saving the image.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainCanvasActivity editor = openEditor();
        editor.findViewById(R.id.share_image_ll).performClick();
        assertEquals(14, shadowOf(editor).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(14, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});

        // The SpotsDialog shows right after the grant, and editor.progressDialog must be closed by
        // the time the share screen starts.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpotsDialog && ShadowDialog.getLatestDialog().isShowing());
        Backend.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertFalse(editor.progressDialog.isShowing());
        assertEquals(SaveShareCard.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "FramesMaker")
                .listFiles((dir, name) -> name.startsWith("pic_")).length);
    }

    @Test
    public void removingTheWatermarkCostsTwentyCredits() throws Exception {
        // Confirming the watermark dialog costs 20 credits: 100 becomes 80 on the server and in
        // the session, and the watermark view turns GONE once the charge returns.
        MainCanvasActivity editor = openEditor();
        View watermark = editor.findViewById(R.id.watermark_ll);
        watermark.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Backend.waitFor(() -> watermark.getVisibility() == View.GONE);

        assertEquals(80, backendCredits());
        assertEquals(80, UserSession.getUserInfo(app).getCredits());
    }

    /**
     * A down and an up at (1, 1) with one timestamp reach buttons that act on touch events;
     * performClick would send no touch events at all.
     */
    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void theShareScreenSharesShowsFullScreenRatesOnceAndLeaves() {
        // With pendingRating set, opening the screen shows the rating dialog and clears the flag,
        // so the second opening at the end adds no new dialog.
        RatingState.pendingRating = true;
        AppController.sharedBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(app, SaveShareCard.class).putExtra("ORIENTATION", "Square");
        SaveShareCard screen = Robolectric.buildActivity(SaveShareCard.class, intent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(RatingState.pendingRating);

        tap(screen.findViewById(R.id.twitter));
        // Twitter is not registered, so its button only shows the toast.
        assertEquals("Twitter is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        // Instagram is registered with a launcher filter, so tapping it starts an ACTION_SEND with
        // the image stream aimed at that package, and then its main activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        tap(screen.findViewById(R.id.instagram));
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(instagram, shadowOf(screen).getNextStartedActivity().getComponent());
        // Mail and more both open a system chooser rather than a chosen app.
        for (int button : new int[]{R.id.mail, R.id.more}) {
            tap(screen.findViewById(button));
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        }

        screen.findViewById(R.id.full_image).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertSame(AppController.sharedBitmap, shown((ImageView) full.findViewById(R.id.image_dialog)));
        full.findViewById(R.id.cancel).performClick();
        assertFalse(full.isShowing());

        // Home starts the launch screen and finishes this one, while done finishes without
        // starting anything.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(LaunchScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        SaveShareCard again = Robolectric.buildActivity(SaveShareCard.class, intent).setup().get();
        // The flag is already false, so the reopened screen shows no rating dialog and the
        // full-image dialog is still the latest one.
        assertSame(full, ShadowDialog.getLatestDialog());
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
