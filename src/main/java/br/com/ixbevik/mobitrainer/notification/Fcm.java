/*
 * Prepares device notifications and fetches the device's Firebase Cloud Messaging registration
 * token. The constructor registers notification channel "101" on Android 8.0 and later, so an
 * instance must exist before notifications are posted to that channel on those versions. getToken
 * asks Firebase for the token asynchronously and, on success, writes it into the private "gcm"
 * preferences under "registration_id". MyFirebaseServices.onNewToken writes that same entry, and
 * getCurrentToken reads it back, falling back to an empty string when nothing has been stored.
 */
package br.com.ixbevik.mobitrainer.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class Fcm {

    private static final String TAG = "Fcm";
    /**
     * Must equal the channel ID that MyFirebaseServices posts to, or its notifications go to a
     * channel that was never created.
     */
    private static final String CHANNEL_ID = "101";
    Context mContext;

    public Fcm(Context context){
        this.mContext = context;
        createNotificationChannel();
    }

    public void getToken(){
        Log.d(TAG, "getToken()");
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure nothing is written, so any token saved earlier stays in
                        // place.
                        if (!task.isSuccessful()) {
                            Log.d(TAG, "onComplete: Failed to get the Token");
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d(TAG, "onComplete: " + token);

                        // gravando o novo token no SharedPreferences
                        SharedPreferences gcmPreferences = mContext.getSharedPreferences("gcm", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = gcmPreferences.edit();
                        prefsEditor.putString("registration_id", token);
                        // commit writes synchronously on the callback's thread, and its boolean
                        // result is not checked.
                        prefsEditor.commit();
                    }
                });
    }

    private void createNotificationChannel(){
        // Notification channels exist only from API 26, so older versions skip this block.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence name = "MobitrainerNotification";
            String description = "Canal para receber notificações";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private String getCurrentToken(Context context){
        SharedPreferences gcmPreferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        return gcmPreferences.getString("registration_id", "");
    }

}
