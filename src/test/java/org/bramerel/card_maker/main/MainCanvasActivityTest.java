/*
 * Robolectric tests for the card editor, opened the way the app opens it: from a frame chosen by a
 * logged-in user, or from an image sent or viewed from another app. The tests then drive the
 * editor's tools with clicks, seek bars and hand-made touch gestures. open resets the editor's
 * static image state and stores the activity and its two containers in fields that the helpers
 * share: items holds texts and stickers, photos holds gallery and camera pictures. Screens that
 * the editor starts for a result are either run with roundTrip or answered directly with
 * receiveResult. settle advances the main looper after most steps, so layout, animations and
 * posted work finish before the assertions run.
 */
package org.bramerel.card_maker.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.woxthebox.draglistview.DragListView;

import org.bramerel.card_maker.Backend;
import org.bramerel.card_maker.imageEditor.ImageRemake;
import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.saveShare.SaveShareCard;
import org.bramerel.card_maker.session.UserSession;
import org.bramerel.card_maker.textDecorator.PickColorFromImageActivity;
import org.bramerel.card_maker.textDecorator.textmodule.AutofitTextRel;
import org.bramerel.card_maker.textDecorator.textmodule.TextDecoratorActivity;
import org.bramerel.card_maker.utils.AppConstants;
import org.bramerel.frames.R;
import org.bramerel.single_touch_sticker_text_control.view.ResizableStickerView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's jobs, opened and driven the way the app does. */
@RunWith(RobolectricTestRunner.class)
public class MainCanvasActivityTest {

    /**
     * A JUnit rule, so a new Backend wraps each test; Backend.waitFor polls for the editor's
     * asynchronous loads.
     */
    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base for the frame and sticker image URLs the tests pass to the editor, built from the same
     * base URL resource the app uses.
     */
    private final String images = app.getString(R.string.backend_base_url) + "images/";
    private MainCanvasActivity editor;
    /**
     * Both containers are found again on every open, since each open builds a new activity.
     */
    private RelativeLayout items, photos;

    /** Opens the editor as the frames screen does, for a logged-in role-3 user, and waits for the frame. */
    private void openFrame() throws Exception {
        UserInfo user = new UserInfo();
        user.userId = "u1";
        user.role = 3;
        // A stored user makes the editor treat the session as logged in; j16 opens without one and
        // sees no watermark.
        UserSession.saveUserInfo(app, user);
        // A static the editor reads, so it is set before the activity is built.
        AppController.categoryId = 1;
        open(new Intent(app, MainCanvasActivity.class).putExtra("position", 0).putExtra("ORIENTATION", "Portrait")
                .putExtra("frametype", 0).putExtra("FULL_IMAGE_NAME", images + "frame_1_full.png"));
        // The frame image loads asynchronously into AppController.bitmap; open cleared it, so this
        // wait can only be satisfied by the new launch.
        Backend.waitFor(() -> AppController.bitmap != null);
        settle();
    }

    private void open(Intent intent) {
        // The statics outlive an activity, so a previous test's bitmap or size would otherwise
        // pass the waits and the size checks.
        AppController.bitmap = null;
        AppController.width = AppController.height = 0;
        editor = Robolectric.buildActivity(MainCanvasActivity.class, intent).setup().get();
        items = editor.findViewById(R.id.txt_sticker_container_rl);
        photos = editor.findViewById(R.id.image_container_rl);
    }

