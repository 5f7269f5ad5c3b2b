/*
 * Receives Firebase Cloud Messaging data messages and, only when the data carries subject
 * "open_app", posts a local notification built from its title and body fields. Tapping that
 * notification opens the Index activity.
 */
package app.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.R;
import app.Index;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;


public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(String title, String body) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.notification_icon) // Set your notification icon
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // Create intent to launch the app when notification is clicked
        Intent notificationIntent = new Intent(this, Index.class);
        // Clear-top with single-top brings an existing Index instance to the front and hands it
        // the intent instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT makes the reused request code 0 take this intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntent); // Set the PendingIntent

        // Check if Android version is Oreo or higher, then create the channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8; creating one with an existing ID changes
            // nothing, so repeating this on every message is allowed.
            NotificationChannel channel = new NotificationChannel("default", "Channel name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed notification ID 0 means each new message replaces the previous notification
        // rather than adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains data
        if (remoteMessage.getData().size() > 0 && "open_app".equals(remoteMessage.getData().get("subject"))) {
            showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));
        }


    }



}
