/*
 * Entry point that runs the single openTheLaunchScreen test through JUnitCore, with the Backend
 * rule keeping the server up for the test. The test builds LaunchScreenActivity under Robolectric
 * and walks the decor view to print every visible, non-empty text. It then lists the titles of the
 * navigation drawer's items and renders the decor view into a PNG file.
 */
package org.bramerel.card_maker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.bramerel.card_maker.launchScreen.LaunchScreenActivity;
import org.bramerel.frames.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start: plays the Android host. It runs the backend stand-in, opens LaunchScreenActivity under
 * Robolectric, prints what the screen shows and writes a screenshot to target/launch-screen.png.
 * Run it with `mvn -q test-compile exec:exec` (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule
    public Backend backend = new Backend();

    public static void main(String[] args) {
        // runClasses runs the rule and the test in this process and collects failures instead of
        // throwing them.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, so a calling script can tell success
        // from failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void openTheLaunchScreen() throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // view tree is attached and laid out before it is read.
        LaunchScreenActivity activity = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Launch screen shows:");
        printTexts(root);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        System.out.print("Drawer:");
        for (int i = 0; i < drawer.size(); i++) {
            System.out.print(" [" + drawer.getItem(i).getTitle() + "]");
        }
        System.out.println();

        // The bitmap takes the size of the laid-out decor view, so drawing into it captures the
        // whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the JVM's working directory. Try-with-resources closes the
        // stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/launch-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch-screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE skips its whole subtree, so text inside a hidden container is
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