    /** Lets the looper run some frames, so that views are laid out and animations end. */
    private static void settle() {
        // idleFor runs every task due within the next 500 ms of looper time, including delayed
        // posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    /** Clicks the button, which the user must see. */
    private void click(int id) {
        // A click on a hidden button would still fire its listener, so visibility is asserted
        // first to keep the tests to what a user can reach.
        assertTrue(view(id).isShown());
        view(id).performClick();
        settle();
    }

    private void seek(int id, int progress) {
        assertTrue(view(id).isShown());
        ((SeekBar) view(id)).setProgress(progress);
    }

    private IntentForResult next(int requestCode) {
        // Pops the oldest for-result start and fails if its request code differs from the one the
        // test expects.
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    /** Runs the activity the editor started, lets act work it, and hands its result back. */
    private <T extends Activity> void roundTrip(Class<T> type, int requestCode, Act<T> act) throws Exception {
        IntentForResult request = next(requestCode);
        // The other screen is built from the editor's own intent, so its extras arrive just as
        // they would in the app.
        T other = Robolectric.buildActivity(type, request.intent).setup().get();
        settle();
        act.on(other);
        // receiveResult calls the editor's onActivityResult with whatever result code and data the
        // other screen set before finishing.
        shadowOf(editor).receiveResult(request.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        settle();
    }

    /**
     * Unlike Consumer, this lets the step throw checked exceptions from inside the round trip.
     */
    interface Act<T> {
        void on(T activity) throws Exception;
    }

    /** Types the text into the text editor the editor opened and returns it with Done. */
    private void typeText(int requestCode, String text) throws Exception {
        // The request code tells which case is meant: 100 adds a new text, and 500 edits the text
        // that was double-tapped.
        roundTrip(TextDecoratorActivity.class, requestCode, decorator -> {
            ((EditText) decorator.findViewById(R.id.text_decorator_et)).setText(text);
            decorator.findViewById(R.id.text_decorator_done_btn).performClick();
        });
    }

    /** The tools bar shows once a tap on the empty canvas has closed the panels. */
    private AutofitTextRel addText(String text) throws Exception {
        // A background tap first closes any open panel, so the text button is visible for click().
        tapBackground();
        click(R.id.text_ll);
        typeText(100, text);
        // A new text is appended, so it is the last child of items.
        return (AutofitTextRel) items.getChildAt(items.getChildCount() - 1);
    }

    /** A sticker picked in the stickers screen, which answers with its image's URL. */
    private ResizableStickerView addSticker() throws Exception {
        click(R.id.stickers_ll);
        // The count is taken before the result is delivered; the new sticker appears only after
        // its image downloads, at index count.
        int count = items.getChildCount();
        // The stickers screen is not run here: its RESULT_OK answer, position 0 and the sticker
        // URL, is handed straight back for request 101.
        shadowOf(editor).receiveResult(next(101).intent, Activity.RESULT_OK,
                new Intent().putExtra("position", 0).putExtra("FULL_IMAGE_NAME", images + "sticker_1.png"));
        Backend.waitFor(() -> items.getChildCount() > count);
        settle();
        return (ResizableStickerView) items.getChildAt(count);
    }

    /** A photo picked in the gallery from the add-photo dialog. */
    private ResizableStickerView addPhoto(int color) throws Exception {
        // With storage already granted, the gallery button goes straight to the gallery request,
        // code 2, without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.add_pic_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChoosePath).performClick();
        shadowOf(editor).receiveResult(next(2).intent, Activity.RESULT_OK, new Intent().setData(picture(color)));
        settle();
        return (ResizableStickerView) photos.getChildAt(photos.getChildCount() - 1);
    }

    /** A 200 x 100 picture of the colour in the gallery stand-in; its content Uri. */
    private Uri picture(int color) throws IOException {
        // The uptime in the name keeps a second picture in the same test from overwriting the
        // first one's file.
        Gallery.file = new File(app.getCacheDir(), "photo" + SystemClock.uptimeMillis() + ".png");
        writePicture(Gallery.file, color);
        // Registers the provider under the test.gallery authority; its query ignores the Uri's
        // path, so "/images/1" only has to parse.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");
        return Uri.parse("content://test.gallery/images/1");
    }

    private static void writePicture(File file, int color) throws IOException {
        // 200 by 100 gives a 2:1 picture, which j16 expects the canvas to keep and j24 expects as
        // the camera photo's width.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The gallery app's media provider: its one picture's file under the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric builds the provider instance itself and picture() cannot
         * reach that instance.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always one row with the DATA column, whatever projection, selection or order the
            // editor passes.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A touch gesture on the view: down at the first point, moves through the middle ones, up at the last. */
    private static void gesture(View view, long downTime, float... points) {
        // Points are x,y pairs and last is the x index of the final pair: with four numbers, i
        // runs 0 then 2, giving DOWN then UP. Six numbers give DOWN, MOVE, UP. A single pair
        // yields only DOWN, because i == 0 is tested first.
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step 10 ms per index, so 20 ms per pair; all events share one downTime,
            // so they form a single gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 10, action, points[i], points[i + 1], 0));
        }
    }

    /** A tap in the middle of the item, away from its corner handles. */
    private static void tap(View item, long downTime) {
        // Layout params give the item's set size; half of each is its centre in its own
        // coordinates, away from corner handles.
        float x = item.getLayoutParams().width / 2f, y = item.getLayoutParams().height / 2f;
        gesture(item, downTime, x, y, x, y);
    }

    private static void tap(View item) {
        // The timed overload skips settle, so two taps 100 ms apart can form a double tap; this
        // one settles afterwards.
        tap(item, SystemClock.uptimeMillis());
        settle();
    }

    private void tapBackground() {
        // Point (5,5) of the background image lies on the canvas but away from the items, which
        // the tests place elsewhere.
        gesture(view(R.id.gallery_camera_iv), SystemClock.uptimeMillis(), 5, 5, 5, 5);
        settle();
    }

    /** Drags the item's corner handle (child 3 rotates, 4 scales) from (dx1, 0) to (dx2, dy2) off its centre. */
    private static void dragHandle(ViewGroup item, int handle, float dx1, float dx2, float dy2) {
        int[] at = new int[2];
        ((View) item.getParent()).getLocationOnScreen(at);
        // Centre in screen coordinates: the parent's screen origin plus the item's offset in the
        // parent plus half its size.
        float x = at[0] + item.getX() + item.getWidth() / 2f, y = at[1] + item.getY() + item.getHeight() / 2f;
        // Three points: down at (dx1, 0) from the centre, move to (dx2, dy2), up there. In j20 the
        // rotate drag (100,0)→(0,100) turns the vector a quarter turn for 90°, and the scale drag
        // 100→150 expects 1.5 times the width.
        gesture(item.getChildAt(handle), SystemClock.uptimeMillis(), x + dx1, y, x + dx2, y + dy2, x + dx2, y + dy2);
        settle();
    }

    @Test
    public void j15_theFrameFromTheBackendFillsTheCanvasWithTheWatermark() throws Exception {
        openFrame();

        // The frame file served by the backend is 300 by 400, read back from the editor's statics.
        assertEquals(300, AppController.width);
        assertEquals(400, AppController.height);
        View canvas = view(R.id.main_top_rl);
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // Fitted to the screen's width with the frame's 3:4 aspect
        assertEquals(screenWidth, canvas.getWidth());
        // 4·width equals 3·height within 4 pixels; for example, a 480-pixel width expects a height
        // near 640.
        assertEquals(4 * canvas.getWidth(), 3 * canvas.getHeight(), 4);
        assertNotNull(((ImageView) view(R.id.frame_card_iv)).getDrawable());
        assertEquals(View.VISIBLE, view(R.id.watermark_ll).getVisibility());
    }

    @Test
    public void j16_anImageSentOrViewedFromAnotherAppOpensInTheEditor() throws Exception {
        File file = new File(app.getCacheDir(), "sent.png");
        writePicture(file, Color.BLUE);
        Uri uri = Uri.fromFile(file);
        // Nobody is logged in: the editor opens without the watermark.
        for (Intent intent : new Intent[]{new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri),
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png")}) {
            open(intent.setClass(app, MainCanvasActivity.class));
            settle();

            assertEquals(200, AppController.width);
            View canvas = view(R.id.main_top_rl);
            // The canvas keeps the picture's 2:1 shape within 2 pixels, e.g. 480 wide by 240 high.
            assertEquals(canvas.getWidth(), 2 * canvas.getHeight(), 2);
            assertNotNull(((ImageView) view(R.id.gallery_camera_iv)).getDrawable());
            assertEquals(View.GONE, view(R.id.watermark_ll).getVisibility());
        }
    }

    @Test
    public void j17_addedTextBecomesTheSelectedTextItem() throws Exception {
        openFrame();
        AutofitTextRel text = addText("Happy day");

        assertEquals("Happy day", text.getText());
        // A visible border marks the selected item throughout these tests.
        assertTrue(text.getBorderVisibility());
        assertEquals(View.VISIBLE, view(R.id.text_controls_container_rl).getVisibility());
    }

    @Test
    public void j18_aDoubleTapEditsTheTouchedTextAndNoOther() throws Exception {
        openFrame();
        AutofitTextRel first = addText("first");
        AutofitTextRel second = addText("second");
        tapBackground();

        // The two taps share a base time 100 ms apart and nothing runs between them, so the editor
        // sees a double tap on the first text.
        long now = SystemClock.uptimeMillis();
        tap(first, now);
        tap(first, now + 100);
        // Request code 500 is the edit path; the round trip must change only the double-tapped
        // text.
        typeText(500, "first, edited");

        assertEquals("first, edited", first.getText());
        assertEquals("second", second.getText());
        assertTrue(first.getBorderVisibility());
        assertFalse(second.getBorderVisibility());
    }

    @Test
    public void j19_aQuoteOfTheCategoryFromTheBackendBecomesText() throws Exception {
        openFrame();
        click(R.id.input_data_ll);
        // The quote list is fetched from the backend, so the test waits for its dialog to appear.
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        // No item existed before, so the quote's text is the only child.
        AutofitTextRel text = (AutofitTextRel) items.getChildAt(0);
        assertEquals("Make a wish and blow out the candles!", text.getText());
        assertTrue(text.getBorderVisibility());
    }

    @Test
    public void j18_j19_aQuotePickedAfterACancelledEditIsANewText() throws Exception {
        openFrame();
        AutofitTextRel text = addText("mine");
        long now = SystemClock.uptimeMillis();
        tap(text, now);
        tap(text, now + 100);
        // Cancel finishes the text screen with no new text; the edited item must stay as it was.
        roundTrip(TextDecoratorActivity.class, 500, decorator -> decorator.findViewById(R.id.text_decorator_cancel_btn).performClick());
        tapBackground();
        addSticker();
        click(R.id.input_data_ll);
        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        assertEquals("mine", text.getText());
        // Text, sticker and quote: the quote is added as a third child rather than overwriting the
        // cancelled edit's text.
        assertEquals(3, items.getChildCount());
        assertEquals("Make a wish and blow out the candles!", ((AutofitTextRel) items.getChildAt(2)).getText());
    }

    @Test
    public void j20_touchesSelectMoveRotateAndScaleItemsAndThePanelsFollow() throws Exception {
        openFrame();
        AutofitTextRel text = addText("Move me");
        tapBackground();
        ResizableStickerView sticker = addSticker();
        // The width before any scaling, for the 1.5× check below.
        int width = sticker.getLayoutParams().width;

        dragHandle(sticker, 3, 100, 0, 100);
        assertEquals(90, sticker.getRotation(), 0.5);
        dragHandle(sticker, 4, 100, 150, 0);
        // A 1-pixel tolerance covers rounding, e.g. 101 * 3 / 2 = 151 in integer arithmetic.
        assertEquals(width * 3 / 2, sticker.getLayoutParams().width, 1);

        float x = text.getX(), y = text.getY();
        float cx = text.getLayoutParams().width / 2f, cy = text.getLayoutParams().height / 2f;
        // A drag from the text's centre by (30, 40) must move it by the same amount and select it.
        gesture(text, SystemClock.uptimeMillis(), cx, cy, cx + 30, cy + 40, cx + 30, cy + 40);
        settle();
        assertEquals(x + 30, text.getX(), 0.5);
        assertEquals(y + 40, text.getY(), 0.5);
        assertTrue(text.getBorderVisibility());
        assertFalse(sticker.getBorderVisbilty());
        assertEquals(View.VISIBLE, view(R.id.text_controls_container_rl).getVisibility());
        assertEquals(View.GONE, view(R.id.sticker_control_container).getVisibility());

        tap(sticker);
        assertTrue(sticker.getBorderVisbilty());
        assertFalse(text.getBorderVisibility());
        assertEquals(View.VISIBLE, view(R.id.sticker_control_container).getVisibility());
        assertEquals(View.GONE, view(R.id.text_controls_container_rl).getVisibility());
        // The rotate bar maps progress p to rotation 180 − p in the asserted pairs: 90 → 90 here,
        // 100 → 80 and 180 → 0 in j22.
        assertEquals(90, ((SeekBar) view(R.id.sticker_rotate_seekbar)).getProgress());

        tapBackground();
        assertFalse(sticker.getBorderVisbilty());
        assertEquals(View.GONE, view(R.id.sticker_control_container).getVisibility());
        // With nothing selected, the main bottom bar returns.
        assertEquals(View.VISIBLE, view(R.id.bottomMainLl).getVisibility());
    }

    @Test
    public void j21_everyTextStyleControlChangesTheSelectedText() throws Exception {
        openFrame();
        AutofitTextRel other = addText("other");
        AutofitTextRel text = addText("Style");

        ViewPager fonts = view(R.id.text_fonts_tab_viewpager);
        // instantiateItem returns the page-0 fragment, whose view is the font grid; clicking its
        // first cell picks that font.
        GridView script = (GridView) ((Fragment) fonts.getAdapter().instantiateItem(fonts, 0)).getView();
        script.performItemClick(script.getChildAt(0), 0, 0);
        assertEquals("DejaVuSerif-Italic.ttf", text.getFontName());
        // The text is drawn in the picked font, found in its category's folder.
        Field typeface = AutofitTextRel.class.getDeclaredField("typeface");
        typeface.setAccessible(true);
        assertNotSame(Typeface.DEFAULT, typeface.get(text));

        click(R.id.text_colors_rl);
        seek(R.id.textColorSeekbar, 50);
        // Bar position 50 picks rgb(0, 255, 128), and the alpha bar starts full at 100.
        assertEquals(Color.rgb(0, 255, 128), text.getTextColor());
        assertEquals(100, ((SeekBar) view(R.id.text_color_alpha_seekbar)).getProgress());
        seek(R.id.text_color_alpha_seekbar, 40);
        assertEquals(40, text.getTextAlpha());

        click(R.id.text_shadow_rl);
        // The shadow offset bars start at their centre, the text's offset 0
        assertEquals(10, ((SeekBar) view(R.id.x_angle_seekbar_shadow)).getProgress());
        seek(R.id.text_intensity_seekbar, 8);
        // With the centre at 10, x bar 15 gives offset 5 and y bar 12 gives offset 2; the shadow
        // colour bar at 14 gives rgb(255, 5, 5).
        seek(R.id.x_angle_seekbar_shadow, 15);
        seek(R.id.y_angle_seekbar_shadow, 12);
        seek(R.id.shadow_color_seek_bar, 14);
        assertEquals(Color.rgb(255, 5, 5), text.getTextShadowColor());
        assertEquals(8, text.getTextShadowProg());
        assertEquals(5, text.getTextInfo().getShadowX());
        assertEquals(2, text.getTextInfo().getShadowY());
        click(R.id.text_choose_color_ib);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View hue = dialog.findViewById(R.id.ambilwarna_viewHue);
        // A touch a third of the way down the hue strip, then OK, must leave a mostly blue shadow
        // colour.
        gesture(hue, SystemClock.uptimeMillis(), 5, hue.getHeight() / 3f, 5, hue.getHeight() / 3f);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(Color.blue(text.getTextShadowColor()) > 200 && Color.red(text.getTextShadowColor()) < 50);

        click(R.id.text_curve_rl);
        seek(R.id.text_rotate_vertical_seekbar, 30);
        seek(R.id.text_rotate_horizontal_seekbar, 60);
        seek(R.id.text_curve_bend_seekbar, 90);
        assertEquals(30, text.getXRotateProg());
        assertEquals(60, text.getYRotateProg());
        // The bend bar at 90 sets the text's view rotation to 90°.
        assertEquals(90, text.getRotation(), 0.1);
        seek(R.id.text_curve_bend_seekbar1, 300);
        // Centre 250, so 300 is 50 past it and reads back as −50.
        assertEquals(-50, text.getCurveRotateProg());
        // Near their centres the bars snap to them: straight text, no tilt
        seek(R.id.text_curve_bend_seekbar1, 253);
        seek(R.id.text_rotate_vertical_seekbar, 47);
        // Within a few steps of centre the bars jump to it: 253 becomes 250 with no curve, and 47
        // becomes 45 with tilt 45.
        assertEquals(250, ((SeekBar) view(R.id.text_curve_bend_seekbar1)).getProgress());
        assertEquals(0, text.getCurveRotateProg());
        assertEquals(45, ((SeekBar) view(R.id.text_rotate_vertical_seekbar)).getProgress());
        assertEquals(45, text.getXRotateProg());

        click(R.id.text_alignment_rl);
        click(R.id.text_left_ll);
        assertEquals("L", text.getTextGravity());
        click(R.id.text_capital_ll);
        // Capital and lower rewrite the text itself, not only its display.
        assertEquals("STYLE", text.getText());
        click(R.id.text_lower_ll);
        assertEquals("style", text.getText());

        click(R.id.lay_multi_color);
        ViewPager designs = view(R.id.text_design_view_pager);
        designs.setCurrentItem(2);
        settle();
        swatch(designs, 2, 1).performClick();
        // Page 2, swatch 1 sets a black background; page 0, swatch 0 must paint red into the drawn
        // text.
        assertEquals(Color.BLACK, text.getBgColor());
        designs.setCurrentItem(0);
        settle();
        swatch(designs, 0, 0).performClick();
        assertTrue(redPixels(text) > 0);

        // None of it reached the other text
        assertEquals("other", other.getText());
        // The first text keeps every default, which shows each control touched only the selected
        // text.
        assertEquals(AppConstants.primaryColor, other.getTextColor());
        assertEquals(100, other.getTextAlpha());
        assertEquals(0, other.getBgColor());
        assertEquals(45, other.getXRotateProg());
        assertEquals("C", other.getTextGravity());
    }

    private static View swatch(ViewPager designs, int page, int position) {
        View list = ((Fragment) designs.getAdapter().instantiateItem(designs, page)).getView();
        // The holder exists only once the page's list is laid out, which is why setCurrentItem is
        // followed by settle.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int redPixels(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view as it would appear on screen into a bitmap the size of the view.
        view.draw(new Canvas(drawn));
        int count = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                int pixel = drawn.getPixel(x, y);
                // Counts strongly red pixels: red above 200, green and blue below 100; pure (255,
                // 0, 0) counts, while (255, 128, 0) does not.
                if (Color.red(pixel) > 200 && Color.green(pixel) < 100 && Color.blue(pixel) < 100) count++;
            }
        }
        return count;
    }

    @Test
    public void j21_theColourPickedFromThePictureReachesTheTextOrItsShadowAsItsWaySays() throws Exception {
        openFrame();
        AutofitTextRel text = addText("first");
        AutofitTextRel other = addText("second");
        tapBackground();
        tap(text);
        // The frame's pixel at (10, 10) is the colour the picker should return from the same
        // point.
        int red = AppController.bitmap.getPixel(10, 10);

        click(R.id.text_colors_rl);
        click(R.id.text_pick_color_ib);
        // Request code 6 from the colours tab must set the text colour only; the shadow keeps
        // AppConstants.secondaryColor.
        roundTrip(PickColorFromImageActivity.class, 6, MainCanvasActivityTest::pickTheTopLeftCorner);
        assertEquals(red, text.getTextColor());
        assertEquals(AppConstants.secondaryColor, text.getTextShadowColor());

        click(R.id.text_shadow_rl);
        click(R.id.text_shadow_pick_color_ib);
        roundTrip(PickColorFromImageActivity.class, 6, MainCanvasActivityTest::pickTheTopLeftCorner);
        // From the shadow tab, the same pick must go to the shadow colour instead.
        assertEquals(red, text.getTextShadowColor());
        assertTrue(text.getBorderVisibility());
        assertEquals(AppConstants.primaryColor, other.getTextColor());
        assertEquals(AppConstants.secondaryColor, other.getTextShadowColor());
    }

    private static void pickTheTopLeftCorner(PickColorFromImageActivity picker) {
        ImageView picture = picker.findViewById(R.id.pick_color_image_iv);
        float[] point = {10, 10};
        // Maps bitmap pixel (10, 10) through the image matrix into view coordinates, so the touch
        // lands on that pixel whatever the fit scale is.
        picture.getImageMatrix().mapPoints(point);
        gesture(picture, SystemClock.uptimeMillis(), point[0], point[1], point[0], point[1]);
        picker.findViewById(R.id.pick_color_done_btn).performClick();
    }

    @Test
    public void j22_everyStickerControlChangesTheSelectedStickerOrPhotoAndDuplicateCopiesIt() throws Exception {
        openFrame();
        ResizableStickerView sticker = addSticker();
        View image = sticker.getChildAt(1);

        seek(R.id.sticker_alpha_seekbar, 50);
        seek(R.id.sticker_hue_seekbar, 90);
        seek(R.id.sticker_compress_seekbar, 15);
        // Alpha 50 gives 0.5 on the sticker's image child, hue 90 sets a colour filter, and
        // compress 15 gives a 1.5 horizontal scale.
        assertEquals(0.5f, image.getAlpha(), 0.01);
        assertEquals(90, sticker.getHueProg());
        assertNotNull(((ImageView) image).getColorFilter());
        assertEquals(1.5f, sticker.getScaleX(), 0.01);

        // Adding a photo leaves the selected sticker as it was; the bars then act on the photo alone
        ResizableStickerView photo = addPhoto(Color.BLUE);
        assertEquals(90, sticker.getHueProg());
        seek(R.id.sticker_alpha_seekbar, 30);
        // Photos sit in their own container, but the sticker bars follow the latest selection; the
        // sticker's image keeps its 0.5.
        assertEquals(0.3f, photo.getChildAt(1).getAlpha(), 0.01);
        assertEquals(0.5f, image.getAlpha(), 0.01);
        // A full bar is fully opaque
        seek(R.id.sticker_alpha_seekbar, ((SeekBar) view(R.id.sticker_alpha_seekbar)).getMax());
        assertEquals(1f, photo.getChildAt(1).getAlpha(), 0.01);

        tap(sticker);
        click(R.id.sticker_rotation_header_rl);
        seek(R.id.sticker_rotate_seekbar_vertical, 30);
        seek(R.id.sticker_rotate_seekbar_horizontal, 60);
        seek(R.id.sticker_rotate_seekbar, 100);
        // Vertical 30 turns the image 15° about x, horizontal 60 turns it −15° about y, and the
        // rotate bar at 100 turns the whole sticker 80°.
        assertEquals(15, image.getRotationX(), 0.1);
        assertEquals(-15, image.getRotationY(), 0.1);
        assertEquals(80, sticker.getRotation(), 0.1);
        // Near its centre the bar snaps to it: no turn
        seek(R.id.sticker_rotate_seekbar, 183);
        assertEquals(180, ((SeekBar) view(R.id.sticker_rotate_seekbar)).getProgress());
        assertEquals(0, sticker.getRotation(), 0.1);

        // Switching back to the opacity tab shows the duplicate button, which click() requires to
        // be visible.
        click(R.id.sticker_color_opacity);
        click(R.id.duplicate_sticker_ll);
        // The photo lives in photos, so items holds only the sticker and its copy.
        assertEquals(2, items.getChildCount());
        ResizableStickerView copy = (ResizableStickerView) items.getChildAt(1);
        // The copy carries the same pixels and the same hue and alpha values, and it becomes the
        // selection.
        assertTrue(sticker.getMainImageBitmap().sameAs(copy.getMainImageBitmap()));
        assertEquals(90, copy.getHueProg());
        assertEquals(50, copy.getAlphaProg());
        assertTrue(copy.getBorderVisbilty());
        assertFalse(sticker.getBorderVisbilty());
    }

    @Test
    public void j23_theLayersPanelListsReordersAndLocksTheItems() throws Exception {
        openFrame();
        AutofitTextRel text = addText("Layer");
        tapBackground();
        ResizableStickerView sticker = addSticker();

        click(R.id.btn_layers_show_hide);
        assertEquals(View.VISIBLE, view(R.id.layers_container).getVisibility());
        DragListView layers = view(R.id.layers_drag_list);
        RecyclerView rows = layers.getRecyclerView();
        // Two rows, one per item in items; the photos container is not listed.
        assertEquals(2, rows.getAdapter().getItemCount());

        // The top row is the topmost item, the sticker: lock it
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lock_iv).performClick();
        tapBackground();
        tap(sticker);
        assertFalse(sticker.getBorderVisbilty());
        tap(text);
        assertTrue(text.getBorderVisibility());

        // Drag the text's row above the sticker's: the text comes to the top
        View textRow = rows.findViewHolderForAdapterPosition(1).itemView;
        // Starts 10 pixels into the row's image1 view, in the list's coordinates, so the drag
        // library picks the row up.
        float x = textRow.getX() + textRow.findViewById(R.id.image1).getX() + 10, y = rows.getY() + textRow.getY() + 10;
        // Moves up through half a row to one row height plus 5 pixels, past the sticker's row,
        // before releasing.
        gesture(layers, SystemClock.uptimeMillis(), x, y, x, y - textRow.getHeight() / 2f, x, y - textRow.getHeight() - 5, x, y - textRow.getHeight() - 5);
        settle();
        // The last child is drawn on top, so index 1 means the text is now uppermost.
        assertSame(text, items.getChildAt(1));
    }

