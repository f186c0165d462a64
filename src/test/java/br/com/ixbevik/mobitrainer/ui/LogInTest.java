/*
 * Checks logging in for a trainee, for a trainer and with a wrong password, and asking for a new
 * password. After a login, the tests read what the first sync stored in the local tables and
 * shared preferences, and which home fragment is shown. One test captures the login task,
 * recreates the activity and only then runs the task, so the login ends after the screen that
 * started it is gone. The type helper only sets a field's text.
 */
package br.com.ixbevik.mobitrainer.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableProfile;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Logging in (trainee, trainer, wrong password) and asking for a new password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    @Before
    public void resetBackend() {
        Backend.reset();
    }

    @Test
    public void traineeLogInStoresTheFirstSyncAndShowsTheTraineeHome() throws Exception {
        MainActivity activity = Backend.login("aluno@example.com", "aluno123");
        // A trainee login ends on the trainee home fragment.
        assertEquals(FragmentMain.class, Backend.shown(activity).getClass());
        assertEquals("Login realizado com sucesso!", ShadowToast.getTextOfLatestToast());

        Set<String> stored = new TreeSet<>();
        for (Training t : new TableTraining(activity).getAllTraining()) stored.add(t.getName());
        assertEquals("[Treino A - Superiores, Treino B - Inferiores]", stored.toString());
        stored.clear();
        // History entries are keyed by name and isClass, where 1 marks the class and 0 the
        // workout.
        for (History h : new TableHistory(activity).getAllHistory()) stored.add(h.getTrainingName() + "/" + h.getIsClass());
        assertEquals("[Spinning/1, Treino A - Superiores/0]", stored.toString());

        SharedUtils shared = new SharedUtils(activity);
        assertEquals("Ana", new TableProfile(activity).getProfile(shared.getStringFromShared("AdminId", "")).getFirstName());
        assertEquals("#1565C0", new TableDesign(activity).getAllDesign().get(0).getNavColor());
        // The trainer id is stored as the string "1".
        assertEquals("1", shared.getStringFromShared("UserTRainerId", ""));
        for (String flag : new String[] {"Level", "ChatHas", "BlogHas", "ClassScheduleHas"}) {
            // Level must be 4 and each feature flag 1; the flag's name is the assertion message.
            assertEquals(flag, flag.equals("Level") ? 4 : 1, shared.getIntFromShared(flag));
        }
        for (int id : new int[] {R.id.btn_home_treinos, R.id.btn_home_mensagens, R.id.btn_home_blog, R.id.btn_home_aulas}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void trainerLogInStoresTheTraineesAndShowsTheTrainerHome() {
        MainActivity activity = Backend.login("trainer@example.com", "trainer123");
        assertEquals(FragmentMainTrainer.class, Backend.shown(activity).getClass());

        Set<String> trainees = new TreeSet<>();
        // Trainees are listed as id and email for trainer 1.
        for (Trainee t : new TableTrainee(activity).getAllTrainee(1)) trainees.add(t.getTraineeId() + " " + t.getEmail());
        assertEquals("[2 aluno@example.com]", trainees.toString());
    }

    @Test
    public void wrongPasswordShowsTheBackendsErrorAndStaysOnTheLogInScreen() {
        MainActivity activity = Backend.start();
        type(activity, R.id.edt_login_email, "aluno@example.com");
        type(activity, R.id.edt_login_senha, "wrong-password");
        activity.findViewById(R.id.btn_login_entrar).performClick();

        // alertMessage reads the latest alert dialog; the server's error text keeps its line
        // break.
        assertEquals("Usuário ou senha incorretos.\nTente novamente.", Backend.alertMessage());
        assertTrue(Backend.shown(activity) instanceof FragmentLogin);
        SharedUtils shared = new SharedUtils(activity);
        // A failed login sets neither the Login flag nor the isUpdating flag.
        assertFalse(shared.getBooleanFromShared("Login", false));
        assertFalse(shared.getBooleanFromShared("isUpdating", false));
    }

    @Test
    public void aLogInEndingAfterTheScreenWasRecreatedLeavesTheNewScreenToLogInAgain() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // The login task is captured so it can be run after the recreation below.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        type(main.get(), R.id.edt_login_email, "aluno@example.com");
        type(main.get(), R.id.edt_login_senha, "aluno123");
        main.get().findViewById(R.id.btn_login_entrar).performClick();
        main.recreate(); // e.g. the device is rotated while the log-in runs
        // The override is cleared before the captured tasks run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Each task runs on its own thread and is joined in order, so its background work is done
        // before the looper is idled to deliver the results.
        for (Runnable task : tasks) {
            Thread thread = new Thread(task);
            thread.start();
            thread.join();
        }
        shadowOf(getMainLooper()).idle();
        // The rebuilt activity still shows the login screen, so the late result did not switch the
        // new screen.
        assertTrue(Backend.shown(main.get()) instanceof FragmentLogin);
        // A second login on the same activity must then succeed.
        Backend.logIn(main.get(), "aluno@example.com", "aluno123");
    }

    @Test
    public void forgotPasswordTellsAKnownAndAnUnknownEmailApart() throws Exception {
        MainActivity activity = Backend.start();
        type(activity, R.id.edt_login_email, "aluno@example.com");
        activity.findViewById(R.id.btn_login_esqueceu).performClick();
        assertEquals("As instruções de como recuperar sua senha, foram enviadas para o email cadastrado.", Backend.alertMessage());
        // Index 1 of users is the trainee, and the request is recorded on her server entry.
        assertTrue(Backend.state().getJSONObject("db").getJSONArray("users").getJSONObject(1).has("reset_requested"));

        // Clearing the dialogs makes alertMessage read the second request's dialog, not the first
        // one's.
        ShadowAlertDialog.reset();
        type(activity, R.id.edt_login_email, "nobody@example.com");
        activity.findViewById(R.id.btn_login_esqueceu).performClick();
        assertEquals("E-mail não encontrado em nosso banco de dados.", Backend.alertMessage());
        assertTrue(Backend.shown(activity) instanceof FragmentLogin);
    }

    private static void type(MainActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
