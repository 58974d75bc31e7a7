/*
 * A single Application object is stored as instance in onCreate, and getInstance returns it. The
 * static fields are plain process-wide values that the screens read and write directly, with no
 * synchronisation, and they return to their defaults whenever the process starts again.
 * currentUser is loaded from UserSession once at start and afterwards changes only through
 * setCurrentUser.
 */
package org.bramerel.card_maker.main;

import android.app.Application;
import android.graphics.Bitmap;

import org.bramerel.card_maker.models.UserInfo;
import org.bramerel.card_maker.session.UserSession;

/**
 * The application: holds the current user, restored from UserSession at start, and the values
 * the screens hand to each other.
 */
public class AppController extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static AppController instance;

    /**
     * The frame category being worked on; -1 means no category is set yet.
     */
    public static int categoryId = -1;
    public static boolean isSubscribedUser;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The frame picture opened in the editor, with its size.
     */
    public static Bitmap bitmap;
    public static int width;
    public static int height;
    /**
     * The finished card handed from the editor to the share screen.
     */
    public static Bitmap sharedBitmap;

    private UserInfo currentUser;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        currentUser = UserSession.getUserInfo(this);
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(UserInfo currentUser) {
        this.currentUser = currentUser;
    }
}