    @Test
    public void j24_photosFromTheGalleryAndTheCameraBecomeImageItemsAlsoAfterThePermissionPrompts() throws Exception {
        openFrame();
        // The read permission the editor asked for at its start is granted: the gallery opens
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(editor).receiveResult(next(2).intent, Activity.RESULT_OK, new Intent().setData(picture(Color.BLUE)));
        assertEquals(1, photos.getChildCount());

        addPhoto(Color.BLUE);
        assertEquals(2, photos.getChildCount());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registers an activity for the capture action, so the editor finds a camera to start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The FileProvider keeps the folders of the first test that used it, but each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        Map<?, ?> roots = (Map<?, ?>) cache.get(null);
        // Cleared before the camera path builds its Uri, and cleared again at the end so later
        // tests start with no stored folders.
        roots.clear();
        click(R.id.add_pic_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhoto).performClick();
        // Taking a photo first asks for the camera permission under request code 12.
        assertEquals(12, shadowOf(editor).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        editor.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult capture = next(1);
        // The capture request must name an output Uri for the camera to write into.
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Writes the picture where the editor expects the camera's file, as a camera app would
        // before returning.
        writePicture(new File(MainCanvasActivity.cameraImagePath), Color.BLUE);
        // The result carries no data, so the editor must read the photo from its own path; the
        // 200-pixel width proves it did.
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(3, photos.getChildCount());
        ResizableStickerView photo = (ResizableStickerView) photos.getChildAt(2);
        assertEquals(200, photo.getMainImageBitmap().getWidth());
        assertTrue(photo.getBorderVisbilty());
        roots.clear();
    }

    @Test
    public void j25_theEditPhotoButtonRoundTripsTheSelectedPhotoThroughTheImageEditor() throws Exception {
        openFrame();
        ResizableStickerView red = addPhoto(Color.RED);
        ResizableStickerView blue = addPhoto(Color.BLUE);
        Bitmap before = red.getMainImageBitmap(), untouched = blue.getMainImageBitmap();
        tap(red);

        click(R.id.edit_image_fab);
        // The image editor starts only after some asynchronous work; peek waits for request code 5
        // without consuming it.
        Backend.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult().requestCode == 5);
        roundTrip(ImageRemake.class, 5, remake -> {
            Bitmap opened = ((BitmapDrawable) ((ImageView) remake.findViewById(R.id.image_remake_iv)).getDrawable()).getBitmap();
            // The image editor must open with the selected red photo, not the blue one.
            assertEquals(Color.RED, opened.getPixel(10, 10));
            ((ViewGroup) remake.findViewById(R.id.image_remake_tools_ll)).getChildAt(2).performClick();
            remake.findViewById(R.id.image_remake_done_btn).performClick();
        });

        // The edited picture replaced the red photo's (under Robolectric MediaStore's decoder gives a blank one)
        assertNotSame(before, red.getMainImageBitmap());
        assertSame(untouched, blue.getMainImageBitmap());
    }

