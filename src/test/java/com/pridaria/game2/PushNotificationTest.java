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
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private static RemoteMessage message(String... data) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("game@fcm.googleapis.com").setCollapseKey("7");
        for (int i = 0; i < data.length; i += 2) {
            builder.addData(data[i], data[i + 1]);
        }
        return builder.build();
    }

    private static void receive(RemoteMessage message) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
    }

    @Test
    public void aMessagePostsANotificationWhoseTapOpensTheGameWithItsData() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        receive(message("title", "Sale", "body", "50% off", "sound", "true"));

        Notification posted = notifications.getNotification(7);
        assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50% off", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Game2Activity.class.getName(), tap.getComponent().getClassName());

        Robolectric.buildActivity(Game2Activity.class, tap).setup();
        assertEquals("Sale", new JSONObject(Game2Activity.launchParams).getString("title"));

        receive(message("cancel", "true"));
        assertNull(notifications.getNotification(7));
    }

    @Test
    public void aRunningGameGetsTheDataAndNoNotificationIsPosted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(Game2Activity.class).setup();
        receive(message("title", "Quest"));
        assertEquals("Quest", new JSONObject(Game2Activity.launchParams).getString("title"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void withoutThePostPermissionNothingIsPosted() {
        receive(message("title", "Sale"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void aNewTokenIsThePushNotificationToken() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken("token-1");
        assertEquals("token-1", Game2Activity.getPushNotificationToken());
    }
}
