/*
 * Checks the login screen that a fresh start shows, and the three local checks it runs before
 * anything is sent. The first test finds the login fragment in the main container, with its tag
 * and with no action bar. The second test captures every AsyncTask instead of running it. Each bad
 * email and password pair must then end in its own toast with nothing queued, while a valid pair
 * queues exactly one task. The login helper fills both fields, taps the enter button and drains
 * the main looper, so the toast exists before it is read.
 */
package br.com.ixbevik.mobitrainer.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentLoginTest {

    @Test
    public void freshInstallStartsOnTheLoginScreen() {
        MainActivity activity = Backend.start();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof FragmentLogin);
        assertEquals(Config.TAG_FRAGMENT_LOGIN, shown.getTag());
        // While the login fragment is shown, the action bar must stay hidden.
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void localChecksRefuseBadInputWithTheirMessageAndSendNothing() {
        // Tasks handed to AsyncTask are only recorded here, never run: nothing reaches a server.
        final List<Runnable> tasks = new ArrayList<>();
        // The executor is set before the activity starts, so every task executed from then on is
        // only appended to tasks; tasks.size() then counts the attempts that got past the local
        // checks.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        MainActivity activity = Backend.start();

        // Each row is email, password and expected toast: both fields empty, an email without "@",
        // and a five-character password, one row per check.
        String[][] cases = {
                {"", "", "Por favor, informe o nome de usuário e a senha."},
                {"aluno.example.com", "aluno123", "O email fornecido não é válido."},
                {"aluno@example.com", "12345", "A senha dever ter mais de 6 caracteres."},
        };
        for (String[] c : cases) {
            login(activity, c[0], c[1]);
            // The assertion message names the input pair, so a failing row can be told from the
            // others.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            // tasks must still be empty after every row, so each refusal happens before a task
            // reaches the executor.
            assertTrue(c[0] + "/" + c[1], tasks.isEmpty());
        }

        // Input that passes the checks starts the login task (the one that would send).
        ShadowToast.reset();
        login(activity, "aluno@example.com", "aluno123");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // Exactly one task is queued, so valid input starts a single login and shows no toast.
        assertEquals(1, tasks.size());
    }

    private static void login(MainActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.edt_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_login_senha)).setText(password);
        activity.findViewById(R.id.btn_login_entrar).performClick();
        // Idling runs the work the click posted to the main thread, such as showing the toast,
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }
}
