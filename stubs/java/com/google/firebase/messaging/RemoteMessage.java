/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, which no package registry serves at a
 * version with the classes the app uses. Not the library rebuilt: a message is its data map,
 * handed in by the host (a test).
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
