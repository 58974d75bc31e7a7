/*
 * Robolectric tests for two progress widgets inside a blank Activity that is built once per test
 * instance. SpotsDialog is checked for its title text and its five Spot children, before and after
 * the main looper is advanced. ProgressIndicator is constructed with the activity, and its
 * overlay's visibility and the icon's pulse animation are checked across show and hide.
 */
package org.bramerel.card_maker.spotsdialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.bramerel.card_maker.common.ProgressIndicator;
import org.bramerel.frames.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ProgressWidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void spotsDialogShowsItsSpotsAndAnimatesThem() {
        SpotsDialog dialog = new SpotsDialog(activity, R.style.DialogCustom);
        dialog.setMessage("Saving");
        dialog.show();
        TextView title = dialog.findViewById(R.id.spots_title);
        assertEquals("Saving", title.getText().toString());
        // Changing the message after show updates the same TextView that was found above.
        dialog.setMessage("Sharing");
        assertEquals("Sharing", title.getText().toString());
        ProgressLayout progress = dialog.findViewById(R.id.spots_progress);
        assertEquals(5, progress.getChildCount());
        Spot last = (Spot) progress.getChildAt(4);
        // Before any animation frame has run, the last spot sits at factor -1.
        assertEquals(-1f, last.getXFactor(), 0f);

        // Advancing the main looper 700 ms lets the spot animation run; the translation must then
        // equal factor times the progress width, within one pixel.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(last.getXFactor() * progress.getWidth(), last.getTranslationX(), 1f);
        assertEquals(true, last.getXFactor() >= 0f);
        dialog.dismiss();
    }

    @Test
    public void progressIndicatorPulsesWhileShownAndHides() {
        ProgressIndicator indicator = new ProgressIndicator(activity, 0);
        View icon = activity.findViewById(R.id.animated_progress_indicator_icon_breather);
        // The overlay is the icon's parent; show and hide change its visibility, not the icon's.
        View overlay = (View) icon.getParent();
        assertEquals(View.GONE, overlay.getVisibility());

        indicator.show();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertNotNull(icon.getAnimation());

        indicator.hide();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
