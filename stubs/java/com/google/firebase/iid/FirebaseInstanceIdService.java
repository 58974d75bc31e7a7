/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid), gone from every
 * served version. Not the library rebuilt: a plain Service that lets the app's token service run;
 * the host (a test) calls onTokenRefresh when the token is to be refreshed.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when the instance id token changes; the app's service overrides it.
     */
    public void onTokenRefresh() {
    }
}
