/*
 * Drives FragmentSignup's form through Robolectric and checks both the accepted path and the
 * refused one. Each test resets Backend, opens the form with signUpScreen, types it with fill and
 * clicks the register button. The accepted path then checks Backend's users array, the shared
 * preferences and TableUser, logs out and logs back in with the new account, and checks the same
 * values again. The refused path swaps AsyncTask's executor for a list, so any task queued by a
 * bad submit would show up, and it compares each alert's message.
 */
package br.com.ixbevik.mobitrainer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Signing up a trainer account from FragmentSignup, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void resetBackend() {
        // Each test starts from the same seeded data, so the new account is always the last entry
        // in the users array.
        Backend.reset();
    }

    @Test
    public void aNewTrainerSignsUpAndThenLogsInWithTheAccount() throws Exception {
        MainActivity activity = signUpScreen();
        // Spinner position 1 is the choice that the assertion below expects to be stored as
        // usertype "Personal" with level 2.
        fill(activity, "Bruno", "Costa", "bruno@example.com", "bruno123", "bruno123", 1);
        activity.findViewById(R.id.btn_cadastrar).performClick();
        // Registration finishes asynchronously, so the test waits for the home screen before
        // checking anything.
        Backend.waitForHome(activity);
        assertEquals(FragmentMainTrainer.class, Backend.shown(activity).getClass());
        assertEquals("Cadastro realizado com sucesso!", ShadowToast.getTextOfLatestToast());

        JSONArray users = Backend.state().getJSONObject("db").getJSONArray("users");
        // The sign-up appends the new user, so it is read at index users.length() - 1.
        JSONObject bruno = users.getJSONObject(users.length() - 1);
        // The fields are joined into one string so that a mismatch shows all of them in a single
        // failure message.
        assertEquals("bruno@example.com Bruno Costa bruno123 Personal 2", bruno.getString("email") + " " + bruno.getString("name")
                + " " + bruno.getString("lastname") + " " + bruno.getString("password") + " " + bruno.getString("usertype")
                + " " + bruno.getInt("level"));
        SharedUtils shared = new SharedUtils(activity);
        // The server's numeric id is kept in preferences as a string, so it is compared as a
        // string.
        assertEquals(String.valueOf(bruno.getInt("id")), shared.getStringFromShared("UserServerId", ""));
        assertEquals(2, shared.getIntFromShared("Level"));
        assertCreationTimeStored(activity);

        // Log out from "Mais", then log in with the new account.
        Backend.logOut(activity);
        // The login path must store the same id and creation time as the sign-up did, so both are
        // checked again after logging in.
        Backend.logIn(activity, "bruno@example.com", "bruno123");
        assertEquals(FragmentMainTrainer.class, Backend.shown(activity).getClass());
        assertEquals(String.valueOf(bruno.getInt("id")), shared.getStringFromShared("UserServerId", ""));
        assertCreationTimeStored(activity);
    }

    @Test
    public void theFormRefusesBadInputAndTraineesWithItsMessageAndSendsNothing() {
        MainActivity activity = signUpScreen();
        // Tasks handed to AsyncTask are only recorded here, never run: nothing reaches the backend.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // This is the common opening of the two messages for user types 3 and 4, which differ only
        // in their endings.
        String only = "O cadastro é exclusivo para Personal Trainers, Estúdios e Academias. ";
        String[][] cases = { // confirmation, user type (spinner position), message
                {"bruno321", "1", "As senhas não coincidem"},
                {"bruno123", "0", "Selecione o tipo de usuário"},
                {"bruno123", "3", only + "Solicite o acesso a seu treinador para fazer seu login. Obrigado!"},
                {"bruno123", "4", only + "Selecione seu perfil e tente novamente. Obrigado!"},
        };
        for (String[] c : cases) {
            // Clears the earlier dialogs so that the message compared comes from this case's
            // click.
            ShadowAlertDialog.reset();
            fill(activity, "Bruno", "Costa", "bruno@example.com", "bruno123", c[0], Integer.parseInt(c[1]));
            activity.findViewById(R.id.btn_cadastrar).performClick();
            assertEquals(c[2], Backend.alertMessage());
            // An empty list means the form refused the submit before it queued any AsyncTask. The
            // expected message is used as the failure label.
            assertTrue(c[2], tasks.isEmpty());
        }
        // After all four refusals, the form is still the screen shown.
        assertTrue(Backend.shown(activity) instanceof FragmentSignup);
    }

    /** The stored user's creation time is a "yyyy-MM-dd HH:mm:ss" time, not its server id. */
    private static void assertCreationTimeStored(MainActivity activity) {
        // AdminId holds the local table id of the user. A missing value gives "", and parseInt
        // throws on it, which fails the test.
        String id = new SharedUtils(activity).getStringFromShared("AdminId", "");
        String created = new TableUser(activity).getUser(Integer.parseInt(id)).getCreatedAt();
        // The pattern needs four digits, then dash, two digits, dash, two digits, a space and
        // hh:mm:ss. A plain numeric id fails it, and the value itself is the failure message.
        assertTrue(created, created.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    private static MainActivity signUpScreen() {
        MainActivity activity = Backend.start();
        // The login screen's sign-up button replaces the login fragment with FragmentSignup.
        activity.findViewById(R.id.btn_login_cadastrar).performClick();
        // Waiting for the fragment to be resumed as well as shown means fill can reach the form's
        // views through the activity.
        Backend.waitFor("the sign-up screen", () -> Backend.shown(activity) instanceof FragmentSignup
                && Backend.shown(activity).isResumed());
        return activity;
    }

    /** Types the form's fields and picks the user type by its position in the spinner. */
    private static void fill(MainActivity activity, String name, String lastName, String email, String password,
                             String confirmation, int type) {
        // The field ids and the values are matched by index, so the two arrays must stay in the
        // same order.
        int[] fields = {R.id.edt_nome, R.id.edt_sobrenome, R.id.edt_email, R.id.edt_senha, R.id.edt_confirmacaosenha};
        String[] values = {name, lastName, email, password, confirmation};
        for (int i = 0; i < fields.length; i++) ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        Spinner spinner = activity.findViewById(R.id.edt_tipo);
        spinner.setSelection(type);
        // The spinner's selection does not settle at once. Waiting for a selected view at the
        // requested position keeps a submit from reading the old type.
        Backend.waitFor("the user type", () -> spinner.getSelectedView() != null && spinner.getSelectedItemPosition() == type);
    }
}
