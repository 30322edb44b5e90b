/*
 * Checks the push service's two entry points: a new FCM token is registered with the server
 * together with the SDK's device id, and each incoming notification message is posted on the app's
 * channel. Registration success is seen through a Timber tree that gathers log messages; it is
 * planted only for that step and uprooted in finally so it does not outlive the test. Messages are
 * built as FCM hands them over, with the notification keys in the extras bundle.
 */
package com.zenvatia.printicularandroid;

import static com.galvaren.printicularsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.galvaren.printicularsdk.PrinticularSDK;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;
import com.zenvatia.printicularandroid.service.FirebasePushService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import timber.log.Timber;

public class PushTest extends AppTest {

    @Test
    public void aNewTokenIsRegisteredWithTheDeviceIdAndAMessageIsNotifiedOnTheAppsChannel() {
        // Runs only the service's create step; its callbacks are then called directly.
        FirebasePushService service = Robolectric.buildService(FirebasePushService.class).create().get();
        // Copy-on-write, so the tree can append from a callback thread while the test polls the
        // list.
        List<String> log = new CopyOnWriteArrayList<>();
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                log.add(message);
            }
        };
        Timber.plant(tree);
        try {
            service.onNewToken("fcm-token-1");
            // The server's answer echoes what it stored.
            String device = PrinticularSDK.shared(service).getDeviceId();
            // The message joins token and device id with no separator, so it is matched exactly.
            await(() -> log.contains("Register New FirebaseInstanceId successfully,fcm: fcm-token-1device: " + device));
        } finally {
            Timber.uproot(tree);
        }

        // A message as FCM hands it over, with a notification payload; one without a title.
        service.onMessageReceived(message("m-1", "Prints ready", "Your prints are ready to collect."));
        // With no title, the notification falls back to the app's name.
        service.onMessageReceived(message("m-2", null, "Order shipped."));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per message.
        assertEquals(2, shadowOf(manager).size());
        // Each notification is keyed by its message id as tag with id 0.
        Notification ready = shadowOf(manager).getNotification("m-1", 0);
        String channel = service.getString(R.string.foreground_notification_id);
        assertEquals(service.getString(R.string.foreground_notification_name), manager.getNotificationChannel(channel).getName());
        assertEquals(channel, ready.getChannelId());
        assertEquals("Prints ready", ready.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your prints are ready to collect.", ready.extras.getString(Notification.EXTRA_TEXT));
        // A tap opens the app's first screen.
        assertEquals(AddPhotosActivity.class.getName(), shadowOf(ready.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(service.getString(R.string.app_name),
                shadowOf(manager).getNotification("m-2", 0).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Builds the extras with FCM's notification keys; a null title is stored as null.
     */
    private static RemoteMessage message(String id, String title, String body) {
        Bundle extras = new Bundle();
        extras.putString("google.message_id", id);
        extras.putString("gcm.n.e", "1");
        extras.putString("gcm.n.title", title);
        extras.putString("gcm.n.body", body);
        return new RemoteMessage(extras);
    }
}
