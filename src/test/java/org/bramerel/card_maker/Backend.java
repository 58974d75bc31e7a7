/*
 * JUnit rule that starts BackendServer before each test, on the port of the app's backend_base_url
 * string, and stops it afterwards. Tests wait for asynchronous results through waitFor, which
 * idles Robolectric's main looper so that callbacks posted there run before each check of the
 * condition.
 */
package org.bramerel.card_maker;

import android.net.Uri;
import android.os.Looper;

import org.bramerel.backend.BackendServer;
import org.bramerel.frames.R;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: runs the backend stand-in on the port of the app's backend_base_url setting for the
 * length of a test, and waits for the app's network answers, which arrive on the main looper.
 */
public class Backend extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        // getPort gives -1 when the URL has no explicit port.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.backend_base_url)).getPort();
        // The port may still be held by a run that is ending; wait for it.
        for (int attempt = 0; ; attempt++) {
            try {
                BackendServer.start(port);
                return;
            } catch (BindException e) {
                // Gives up on the 121st failed bind, after about 120 one-second waits, and
                // rethrows that BindException.
                if (attempt == 120) throw e;
                Thread.sleep(1000);
            }
        }
    }

    @Override
    protected void after() {
        BackendServer.stop();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks queued on the main looper, so network callbacks take effect before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // The deadline is checked only after a failed check, so a condition that becomes true
            // during the last idle still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
