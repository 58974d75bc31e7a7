/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), whose getToken() is gone
 * from every served version. Not the library rebuilt: there is no push server to issue a token,
 * so getToken() answers null, as the library does while no token has been issued yet.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Always null, and no token fetch is started, whereas Firebase begins fetching one when
        // none exists yet.
        return null;
    }
}
