/*
 * Robolectric tests of the My Creations screen's two tabs, the single-image viewer and the My
 * Designs screen. Images are real PNG files written under DCIM/FramesMaker with chosen
 * modification times. Designs are rows saved through CardDatabase with a thumbnail path. Each
 * screen is reached as a user would reach it, by clicking the launch screen tile and building the
 * Intent that click started. Contextual-bar actions are clicked by finding their
 * ActionMenuItemView. Background loads are awaited by polling through Backend.waitFor, or by
 * queueing a barrier on AsyncTask's serial executor.
 */
package org.bramerel.card_maker.creations;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.bramerel.card_maker.Backend;
import org.bramerel.card_maker.launchScreen.LaunchScreenActivity;
import org.bramerel.card_maker.main.MainCanvasActivity;
import org.bramerel.card_maker.saveShare.ByteData;
import org.bramerel.card_maker.saveShare.CardDatabase;
import org.bramerel.card_maker.saveShare.SavedCard;
import org.bramerel.card_maker.utils.BitmapUtils;
import org.bramerel.frames.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33-J38: the My Creations screen (both tabs), the image viewer and the My Designs screen. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * DCIM/FramesMaker, set in setUp. image() writes every test file under it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The FileProvider's external-path is the storage root; here it must hold the public DCIM.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // The folder is only named here; image() creates it on first write.
        dir = new File(dcim, "FramesMaker");
        // The database helper is a static singleton; each test starts on its own application.
        Field instance = CardDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void creationsTabListsTheImagesNewestFirstOrItsMessage() throws Exception {
        TextView help = open().findViewById(R.id.help_message);
        assertTrue(help.isShown());
        // With no files yet, the help text shows the no_creations string.
        assertEquals(app.getString(R.string.no_creations), help.getText().toString());

        File older = image("pic_1000000.png", 1000000L);
        File newer = image("pic_2000000.png", 2000000L);
        MyCreationsActivity activity = open();
        // The image with the later modification time comes first.
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), shown(list(activity, 0)));
        assertFalse(activity.findViewById(R.id.help_message).isShown());
    }

    @Test
    public void onlyFilesNamedAsCreationsAreListed() throws Exception {
        // Only this file counts: card.png and the file in the thumbs subfolder are both left out,
        // even though they are newer.
        File pic = image("pic_1000000.png", 1000000L);
        image("card.png", 2000000L);
        image("thumbs/raw_3000000.png", 3000000L);
        assertEquals(Arrays.asList(pic.getPath()), shown(list(open(), 0)));
    }

    @Test
    public void anImageIsSharedAndDeletedFromItsViewer() throws Exception {
        File older = image("pic_1000000.png", 1000000L);
        File newer = image("pic_2000000.png", 2000000L);
        // The editor's sticker folder in DCIM/FramesMaker, newer than both images.
        image("stickers/s.png", 3000000L);
        // Cell 0 must be the newer image, which the delete below confirms; the stickers folder is
        // not listed.
        ShareDeleteImageActivity viewer = openImage(open(), 0);

        viewer.findViewById(R.id.share_button).performClick();
        // The started Intent is a chooser, so the ACTION_SEND is read from its EXTRA_INTENT.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);

        // The delete menu item asks first, and the dialog's positive button confirms.
        shadowOf(viewer).clickMenuItem(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(newer.exists());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent carries the deleted file's Uri.
        assertEquals(Uri.fromFile(newer), broadcasts.get(broadcasts.size() - 1).getData());
        Intent reopened = shadowOf(viewer).getNextStartedActivity();
        // The old list, with the deleted image, is cleared.
        assertTrue((reopened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Building an activity from the reopened Intent lists the folder again, without the
        // deleted file.
        MyCreationsActivity activity = Robolectric.buildActivity(MyCreationsActivity.class, reopened).setup().get();
        assertEquals(Arrays.asList(older.getPath()), shown(list(activity, 0)));
    }

    @Test
    public void anImageGoneFromItsFileIsNotSharedButTold() throws Exception {
        File pic = image("pic_1000000.png", 1000000L);
        MyCreationsActivity activity = open();
        // The file is removed after the list was built, so the grid still shows it.
        assertTrue(pic.delete());
        ShareDeleteImageActivity viewer = openImage(activity, 0);
        viewer.findViewById(R.id.share_button).performClick();
        // Sharing a missing file shows the error string and starts nothing.
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void selectedImagesAreSharedThroughTheFileProviderAndDeleted() throws Exception {
        File one = image("pic_1000000.png", 1000000L);
        File two = image("pic_2000000.png", 2000000L);
        File three = image("pic_3000000.png", 3000000L);
        MyCreationsActivity activity = open();
        RecyclerView list = list(activity, 0);

        // The long click starts selection mode on cell 0, and the contextual bar replaces the
        // action bar.
        list.getChildAt(0).performLongClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        // Clicks toggle selection. Cell 0, selected by the long click, is cleared again, leaving
        // cells 1 and 2, which makes 2 items.
        list.getChildAt(0).performClick();
        assertEquals("2 items selected", selectionBar(activity).getSubtitle().toString());
        clickAction(activity, R.id.share_pic_rl);
        // The chooser again wraps the real send Intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The Uris come from the FileProvider's authority, not as file: Uris.
        assertEquals("org.bramerel.frames.fileprovider", uris.get(0).getAuthority());
        // Sharing ends selection mode, so the normal action bar is back.
        assertTrue(activity.getSupportActionBar().isShowing());

        // The second selection is cells 0 and 2, the newest and the oldest image.
        list.getChildAt(0).performLongClick();
        list.getChildAt(2).performClick();
        clickAction(activity, R.id.delete_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertFalse(three.exists() || one.exists());
        assertTrue(two.exists());
        // After the delete, the activity finishes and starts itself again, and the new instance
        // lists only the image that is left.
        assertTrue(activity.isFinishing());
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(MyCreationsActivity.class, reopened).setup().get();
        assertEquals(Arrays.asList(two.getPath()), shown(list(activity, 0)));
    }

    @Test
    public void designsTabShowsThumbnailsAndATapReopensADesign() throws Exception {
        design(1000L);
        long last = design(2000L);
        MyCreationsActivity activity = open();
        RecyclerView list = designs(activity, 2);
        // Thumbnails decode in the background. The wait ends once cell 1 shows the red bitmap
        // saved by design(), sampled at pixel (2, 2).
        Backend.waitFor(() -> {
            ImageView thumb = list.getChildAt(1).findViewById(R.id.image);
            return thumb.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(2, 2) == Color.RED;
        });

        // Cell 1 holds the design whose id was returned into last.
        list.getChildAt(1).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainCanvasActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(last, editor.intent.getLongExtra("DESIGN_ID_KEY", 0));
        assertTrue(editor.intent.getBooleanExtra("LOAD_USER_DESIGN_KEY", false));
        // The editor accepts these extras: creating it with the Intent does not finish it at once.
        assertFalse(Robolectric.buildActivity(MainCanvasActivity.class, editor.intent).create().get().isFinishing());
    }

    @Test
    public void selectedDesignsAreDeletedTheLastOnesIncluded() throws Exception {
        design(1000L);
        design(2000L);
        design(3000L);
        MyCreationsActivity activity = open();
        RecyclerView list = designs(activity, 3);

        // The long click selects cell 0 and the click adds cell 2, so two of the three designs are
        // selected.
        list.getChildAt(0).performLongClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        list.getChildAt(2).performClick();
        assertEquals("2 items selected", selectionBar(activity).getSubtitle().toString());
        clickAction(activity, R.id.delete_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // The delete runs in the background, and the grid drops to one cell when it is done.
        Backend.waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, CardDatabase.getInstance(app).loadAllDesigns("USER").size());
        assertTrue(activity.getSupportActionBar().isShowing());

        // Deleting the last design empties the grid and shows message_rl.
        list.getChildAt(0).performLongClick();
        clickAction(activity, R.id.delete_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Backend.waitFor(() -> list.getChildCount() == 0);
        assertEquals(0, CardDatabase.getInstance(app).loadAllDesigns("USER").size());
        assertTrue(activity.findViewById(R.id.message_rl).isShown());
    }

    @Test
    public void theReloadAfterADeleteKeepsTheGridsDesignsAndEndsWithTheScreen() throws Exception {
        design(1000L);
        design(2000L);
        design(3000L);
        ActivityController<MyCreationsActivity> controller = opened();
        MyCreationsActivity activity = controller.get();
        RecyclerView list = designs(activity, 3);
        list.getChildAt(0).performLongClick();
        clickAction(activity, R.id.delete_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Waits only for the delete's background work. The main looper is not idled, so results
        // posted to it have not run yet.
        awaitTasks();
        // Until the grid is rebuilt, a tap opens the design its cell shows.
        list.getChildAt(2).performClick();
        assertEquals(3000L, shadowOf(activity).getNextStartedActivityForResult().intent.getLongExtra("DESIGN_ID_KEY", 0));
        // Leaving before the reload is shown ends it.
        controller.pause().stop().destroy();
        // Idling after destroy runs what was queued for the finished activity, and the test passes
        // as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindingTheCellsLeavesNoFileOpen() throws Exception {
        image("pic_1000000.png", 1000000L);
        ByteData data = new ByteData();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
        // PNG bytes in a serialized ByteData, written to a file whose path becomes the design's
        // thumbnail.
        data.data = png.toByteArray();
        File file = new File(app.getFilesDir(), "raw_1.ser");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
        }
        design(1000L, file.getPath());
        MyCreationsActivity activity = open();
        RecyclerView images = list(activity, 0);
        RecyclerView designs = designs(activity, 1);
        // Counts this process's open file descriptors through /proc/self/fd, so this test depends
        // on a Linux-style /proc.
        int before = new File("/proc/self/fd").list().length;
        // 100 rebinds of one image cell and one design cell. Leaking one descriptor per bind would
        // add at least 100, well over the 50 allowed.
        for (int i = 0; i < 100; i++) {
            images.getAdapter().onBindViewHolder(images.getChildViewHolder(images.getChildAt(0)), 0);
            designs.getAdapter().onBindViewHolder(designs.getChildViewHolder(designs.getChildAt(0)), 0);
        }
        assertTrue(new File("/proc/self/fd").list().length - before < 50);
    }

    @Test
    public void myDesignsScreenListsTheDesigns() throws Exception {
        design(1000L);
        design(2000L);
        MyDesignsActivity activity = Robolectric.buildActivity(MyDesignsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Both designs appear once the background load ends.
        Backend.waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void cancellingADeleteKeepsEverything() throws Exception {
        File pic = image("pic_1000000.png", 1000000L);
        design(1000L);
        MyCreationsActivity activity = open();
        ShareDeleteImageActivity viewer = openImage(activity, 0);
        shadowOf(viewer).clickMenuItem(R.id.delete);
        // The negative button cancels, so the file stays and nothing is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertTrue(pic.exists());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        designs(activity, 1).getChildAt(0).performLongClick();
        clickAction(activity, R.id.delete_pic);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negative_button).performClick();
        // Cancelling the design delete closes the dialog and leaves the stored design in place.
        assertFalse(dialog.isShowing());
        assertEquals(1, CardDatabase.getInstance(app).loadAllDesigns("USER").size());
    }

    /** Opens My Creations from the launch screen's tile, storage permission granted. */
    private MyCreationsActivity open() {
        return opened().get();
    }

    private ActivityController<MyCreationsActivity> opened() {
        // Storage permissions are granted before the tile is clicked, so the screen can read the
        // folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.my_creations).performClick();
        // setup() takes the activity to resumed. The controller is returned so a test can drive
        // pause, stop and destroy itself.
        return Robolectric.buildActivity(MyCreationsActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
    }

    /** Waits for the background work of the AsyncTasks started so far. */
    private static void awaitTasks() throws Exception {
        // A no-op task queued behind all earlier tasks. SERIAL_EXECUTOR runs tasks one at a time
        // in order, so get() returns once they have all run.
        FutureTask<Void> barrier = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(barrier);
        barrier.get();
    }

    private ShareDeleteImageActivity openImage(MyCreationsActivity activity, int cell) {
        list(activity, 0).getChildAt(cell).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ShareDeleteImageActivity.class, open).setup().get();
    }

    private static RecyclerView list(MyCreationsActivity activity, int tab) {
        // Fragment 0 is the Creations tab and fragment 1 the Designs tab, in the order the
        // fragment manager lists them.
        return activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.recyclerView);
    }

    /** The Designs tab's grid, once it shows the given number of designs. */
    private static RecyclerView designs(MyCreationsActivity activity, int count) throws Exception {
        RecyclerView list = list(activity, 1);
        Backend.waitFor(() -> list.getChildCount() == count);
        return list;
    }

    /** The paths of the images the grid shows, top to bottom. */
    private static List<String> shown(RecyclerView list) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each visible child's adapter position gives back its item, the image path.
            paths.add((String) ((CreationsAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(list.getChildAt(i))));
        }
        return paths;
    }

    private static ActionBarContextView selectionBar(Activity activity) {
        return activity.findViewById(R.id.action_mode_bar);
    }

    private static void clickAction(Activity activity, int itemId) {
        // The action menu is the selection bar's last child. Each action in it is matched by its
        // item's id.
        ViewGroup menu = (ViewGroup) selectionBar(activity).getChildAt(selectionBar(activity).getChildCount() - 1);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (item instanceof ActionMenuItemView && ((ActionMenuItemView) item).getItemData().getItemId() == itemId) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no action " + itemId);
    }

    /** An image file in DCIM/FramesMaker, written as the editor writes its pictures. */
    private File image(String name, long modified) throws Exception {
        File file = new File(dir, name);
        // mkdirs creates DCIM/FramesMaker and any subfolder given in name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The time is set after the write, because writing would overwrite it.
        file.setLastModified(modified);
        return file;
    }

    private static Bitmap bitmap(int color) {
        // A 40x30 bitmap in a single color. The Designs test looks for the red one.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A design saved the way the editor saves one: thumbnail file, then the card's rows. */
    private long design(long id) {
        // saveThumbnail writes the bitmap and returns its path, which becomes the design's text.
        return design(id, BitmapUtils.saveThumbnail(app, bitmap(Color.RED)));
    }

    private long design(long id, String path) {
        SavedCard card = new SavedCard();
        // The card id and the design's card id get the same value, which is also returned.
        card.setId(id);
        card.design.setCardId(id);
        card.design.setText(path);
        // Layout USER is the value the tests' loadAllDesigns("USER") calls count.
        card.design.setLayout("USER");
        card.design.setOrientation("Portrait");
        CardDatabase.getInstance(app).saveCard(card);
        return id;
    }
}
