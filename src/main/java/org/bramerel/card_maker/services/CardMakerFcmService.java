/*
 * Turns each incoming Firebase data message into one system notification. onMessageReceived reads
 * the type, title, message and image keys from the data map and fills in default texts. When an
 * image URL is present it downloads the image, then hands everything to showNotification.
 * showNotification builds either a big-picture or a plain text notification that opens
 * LaunchScreenActivity. The message fields are instance state shared by both methods:
 * showNotification reads appContext, titleText, messageBody and promotionData as the latest
 * onMessageReceived left them, so it must run after those assignments.
 */
package org.bramerel.card_maker.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.bramerel.card_maker.launchScreen.LaunchScreenActivity;
import org.bramerel.card_maker.utils.FileUtils;
import org.bramerel.frames.R;

public class CardMakerFcmService extends FirebaseMessagingService {

    /**
     * Assigned at the start of each onMessageReceived; showNotification builds its notification
     * with it, so it must be set before that call.
     */
    private Context appContext = null;
    String messageType = "chat";
    String messageTitle = null;
    String messageKey = "message";
    String messageBody = null, promotionData = null;
    String titleText = "Have Fun!!";
    String imageUrl = null;
    Bitmap notificationImage;
    NotificationCompat.Builder notificationBuilder;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Bundle extras = new Bundle();

        appContext = getApplicationContext();

        messageType = remoteMessage.getData().get("type");

        titleText = remoteMessage.getData().get("title");
        // messageTitle keeps the raw value, possibly null, taken before the default below replaces
        // an empty titleText.
        messageTitle = titleText;

        messageBody = remoteMessage.getData().get("message");

        String imageUri = remoteMessage.getData().get("image");
        // There are two copies of the body. messageBody feeds the MessageData intent extra and
        // becomes empty when missing, while bodyText is the shown text and falls back to a
        // greeting. A message with no body therefore shows the greeting but passes an empty
        // string.
        String bodyText = messageBody;


        if (titleText == null || titleText.length() <= 0) {
            titleText = "Have Fun!!";
        }

        if (messageBody == null || messageBody.length() <= 0) {
            messageBody = "";
        }

        if (bodyText == null || bodyText.length() <= 0) {
            bodyText = "Have a great day ahead...";
        }
        if (imageUri != null && imageUri.length() > 0) { // Send Image in notification...

            // If the download yields null, showNotification sees a null picture and uses the plain
            // text layout instead.
            notificationImage = FileUtils.downloadBitmap(imageUri);

            showNotification("image", bodyText, notificationImage, titleText);

            Log.d("FCM", "Send Img Notification...");
        } else { // Send only system tray notification...
            showNotification("", bodyText, null, titleText);

            Log.d("FCM", "Send Only text notification...");
        }

        if (remoteMessage.getData() != null && appContext != null) {
            remoteMessage.getData();
            JSONObject json = null;
            try {
                json = new JSONObject(remoteMessage.getData());
            } catch (Exception e) {
                e.printStackTrace();
                json = new JSONObject();
            }

        }
    }


    /**
     * Returns the small icon, and on Lollipop (API 21) and later also sets the accent color on the
     * given builder, so it must be passed the builder being configured.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if (useWhiteIcon) {
            notificationBuilder.setColor(0xFFC3423F);
            return R.drawable.ic_icon_notification;
        }
        return R.mipmap.ic_launcher;
    }


    /**
     * categoryName receives the title from onMessageReceived and goes only into the category_Name
     * extra; the visible title comes from the titleText field.
     */
    private void showNotification(String messageImage, String messageText, Bitmap picture,
                                  String categoryName) {

        // CLEAR_TOP reuses a LaunchScreenActivity already running in the task and closes the
        // activities above it.
        Intent intent = new Intent(this, LaunchScreenActivity.class);
        intent.putExtra("PromotionData", promotionData);
        intent.putExtra("MessageData", messageBody);
        intent.putExtra("category_Name", categoryName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once;
        // FLAG_UPDATE_CURRENT gives a pending one still unsent this message's extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Both conditions are needed: a message whose image download failed arrives here as
        // "image" with a null picture and gets the text layout.
        if (messageImage.equalsIgnoreCase("image") && picture != null) {

            NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
            bigPicStyle.setSummaryText(messageText);
            bigPicStyle.bigPicture(picture);

            notificationBuilder = new NotificationCompat.Builder(appContext);
            notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder));
            notificationBuilder.setContentTitle(titleText);
            notificationBuilder.setContentText(messageText);
            notificationBuilder.setStyle(bigPicStyle);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pIntent);

        } else {

            notificationBuilder = new NotificationCompat.Builder(appContext);
            notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder));
            // The launcher icon is the large icon only in the text layout; the big-picture layout
            // shows the downloaded image instead.
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                    R.mipmap.ic_launcher));
            notificationBuilder.setContentTitle(titleText);
            notificationBuilder.setContentText(messageText);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so posting again replaces any notification from this service that is still
        // shown.
        notificationManager.notify(0, notificationBuilder.build());

    }

}
