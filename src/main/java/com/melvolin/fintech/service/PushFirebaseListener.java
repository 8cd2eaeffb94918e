/*
 * Receives Firebase Cloud Messaging events. It saves each refreshed token in PropertyTable and
 * turns each incoming message into an InboxObj before showing it as a system notification.
 * onMessageReceived takes the title and body from the notification payload or the data keys, maps
 * push_content to an inbox type and adds the fields that type needs. It writes the object to
 * InboxManager when asked to, then hands it to action(). action() takes a fresh notification ID
 * and builds the Intent to open on tap. For image types it first downloads the image on a
 * background thread and then returns to the UI thread. notification() builds and posts the Android
 * notification.
 */
package com.melvolin.fintech.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.data.PropertyTable;
import com.melvolin.fintech.manager.InboxManager;
import com.melvolin.fintech.manager.PushNotificationManager;
import com.melvolin.fintech.model.InboxObj;
import com.melvolin.fintech.ui.activity.InboxDetailsActivity;
import com.melvolin.fintech.ui.activity.WebviewActivity;
import com.melvolin.fintech.util.Log;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public class PushFirebaseListener extends FirebaseMessagingService {
    private static final String TAG = PushFirebaseListener.class.getSimpleName();

    @Override
    public void onNewToken(String fcmToken) {
        Log.d(TAG, "Refreshed FCM token");
        // Stores the new token under the "prop_fcm_token" key of the global property set.
        PropertyTable.getInstance().set(PropertyTable.GLOBAL_PROPERTY, "prop_fcm_token", fcmToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String,String> data = remoteMessage.getData();
        Log.d(TAG, "[PUSH] Data: " + data.toString());

        try {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // If push_content is absent this is null, so the first equalsIgnoreCase below throws,
            // and the outer catch drops the whole message after printing the stack trace.
            String push_content = data.get("push_content");
            // Boolean.parseBoolean is true only for "true" in any letter case; a missing or other
            // value gives false, so the message is not stored.
            boolean save_to_inbox = Boolean.parseBoolean(data.get("save_to_inbox"));

            String message;
            String title;

            // A notification payload wins over the data keys "title" and "body"; the data keys are
            // read only when no notification payload arrived.
            if(notification != null) {
                Log.d(TAG, "[PUSH] Notification: " + notification.getTitle() + " : " + notification.getBody());
                title   = notification.getTitle();
                message = notification.getBody();
            } else {
                title   = data.get("title");
                message = data.get("body");
            }

            // push types: 1 text, 2 url, 4 image, 5 clickable image
            int push_type = InboxManager.TEXT;
            // Any push_content value other than the four listed keeps the TEXT default.
            if(push_content.equalsIgnoreCase("TEXT")) {
                push_type = InboxManager.TEXT;
            } else if(push_content.equalsIgnoreCase("URL")) {
                push_type = InboxManager.TEXT_LINK;
            } else if(push_content.equalsIgnoreCase("IMAGE")) {
                push_type = InboxManager.TEXT_PICTURE;
            } else if(push_content.equalsIgnoreCase("CLICKABLE_IMAGE")) {
                push_type = InboxManager.TEXT_CLICKABLE_PICTURE;
            }

            InboxObj inboxObj = new InboxObj();
            inboxObj.setPushType(push_type);
            inboxObj.setBadge("0");
            inboxObj.setTitle(title);
            inboxObj.setMessage(message);
            inboxObj.setSound(true);
            inboxObj.setStored(save_to_inbox);
            // Zero stands in for now; action() replaces it with a real ID, but the inbox write
            // below runs before action(), so it sees zero.
            inboxObj.setNotifId(0);
            inboxObj.setTimestamp(new Date());

            if(push_type == InboxManager.TEXT) {
                // For TEXT, the stored message becomes the data key "text", while the title/body
                // text is kept as the notification message that action() shows in the
                // notification.
                inboxObj.setMessage(data.get("text"));
                inboxObj.setNotificationMessage(message);
            } else if(push_type == InboxManager.TEXT_LINK) {
                String url     = data.get("url");
                boolean openBrowser = false; String badge = "0";
                // A missing or non-"true" open_browser leaves openBrowser false and badge "0".
                if(data.containsKey("open_browser")) {
                    openBrowser = Boolean.parseBoolean(data.get("open_browser"));
                    // Only an explicit true open_browser raises the badge to "1".
                    if(openBrowser) badge = "1";
                }

                inboxObj.setLink(url);
                inboxObj.setBadge(badge);
                inboxObj.setOpenBrowser(openBrowser);
            } else if(push_type == InboxManager.TEXT_PICTURE) {
                String image_url = data.get("image_url");
                // For IMAGE, the link field holds the image URL that action() downloads.
                inboxObj.setLink(image_url);
            } else if(push_type == InboxManager.TEXT_CLICKABLE_PICTURE) {
                String image_url = data.get("image_url");
                String url       = data.get("url");
                boolean openBrowser = false; String badge = "0";
                if(data.containsKey("open_browser")) {
                    openBrowser = Boolean.parseBoolean(data.get("open_browser"));
                    if(openBrowser) badge = "1";
                }

                // For CLICKABLE_IMAGE, link holds the image to download and click holds the page
                // the tap should open.
                inboxObj.setLink(image_url);
                inboxObj.setClick(url);
                inboxObj.setBadge(badge);
                inboxObj.setOpenBrowser(openBrowser);
            }

            if(inboxObj.isStored()) {
                InboxManager.getInstance().write(inboxObj);
            }

            // The notification is shown whether or not the object was stored.
            action(inboxObj);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void action(final InboxObj inboxObj) {
        int push_type = inboxObj.getPushType();
        // The ID is put on inboxObj before any Intent is built from it, and the same ID is passed
        // to notify().
        final int notification_id = PushNotificationManager.getInstance().getNotificationID();
        inboxObj.setNotifId(notification_id);

        if(push_type == InboxManager.TEXT) {
            Intent intent = InboxDetailsActivity.createIntent(this, inboxObj);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // TEXT shows the notification message when one was set and otherwise falls back to the
            // inbox message.
            notification(notification_id, inboxObj.getTitle(),
                    inboxObj.getNotificationMessage()!=null?inboxObj.getNotificationMessage():inboxObj.getMessage(),
                    null, intent, inboxObj.isSound());
        } else if(push_type == InboxManager.TEXT_LINK) {
            final String url = inboxObj.getLink();
            Intent intent;
            // With openBrowser true the tap opens InboxDetailsActivity; with false it opens the
            // link inside WebviewActivity.
            if(inboxObj.isOpenBrowser()) {
                intent = InboxDetailsActivity.createIntent(this, inboxObj);
            } else {
                intent = WebviewActivity.createIntent(this, inboxObj.getTitle(), url);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notification(notification_id, inboxObj.getTitle(), inboxObj.getMessage(), null, intent, inboxObj.isSound());
        }  else if(push_type == InboxManager.TEXT_PICTURE) {
            final String link = inboxObj.getLink();
            // The download runs off the main thread. Any failure, such as a bad URL or a network
            // error, is caught and no notification is shown at all. If the bytes are not an image,
            // decodeStream returns null, so a notification is still posted, just without a
            // picture.
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    try {
                        URL url = new URL(link);
                        InputStream in = url.openConnection().getInputStream();
                        bitmap =  BitmapFactory.decodeStream(in);
                        in.close();
                        // Back on the UI thread, the Intent is built and the notification posted
                        // once the bitmap is ready.
                        Application.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // PushFirebaseListener.this is needed because a bare this inside
                                // the anonymous Runnable would be the Runnable, not a Context.
                                Intent intent = InboxDetailsActivity.createIntent(PushFirebaseListener.this, inboxObj);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notification(notification_id, inboxObj.getTitle(), inboxObj.getMessage(), bitmap, intent, inboxObj.isSound());
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } else if(push_type == InboxManager.TEXT_CLICKABLE_PICTURE) {
            final String link = inboxObj.getLink();
            final String click = inboxObj.getClick();
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    try {
                        URL url = new URL(link);
                        InputStream in = url.openConnection().getInputStream();
                        bitmap =  BitmapFactory.decodeStream(in);
                        in.close();
                        Application.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent;
                                // Same routing as TEXT_LINK, except the in-app web view opens the
                                // click URL rather than the image link.
                                if(inboxObj.isOpenBrowser()){
                                    intent = InboxDetailsActivity.createIntent(PushFirebaseListener.this, inboxObj);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }else{
                                    intent = WebviewActivity.createIntent(PushFirebaseListener.this, inboxObj.getTitle(), click);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                notification(notification_id, inboxObj.getTitle(), inboxObj.getMessage(), bitmap, intent, inboxObj.isSound());
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @SuppressWarnings("deprecation" )
    private void notification(int notifyId, String title, String message, Bitmap largeIcon, Intent intent, boolean use_sound ) {
        try {
            // unique action keeps each PendingIntent distinct
            intent.setAction( Long.toString( System.currentTimeMillis() ) );
            // The request code is always 0, so with FLAG_UPDATE_CURRENT two equal intents would
            // share one PendingIntent, and the newer extras would overwrite the older one's.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The ID is the app name plus "_02", and it must match the channel created below on
            // Android O and later, or the notification has no channel to post to.
            String channelId = Application.getInstance().getString(R.string.app_name) + "_02";

            // The Context-only Builder constructor is deprecated, hence the deprecation
            // suppression on the method.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(getNotificationIcon())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setChannelId(channelId)
                    .setContentIntent(contentIntent);

            if(title != null)
                builder.setContentTitle(title);

            if(message != null)
                builder.setContentText(message);

            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

            if(message != null)
                bigStyle.bigText(message);
            if(title != null)
                bigStyle.setBigContentTitle(title);

            builder.setStyle(bigStyle);

            // Priority governs how the notification shows before Android O; from O on, the
            // channel's IMPORTANCE_HIGH takes that role.
            builder.setPriority(Notification.PRIORITY_MAX);

            // When a bitmap is present, the big-picture style replaces the big-text style set
            // above, and the message becomes its summary line.
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
                NotificationCompat.BigPictureStyle bps = (new NotificationCompat.BigPictureStyle()).bigPicture(largeIcon);
                bps.setSummaryText(message);
                builder.setStyle(bps);
            }
            if (use_sound) {
                builder.setSound(defaultSound);
            }

            // Issue the notification
            Log.d(TAG, "Display notification " + notifyId + " -- title: " + title + " message: " + message);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Creating a channel whose ID already exists leaves that channel in place, so running
            // this on every notification is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = Application.getInstance().getString(R.string.app_name) + " Notification";
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Reusing an ID would replace the earlier notification, so each call to action() takes
            // a new ID from PushNotificationManager.
            notificationManager.notify( notifyId, builder.build() );
        } catch( Exception e ) {
            // Any failure while building or posting is only printed, so the user sees no
            // notification.
            e.printStackTrace();
        }
    }

    /**
     * Both branches return the launcher icon, so every SDK level gets the same small icon.
     */
    private int getNotificationIcon() {
        if(android.os.Build.VERSION.SDK_INT < 20)
            return R.mipmap.ic_launcher;
        else
            return R.mipmap.ic_launcher;
    }
}
