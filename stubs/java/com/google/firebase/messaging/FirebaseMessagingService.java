/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging),
 * which no package registry serves at a version with the classes the app uses. Not the library
 * rebuilt: a plain Service that lets the app's push service run. No push server delivers
 * anything; the host (a test) hands a message in by calling onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for each message that arrives; the app's service overrides it.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
