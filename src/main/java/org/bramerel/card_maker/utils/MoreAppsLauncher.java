/*
 * Opens an external page, whose address is a string resource, in whatever app handles the link.
 */
package org.bramerel.card_maker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.bramerel.frames.R;

public class MoreAppsLauncher {

    /**
     * Opens the publisher's page of other apps (the more_apps_url setting) with the given intent
     * flags; 0 adds none.
     */
    public static void openMoreApps(Context context, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.more_apps_url)));
        // Callers outside an activity must pass FLAG_ACTIVITY_NEW_TASK, which Android requires to
        // start an activity from such a context.
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
