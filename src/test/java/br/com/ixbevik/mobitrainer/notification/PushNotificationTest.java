/*
 * Drives both push paths, the Firebase messaging service and GcmBroadcastReceiver, and reads the
 * notification they post with id 1 through Robolectric's shadow of NotificationManager.
 * assertPosted checks the title, the text and that tapping the notification opens MainActivity.
 * The receiver test also checks when a notification must not be posted: while the PrefAdmin
 * "Login" flag is unset, and for chat messages while an activity is started.
 */
package br.com.ixbevik.mobitrainer.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.MyLifecycleHandler;
import br.com.ixbevik.mobitrainer.gcm.GcmBroadcastReceiver;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both paths post through this application-level manager, so one shadow sees every
     * notification.
     */
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Zeroes the counter that MyLifecycleHandler keeps in its static field "started" before each
     * test. The field is found by name, so renaming it breaks this only at run time.
     */
    @Before
    public void freshProcess() {
        // Activities of earlier tests in this sandbox were never stopped.
        ReflectionHelpers.setStaticField(MyLifecycleHandler.class, "started", 0);
    }

    @Test
    public void firebaseMessagePostsTheAppNotification() {
        // Builds the service and runs its onCreate, then calls its message handler directly.
        MyFirebaseServices service = Robolectric.buildService(MyFirebaseServices.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("Treino novo", "Seu treino foi atualizado")));
        // A message with a notification part uses that part's title and body.
        assertPosted("Treino novo", "Seu treino foi atualizado");

        // A data-only message, as the server pushes it: the text is its "msg".
        manager.cancelAll();
        // The message has no notification part, and the test expects the fixed title "Mensagem do
        // treinador" with the "msg" text as the body.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("msg", "Oi"), null));
        assertPosted("Mensagem do treinador", "Oi");
    }

    @Test
    public void gcmMessageNotifiesOnlyALoggedInUserAndChatOnlyWhileTheAppIsHidden() {
        GcmBroadcastReceiver receiver = new GcmBroadcastReceiver();
        // The "Login" flag is unset here, so the test expects no notification.
        receiver.onReceive(context, push("0"));
        assertNull("logged out", shadowOf(manager).getNotification(1));

        // commit() writes the preference synchronously, so the receiver reads it on the next call.
        context.getSharedPreferences("PrefAdmin", Context.MODE_PRIVATE).edit().putBoolean("Login", true).commit();
        receiver.onReceive(context, push("0"));
        assertPosted("Mensagem do treinador", "Oi");
        manager.cancelAll();
        // An intent with no "ischat" extra is handled like a non-chat message.
        receiver.onReceive(context, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Oi"));
        assertPosted("Mensagem do treinador", "Oi");
        manager.cancelAll();

        // The started activity counts as visible, so the test expects chat notifications to be
        // held back.
        ActivityController<Activity> visible = Robolectric.buildActivity(Activity.class).setup();
        receiver.onReceive(context, push("1"));
        assertNull("chat while visible", shadowOf(manager).getNotification(1));

        // After pause and stop the counter drops again, and the chat message is posted.
        visible.pause().stop();
        receiver.onReceive(context, push("1"));
        assertPosted("Mensagem do treinador", "Oi");
    }

    private static Intent push(String isChat) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Oi").putExtra("ischat", isChat);
    }

    /**
     * Only notification id 1 is checked, so both paths must post under that id.
     */
    private void assertPosted(String title, String body) {
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent the PendingIntent was built from, which holds the
        // target component.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
