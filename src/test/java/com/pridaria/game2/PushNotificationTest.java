/*
 * Tests the app's Firebase messaging service under Robolectric by calling its callbacks directly.
 * A data message posts a notification, looked up by its collapse key, whose tap opens the game
 * with the data. A running game receives the data and no notification is posted, and without the
 * POST_NOTIFICATIONS permission nothing is posted. A cancel message removes a posted notification,
 * and a new token becomes the push token. The service class is found through the manifest, not
 * named, so the tests follow whichever service the app registers.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Notifications are inspected through the NotificationManager shadow of the test application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Builds a message from alternating key and value arguments, so an odd count throws on the
     * last key. The tests then look notifications up by the collapse key's number.
     */
    private static RemoteMessage message(String collapseKey, String... data) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("game@fcm.googleapis.com").setCollapseKey(collapseKey);
        for (int i = 0; i < data.length; i += 2) {
            builder.addData(data[i], data[i + 1]);
        }
        return builder.build();
    }

    // Firebase hands every event to the one service that MESSAGING_EVENT resolves to in the app's package.
    @SuppressWarnings("unchecked")
    private FirebaseMessagingService messagingService() throws Exception {
        ResolveInfo resolved = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // setupService creates the resolved class and runs its onCreate before the callbacks are
        // called.
        return Robolectric.setupService((Class<FirebaseMessagingService>) Class.forName(resolved.serviceInfo.name));
    }

    private void receive(RemoteMessage message) throws Exception {
        messagingService().onMessageReceived(message);
    }

    private static Intent tap(Notification posted) {
        // The saved intent is the one wrapped by the notification's content PendingIntent, which
        // is what a tap would launch.
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void aMessagePostsANotificationWhoseTapOpensTheGameWithItsData() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        receive(message("7", "title", "Sale", "body", "50% off", "sound", "true"));
        // A second collapse key must give a separate notification, not replace the first.
        receive(message("8", "title", "Quest"));

        Notification posted = notifications.getNotification(7);
        assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50% off", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Game2Activity.class.getName(), tap(posted).getComponent().getClassName());
        // Message data arrives as string extras on the tap intent.
        assertEquals("Quest", tap(notifications.getNotification(8)).getStringExtra("title"));

        // Launching the game with the tap intent turns its extras into launchParams.
        Robolectric.buildActivity(Game2Activity.class, tap(posted)).setup();
        assertEquals("Sale", new JSONObject(Game2Activity.launchParams).getString("title"));

        // cancel=true under the same collapse key removes notification 7 instead of posting
        // another.
        receive(message("7", "cancel", "true"));
        assertNull(notifications.getNotification(7));
    }

    @Test
    public void aRunningGameGetsTheDataAndNoNotificationIsPosted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the game already running, the message is handed to it as launchParams.
        Robolectric.buildActivity(Game2Activity.class).setup();
        receive(message("7", "title", "Quest"));
        assertEquals("Quest", new JSONObject(Game2Activity.launchParams).getString("title"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void withoutThePostPermissionNothingIsPosted() throws Exception {
        // POST_NOTIFICATIONS is not granted in this test, so nothing may be posted.
        receive(message("7", "title", "Sale"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void aNewTokenIsThePushNotificationToken() throws Exception {
        messagingService().onNewToken("token-1");
        assertEquals("token-1", Game2Activity.getPushNotificationToken());
    }
}
