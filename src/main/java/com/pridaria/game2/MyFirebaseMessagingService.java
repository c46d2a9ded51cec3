/*
 * Receives Firebase Cloud Messaging messages, passes each one to the running Game2Activity when
 * there is one, and then posts or cancels a fallback system notification from the message's data
 * map. The data keys "cancel", "title", "body" and "sound" drive sendNotification. The collapse
 * key, when it is numeric, picks the notification ID, so a later message with the same key
 * replaces or cancels an earlier one. Notifications share one high-importance channel, created on
 * first use on Android 8.0 and above, and are not shown while the game reports itself in the
 * foreground. Tapping one opens Game2Activity with the whole data map attached as string extras.
 */
package com.pridaria.game2;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Try to parse notification data and hand it to the running game activity
        if (remoteMessage != null)
        {
            // The activity gets the message before sendNotification runs, and the notification
            // step runs whether or not an instance was found.
            Game2Activity mainActivity = Game2Activity.getInstance();
            if (mainActivity != null) {
                mainActivity.parseNotificationDataFromRemoteMessage(remoteMessage);
            }
            sendNotification(remoteMessage);
        }
    }

    /**
     * Create fallback notification and display it based on the notification commands and data
     * in the given remote message
     */
    private void sendNotification(RemoteMessage remoteMessage)
    {
        // For Android 13 and above, bail if we don't have the post notifications permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The early return also skips cancel requests, so without the permission on API 33 and
            // above a "cancel" message removes nothing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // App doesn't have permission for posting notifications.
                return;
            }
        }

        // The remote message's collapseKey is mapped to our notification ID
        int notificationId = 0;
        // A numeric collapse key such as "7" becomes notification ID 7. A missing key, or a
        // non-numeric one such as "promo", leaves the ID at 0, so all such messages share and
        // overwrite notification 0.
        String collapseKey = remoteMessage.getCollapseKey();
        if (collapseKey != null) {
            try {
                notificationId = Integer.parseInt(collapseKey);
            } catch (NumberFormatException ex) {
                notificationId = 0;
                Log.d("firebase", "Collapse key is not an integer value: " + collapseKey);
            }
        }

        boolean cancel = false;
        {
            String cancelString = remoteMessage.getData().get("cancel");
            if (cancelString != null) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so a missing
                // key, "1" or "yes" all leave cancel false and the message is shown.
                cancel = Boolean.parseBoolean(cancelString);
            }
        }

        // Get a reference to the application's notification manager
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This ID must match the one given to the builder further down, or notifications would
            // be posted to a channel that was never created here.
            String channelId       = "fcm_fallback_notification_channel";
            String channelName     = getString(R.string.default_notification_channel_id);
            // Looking up the channel first means it is created once and reused after that; an
            // existing channel keeps the importance it was created with.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // If the cancel flag was set to true, cancel the notification with the given ID.
        if (cancel) {
            // Cancelling uses the same ID derived from the collapse key. For example, a message
            // with collapse key "7" and cancel "true" removes the notification posted earlier
            // under ID 7.
            notificationManager.cancel(notificationId);
        }
        else
        {
            // Cancel flag was set to false, do not cancel this notification from notification bar. Display it.
            // In case the game was in foreground, don't display this notification.
            if (!Game2Activity.GetIsForeground())
            {
                // Title and body are null when their keys are absent, and are passed to the
                // builder as they are.
                String title = remoteMessage.getData().get("title");

                String body = remoteMessage.getData().get("body");

                boolean playSound = false;
                {
                    String soundString = remoteMessage.getData().get("sound");
                    if (soundString != null) {
                        playSound = Boolean.parseBoolean(soundString);
                    }
                }

                Intent intent = new Intent(this, Game2Activity.class);
                // FLAG_ACTIVITY_SINGLE_TOP lets an instance already at the top of the task receive
                // the intent through onNewIntent instead of a new instance being stacked on it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (remoteMessage != null) {
                    Map<String, String> remoteMessageDataMap = remoteMessage.getData();
                    int dataCount = (remoteMessageDataMap != null) ? remoteMessageDataMap.size() : 0;
                    if (dataCount > 0) {
                        // Every data entry, including the control keys cancel, title, body and
                        // sound, is copied as a string extra so the launched activity can read the
                        // payload.
                        for (Map.Entry<String, String> entry : remoteMessageDataMap.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            intent.putExtra(key, value);
                        }
                    }
                }
                PendingIntent pendingIntent;
                // From Android 12 (API 31) a PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is added only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The notification ID is the request code, so each notification keeps its own
                    // PendingIntent and a tap delivers that message's data; FLAG_UPDATE_CURRENT
                    // refreshes only a notification that is replaced under the same ID.
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                String channelId       = "fcm_fallback_notification_channel";
                // setAutoCancel removes the notification when the user taps it.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true);

                // Sound is set only when "sound" is "true". On Android 8.0 and above the channel's
                // settings decide the sound, not this builder value.
                if (playSound) {
                    Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notificationBuilder.setSound(sound);
                }

                notificationBuilder.setContentIntent(pendingIntent);

                // Posting under an ID that is already shown replaces that notification instead of
                // adding a second one.
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }
    }
}
