/*
 * Stand-in for the MoPub ads SDK (com.mopub.common.MoPub), which no package registry serves.
 * It is not the SDK rebuilt: it holds only the members the app calls, and no ad is ever loaded
 * or shown.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;

public class MoPub {

    /**
     * There is no ad network to reach, so the listener hears at once that initialization finished.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        // Context and configuration go unused and the callback runs inside this call; the SDK uses
        // both and calls back later.
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }

    // The activity lifecycle calls have no ad to pause or resume.

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
