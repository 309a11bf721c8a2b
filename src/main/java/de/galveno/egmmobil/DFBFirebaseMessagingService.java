/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed registration token goes straight to the
 * push service. A data message is copied into a Bundle and wrapped in a PendingIntent that reopens
 * MainActivity with that Bundle under "pushBundle". The push service then builds the notification
 * from it. On Android 8 and later a high-importance channel named by that notification is created
 * before the notification is posted under its push id. Messages without data are only logged.
 */
package de.galveno.egmmobil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.galveno.egmmobil.lib.push.DFBnetPushService;
import de.galveno.egmmobil.lib.push.PushNotificationVo;

import java.util.Map;

public class DFBFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d("dfbnetmobil", "Refreshed token: " + token);
        // MainActivity also forwards a token after a valid login, so both paths end in the same
        // updateToken call.
        DFBnetPushService.getInstance().updateToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.d("dfbnetmobil", "FCM Message received");

        Map<String, String> data = message.getData();
        // Notification-only messages carry an empty data map and take the else branch, so this
        // code shows nothing for them.
        if (data != null && !data.isEmpty()) {

            Bundle pushBundle = getBundleFromMap(data);

            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP delivers the intent to a running MainActivity through
            // onNewIntent instead of stacking a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("pushBundle", pushBundle);

            int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            // From Android 12 a PendingIntent must declare whether it is mutable, so FLAG_MUTABLE
            // is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntentFlag |= PendingIntent.FLAG_MUTABLE;
            }
            // The request code is derived from the push data, so notifications for different pushes
            // keep separate PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, data.hashCode(), intent, pendingIntentFlag);

            PushNotificationVo pushNotification = DFBnetPushService.getInstance().createPushNotification(this, pushBundle, pendingIntent);
            // A null result means the push service built no notification for this bundle, and
            // nothing is posted.
            if (pushNotification != null) {
                Notification notification = pushNotification.getNotification();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notification != null && notificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The platform does not duplicate a channel created again with the same
                        // id, so creating it on every message is allowed.
                        NotificationChannel notificationChannel = new NotificationChannel(pushNotification.getChannelId(), pushNotification.getChannelName(), NotificationManager.IMPORTANCE_HIGH);
                        // disable vibration if the VIBRATE permission is missing
                        if (ContextCompat.checkSelfPermission(this, "android.permission.VIBRATE") == -1) {
                            notificationChannel.enableVibration(false);
                        }
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    // Notifications with the same push id replace each other instead of stacking.
                    notificationManager.notify(pushNotification.getPushId(), notification);
                }
            }

        } else {
            Log.w("dfbnetmobil", "FCM Message - No push data found - ingoring push!");
        }
    }

    /**
     * Every data entry becomes a string extra under its unchanged key, so the push service reads
     * the keys exactly as the server sent them.
     */
    private Bundle getBundleFromMap(Map<String, String> map) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
