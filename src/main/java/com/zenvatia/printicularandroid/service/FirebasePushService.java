/*
 * Turns incoming Firebase Cloud Messaging notification payloads into system notifications that
 * open the add-photos screen. It also forwards each refreshed device token to the SDK's push
 * registration. onMessageReceived creates a high-importance channel on Android O and later, then
 * posts under that channel's id. onNewToken logs success, and reports failure to both the log and
 * the application's analytics tracker.
 */
package com.zenvatia.printicularandroid.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galvaren.printicularsdk.PrinticularSDK;
import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.model.jsonapi.PushNotificationTokenRegister;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.analytics.AnalyticsTracker;
import com.zenvatia.printicularandroid.screen.addphotos.AddPhotosActivity;

import timber.log.Timber;

public class FirebasePushService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both conditions must hold, so data-only messages (no notification part) and a missing
        // notification service post nothing.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (remoteMessage.getNotification() != null && notificationManager != null) {
            // Channels exist only from API 26; creating a channel whose id already exists is
            // allowed and keeps the user's changed settings, so repeating it on every message
            // still works.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel serviceChannel = new NotificationChannel(
                        getApplicationContext().getString(R.string.foreground_notification_id),
                        getApplicationContext().getString(R.string.foreground_notification_name),
                        NotificationManager.IMPORTANCE_HIGH
                );
                notificationManager.createNotificationChannel(serviceChannel);
            }

            String title = remoteMessage.getNotification().getTitle();
            String text = remoteMessage.getNotification().getBody();
            Intent intent = new Intent(this, AddPhotosActivity.class);
            // SINGLE_TOP reuses an add-photos instance already at the top of the stack instead of
            // stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_ONE_SHOT means this pending intent can be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            // Fall back to the app name when the message has no title
            if (title == null || title.trim().equals("")) {
                title = getApplicationContext().getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
            }

            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(
                    this, getApplicationContext().getString(R.string.foreground_notification_id))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_status_bar)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorNotification))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            // The message id is the tag and 0 the id, so messages with different ids each get
            // their own notification instead of replacing the previous one.
            notificationManager.notify(remoteMessage.getMessageId(), 0, notifBuilder.build());
        }
    }

    @Override
    public void onNewToken(String s) {
        Timber.i("New FirebaseInstanceId: %s", s);
        // The token is passed on as received; the outcome arrives later in one of the two
        // callbacks below.
        PrinticularSDK.shared(getApplicationContext()).registerPushNotification(s, new PrinticularCallback<PushNotificationTokenRegister>() {
            @Override
            public void onSuccess(PushNotificationTokenRegister response) {
                Timber.i("Register New FirebaseInstanceId successfully,fcm: %s" + "device: %s", response.getFcmToken(), response.getDeviceId());
            }

            @Override
            public void onFailure(PrinticularSdkError error) {
                AnalyticsTracker tracker = ((PrinticularApplication) getApplication()).getAnalyticsTracker();
                final String sentryLogMessage = "Register new FirebaseInstanceId failed, " + error.getMsg();
                Timber.w(sentryLogMessage);
                // The analytics message repeats the warning text, prefixed with the application
                // class's simple name, e.g. "PrinticularApplication: Register new
                // FirebaseInstanceId failed, timeout".
                tracker.logError("register_new_fcm_error", PrinticularApplication.class.getSimpleName() + ": " + sentryLogMessage);
            }
        });
    }
}
