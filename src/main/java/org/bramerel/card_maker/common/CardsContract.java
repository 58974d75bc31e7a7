/*
 * Defines the provider's base content URI and derives user URIs from it. CardsContentProvider
 * takes its matcher authority from contentUri, and its insert builds returned URIs with
 * buildItemUri, which appends the id as a further path segment.
 */
package org.bramerel.card_maker.common;

import android.net.Uri;
import android.provider.BaseColumns;

public class CardsContract {

    public static final Uri contentUri = Uri.parse("content://org.bramerel.card_maker");


    public static final class UserColumns implements BaseColumns {
        public static final Uri userUri = contentUri.buildUpon().appendPath("user").build();

        public static Uri buildItemUri(String itemId) {
            return userUri.buildUpon().appendPath(itemId).build();
        }

    }

}
