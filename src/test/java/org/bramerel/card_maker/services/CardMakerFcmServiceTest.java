/*
 * Robolectric tests that feed CardMakerFcmService data-only RemoteMessages and read back the
 * notification it posts, using the NotificationManager shadow. They check the title, text, big
 * picture, large icon and the intent behind a tap. Each test creates the service first. The helper
 * posted fails unless exactly one notification is present, so the second message in the first test
 * must replace the first notification rather than add another.
 */
package org.bramerel.card_maker.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.bramerel.card_maker.Backend;
import org.bramerel.card_maker.launchScreen.LaunchScreenActivity;
import org.bramerel.frames.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardMakerFcmServiceTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void aMessageWithAnImagePostsABigPictureNotificationThatOpensTheLaunchScreen() {
        CardMakerFcmService service = Robolectric.buildService(CardMakerFcmService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("title", "New frames");
        data.put("message", "Birthday frames are here");
        // The image URL joins the app's backend_base_url string resource with a path under
        // images/, so the picture behind EXTRA_PICTURE is fetched from whatever server that
        // resource names.
        data.put("image", service.getString(R.string.backend_base_url) + "images/frame_1_full.png");

        service.onMessageReceived(new RemoteMessage(data));

        Notification notification = posted(service);
        assertEquals("New frames", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Birthday frames are here", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A non-null EXTRA_PICTURE shows the big-picture style was used; the second test expects
        // null here for a message without an image.
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        // getSavedIntent recovers the Intent wrapped in the PendingIntent, so the tap target can
        // be compared by component class name.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchScreenActivity.class.getName(), tap.getComponent().getClassName());

        // A second message before the first is tapped: the tap carries the second one's data
        data.put("title", "More frames");
        // The same map is reused with only the title changed, so the message and the image stay as
        // before.
        service.onMessageReceived(new RemoteMessage(data));
        // The title travels in the extra named category_Name, and posted still finds one
        // notification, so the second notification took the place of the first.
        assertEquals("More frames", shadowOf(posted(service).contentIntent).getSavedIntent().getStringExtra("category_Name"));
    }

    @Test
    public void aMessageWithoutImageOrTextPostsTheDefaultTextNotification() {
        CardMakerFcmService service = Robolectric.buildService(CardMakerFcmService.class).create().get();

        // An empty data map: no title, message or image keys at all.
        service.onMessageReceived(new RemoteMessage(new HashMap<String, String>()));

        Notification notification = posted(service);
        assertEquals("Have Fun!!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Have a great day ahead...", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        // Without an image the notification still carries a large icon; in the image case only the
        // picture is checked.
        assertNotNull(notification.getLargeIcon());
    }

    /**
     * Returns the only posted notification; the size check fails the test when none or several
     * were posted.
     */
    private static Notification posted(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(0);
    }
}
