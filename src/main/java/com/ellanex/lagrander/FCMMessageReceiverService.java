package com.ellanex.lagrander;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives FCM messages. Data payloads are only traced; a notification payload with a non-null
 * body is shown as a local notification.
 */
public class FCMMessageReceiverService extends FirebaseMessagingService {

    static final String TAG = "---LAGRANDER---"  ;
    private static final boolean DEBUG = false;
    /**
     * Every notification uses this id, so a new message replaces the one already shown instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1 ;
    private NotificationManager notificationMgr;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        trace  (TAG, "A message was received from FCM.") ;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            trace  (TAG, "The message has the following data payload: " + remoteMessage.getData()) ;

            // The data payload is not read here; this call only traces.
            handleNow();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            trace  (TAG, "The message has the following notification payload: " + remoteMessage.getNotification().getBody()) ;
            // The body can be null even when a notification payload exists; sendNotification
            // checks for that.
            sendNotification(remoteMessage.getNotification().getBody());
        }
        else {
            trace  (TAG, "The message does not have a notification payload.");

        }
    }


    private void handleNow() {
        trace  (TAG, "Message data handling is completed.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */

    private void sendNotification(String messageBody) {

        // Check if message is empty, nothing to do in that case
        if (messageBody==null) {
            trace  (TAG, "The message in the notification is null no notification will be sent.");
        }
        else {
            Intent intent = new Intent(this, MainActivity.class);
            // If MainActivity is already in the task, the activities above it are cleared instead
            // of starting a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT makes this PendingIntent usable only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);         // Generation of the PendingIntent

            // Notification objects
            notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE) ;

            // Auto-cancel removes the notification when the user taps it. The long body is fully
            // visible through BigTextStyle.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_lagrander_notif)
                .setContentTitle("La Grande Récompense")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentText(messageBody);
            mBuilder.setContentIntent(pendingIntent);

            // The notification is then built and sent to the system
            notificationMgr.notify(NOTIFICATION_ID,mBuilder.build());

            trace  (TAG, "The notification has been sent to the device.");
        }

    }

    // Debug hook; does nothing in this build
    private static void trace (String section, String text) {
    }

}
