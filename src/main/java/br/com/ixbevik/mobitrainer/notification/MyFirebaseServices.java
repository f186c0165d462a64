/*
 * Receives Firebase Cloud Messaging messages and turns each one into a system notification.
 * onMessageReceived takes the title and body from the notification payload when there is one.
 * Otherwise it uses a fixed title and the "msg" data entry, and either way it passes them to
 * showNotification. showNotification builds a notification on channel "101" that opens
 * MainActivity in a fresh task. onNewToken stores each refreshed token in the same "gcm"
 * preferences entry that Fcm.getToken writes, so both paths keep one shared current token.
 */
package br.com.ixbevik.mobitrainer.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseServices extends FirebaseMessagingService {

    private static final String TAG = "PushNotification";
    private static final String CHANNEL_ID = "101";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // A data-only message has no notification payload; its text is the "msg" entry, as the GCM
        // receiver reads it.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        } else {
            // If the data map has no "msg" key, the body passed on is null.
            showNotification("Mensagem do treinador", remoteMessage.getData().get("msg"));
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        Log.d(TAG, "####### Refreshed token: " + s);
        // gravando o novo token no SharedPreferences
        SharedPreferences gcmPreferences = getSharedPreferences("gcm", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = gcmPreferences.edit();
        prefsEditor.putString("registration_id", s);
        prefsEditor.commit();
    }

    private void showNotification(String title, String message){
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK discards any existing activity stack, so a tap starts
        // MainActivity as the only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Android 12 and later require an explicit mutability flag on every PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getSmallIconForNotification())
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setColor(getResources().getColor(R.color.ColorPrimary))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The fixed id 1 makes each new message replace the one already shown instead of stacking
        // beside it.
        notificationManagerCompat.notify(1, builder.build());
    }

    private int getSmallIconForNotification(){
        // The comparison is strict: API 21 itself gets the launcher icon, while API 22 and up get
        // ic_stat_b.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_stat_b : R.drawable.ic_launcher;
    }
}
