/*
 * Receives push broadcasts and decides whether to post a notification for each one. A message is
 * shown only when the PrefAdmin preferences have Login set. Coach messages are then always
 * notified, while chat messages are notified only when MyLifecycleHandler reports the app as not
 * visible. showNotification builds a notification that opens MainActivity with its parent stack,
 * first creating a high-importance channel on Android O and above. onReceive stores the context in
 * ctx, which showNotification uses, so onReceive must run first.
 */
package br.com.ixbevik.mobitrainer.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.MyLifecycleHandler;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	public static final int NOTIFICATION_ID = 1;
	Context ctx;

	static final String TAG = "GcmBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

		ctx = context;

		String messageType = gcm.getMessageType(intent);
		String msg = intent.getStringExtra("msg");
		String isChat = intent.getStringExtra("ischat");

		UtilLog.LOGD(TAG, "#messageType:" + messageType);
		UtilLog.LOGD(TAG, "#ischat = " + isChat);
		UtilLog.LOGD(TAG, "#msg:" + msg);

		SharedPreferences prefs = ctx.getSharedPreferences("PrefAdmin",
				Context.MODE_PRIVATE);

		// An absent flag reads as false, so with no saved login nothing is shown.
		boolean login = prefs.getBoolean("Login", false);

		boolean isAppVisible = MyLifecycleHandler.isApplicationVisible();

		if (login) {
			UtilLog.LOGD(TAG, "Usuario logado, mostra mensagem");
			// A missing "ischat" extra is treated as a coach message; any value other than "0" is
			// treated as chat.
			if (isChat == null || isChat.equals("0")) {
				showNotification(context, "Mensagem do treinador", msg, intent);
			} else {
				if (isAppVisible) {
					UtilLog.LOGD(TAG, "Mensagem de CHAT, não mostra, esta rodando");
				} else {
					UtilLog.LOGD(TAG, "Mensagem de CHAT, não esta rodando, notifica");
					showNotification(context, "Mensagem do treinador", msg,
							intent);
				}
			}
		} else {
			UtilLog.LOGD(TAG, "Usuario NAO logado, NAO mostra mensagem");
		}
	}

	public void showNotification(Context context, String title, String msg,
			Intent itchat) {
		Intent intent = new Intent(ctx, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and closes the
		// activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		stackBuilder.addNextIntentWithParentStack(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// for each notification.
		PendingIntent pIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		final NotificationCompat.Builder builder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_WHATEVER="channel-01";
			
			NotificationChannel notificationChannel=
					new NotificationChannel(CHANNEL_WHATEVER, "Mobitrainer", NotificationManager.IMPORTANCE_HIGH);
			// Configure the notification channel.
			notificationChannel.enableVibration(true);
			NotificationManager notMan=
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Android accepts repeated creation of an existing channel id, so running this for
			// every message keeps working.
			notMan.createNotificationChannel(notificationChannel);

			builder = new NotificationCompat.Builder(ctx, CHANNEL_WHATEVER);

			builder.setContentIntent(pIntent);
			builder.setContentText(context.getString(R.string.app_name));
			builder.setContentTitle(title);
			// This call replaces the app name set just above, so the notification body shows the
			// message text.
			builder.setContentText(msg);
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setAutoCancel(true);
			builder.setSmallIcon(getSmallIconForNotification());
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
			builder.setColor(context.getResources().getColor(R.color.ColorPrimary));

			// NOTIFICATION_ID is always 1, so each new notification replaces the previous one
			// instead of adding another.
			NotificationManagerCompat.from(ctx).notify(NOTIFICATION_ID,
					builder.build());
		} else {
			// Below Android O, NotificationCompat ignores the channel id passed here.
			builder = new NotificationCompat.Builder(ctx, "channel-01");

			builder.setContentIntent(pIntent);
			builder.setContentText(context.getString(R.string.app_name));
			builder.setContentTitle(title);
			builder.setContentText(msg);
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setAutoCancel(true);
			builder.setSmallIcon(getSmallIconForNotification());
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
			builder.setColor(context.getResources().getColor(R.color.ColorPrimary));

			NotificationManagerCompat.from(ctx).notify(NOTIFICATION_ID,
					builder.build());
		}
	}

	private int getSmallIconForNotification() {
		// The comparison is strict, so API 21 itself still gets the launcher icon, and only API 22
		// and above use ic_stat_b.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP? R.drawable.ic_stat_b : R.drawable.ic_launcher;
	}


}
