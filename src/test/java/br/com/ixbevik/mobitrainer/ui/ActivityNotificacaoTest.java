/*
 * Opens ActivityNotificacao with a "MSG" extra and checks that it shows an alert whose title is
 * the app name and whose message is that text. Pressing the positive button must then dismiss the
 * alert and finish the activity.
 */
package br.com.ixbevik.mobitrainer.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.ixbevik.mobitrainer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityNotificacaoTest {

    @Test
    public void showsTheMsgExtraUntilOkClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNotificacao.class).putExtra("MSG", "Aula cancelada hoje");
        // setup() runs the lifecycle that creates and shows the dialog before the checks.
        ActivityNotificacao activity = Robolectric.buildActivity(ActivityNotificacao.class, intent).setup().get();

        // Robolectric records the most recently shown AlertDialog, so the test needs no reference
        // from the activity.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.app_name), shadowOf(alert).getTitle().toString());
        assertEquals("Aula cancelada hoje", shadowOf(alert).getMessage().toString());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the dismissal and finish have happened before
        // the assertions.
        shadowOf(getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertTrue(activity.isFinishing());
    }
}