    @Test
    public void j26_j31_theToolsHideAndShowAndBackAsksBeforeLeaving() throws Exception {
        openFrame();
        View tools = view(R.id.container_body);
        click(R.id.show_hide);
        // show_hide toggles the tools container between GONE and VISIBLE.
        assertEquals(View.GONE, tools.getVisibility());
        click(R.id.show_hide);
        assertEquals(View.VISIBLE, tools.getVisibility());

        editor.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The negative button of the exit dialog keeps the editor open; the positive one finishes
        // it.
        exit.findViewById(R.id.negative_button).performClick();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(editor.isFinishing());
    }

    /** Picks the button in the save dialog and waits until the wait dialog has closed. */
    private void save(int button) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.share_image_ll);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Waits until the latest dialog is no longer a showing progress dialog, i.e. the save has
        // ended one way or the other.
        Backend.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        settle();
    }

    @Test
    public void j27_aDesignWhoseThumbnailCannotBeWrittenIsNotShownAsSaved() throws Exception {
        openFrame();
        // Without the stored user, the design save runs logged out.
        UserSession.removeUser(app, "u1");
        // The app's files folder, where thumbnails go, is taken by a file
        File files = app.getFilesDir();
        for (File file : files.listFiles()) file.delete();
        // A plain file now sits where the files folder was, so nothing can be written under it.
        assertTrue(files.delete() && files.createNewFile());

        save(R.id.design_btn);

        // No "design saved" text may appear; only the retry toast is shown.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.design_saved_txt));
        assertEquals("Please try again!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j28_afterASavedImageAFolderThatCannotBeMadeIsNotShownAsSaved() throws Exception {
        openFrame();
        save(R.id.image_btn);
        // The first save works and opens SaveShareCard; the queue is then cleared so the second
        // save's check starts empty.
        assertEquals(SaveShareCard.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        shadowOf(editor).clearNextStartedActivities();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The folder moves away, and a link to nothing takes its name: it cannot be made again
        assertTrue(new File(dcim, "FramesMaker").renameTo(new File(dcim, "moved")));
        // A symbolic link to a path that does not exist now takes the folder's name, so the folder
        // cannot be created there.
        Files.createSymbolicLink(new File(dcim, "FramesMaker").toPath(), new File(dcim, "gone/gone").toPath());

        save(R.id.image_btn);

        // The failed save starts no screen and shows the memory error message in an alert.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(app.getString(R.string.memory_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
