/*
 * Checks a trainer's trainee management: the home buttons that open the trainees list, the list
 * itself, and adding, updating and deleting trainees. Before each test, Backend is reset and the
 * seeded trainer logs in, and the home activity is kept in a field. The alunos helper taps a home
 * button, checks that ActivityAlunos was requested and builds it from that intent. rows reads
 * every row through the adapter, rowMenu opens a laid-out row's menu and picks an item, and fill
 * types the add form. The tests follow each started intent into the next screen, then check
 * Backend's JSON, TableTrainee and the list rows.
 */
package br.com.ixbevik.mobitrainer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.objects.Trainee;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

import org.json.JSONArray;
import org.json.JSONObject;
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

/** A trainer's home buttons and trainees list: adding, updating and deleting trainees, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TraineesTest {

    /**
     * The logged-in trainer's home activity. alunos taps its buttons, and the add test logs out
     * and logs back in through it.
     */
    private MainActivity home;

    @Before
    public void logInAsATrainerWhoManagesTrainees() {
        Backend.reset();
        // The seeded trainer has id 1 and one trainee, Ana Lima, with id 2. The list and delete
        // assertions rely on this.
        home = Backend.login("trainer@example.com", "trainer123");
    }

    @Test
    public void eachHomeButtonListsTheTraineesAndOpensItsScreenForTheTappedTrainee() {
        // The buttons and the screens they lead to are paired by index.
        int[] buttons = {R.id.btn_home_treinos, R.id.btn_home_historico, R.id.btn_home_mensagens};
        Class<?>[] screens = {ActivityManagerTreinos.class, ActivityHistorico.class, ActivityMensagens.class};
        for (int i = 0; i < 3; i++) {
            ActivityAlunos alunos = alunos(buttons[i]).get();
            // The list is told where a tap should go: 11 for the workouts button (i = 0), 22 for
            // history (i = 1) and 33 for messages (i = 2).
            assertEquals(11 * (i + 1), alunos.getIntent().getIntExtra(ActivityAlunos.GO_TO_ACTIVITY, 0));
            assertEquals("[Ana Lima aluno@example.com]", rows(alunos).toString());
            ListView list = alunos.findViewById(R.id.lst_meus_alunos);
            // Row 0 is Ana, the only trainee.
            list.performItemClick(null, 0, 0);
            Intent next = shadowOf(alunos).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The messages screen receives the trainee id as the string extra "yrecipient". The
            // other two screens receive it as the int "TraineeID". In both cases the value is
            // Ana's id, 2.
            assertEquals("2", i == 2 ? next.getStringExtra("yrecipient") : String.valueOf(next.getIntExtra("TraineeID", 0)));
            // The screen opens with the trainee's name as its title; its own syncs are left out.
            ShadowPausedAsyncTask.overrideExecutor(r -> { });
            // The array holds Class<?>, so asSubclass narrows each entry to an activity type that
            // buildActivity accepts.
            AppCompatActivity screen = Robolectric.buildActivity(screens[i].asSubclass(AppCompatActivity.class), next).setup().get();
            assertEquals("Ana Lima", screen.getSupportActionBar().getTitle().toString());
            // Passing null restores the normal executor, so the next iteration's list loads from
            // Backend again.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void theListShowsTheTraineesPhotosAndRefreshesWithItsSyncItem() {
        ActivityAlunos alunos = alunos(R.id.btn_home_treinos).get();
        ListView list = alunos.findViewById(R.id.lst_meus_alunos);
        // The row is built through the adapter, so its photo loads on its own.
        ImageView photo = list.getAdapter().getView(0, null, list).findViewById(R.id.img_userPhoto);
        // Waiting until the bitmap is 200 pixels wide tells the fetched photo apart from any
        // placeholder.
        Backend.waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 200);

        // The trainee's name changes only on the backend, so only the sync can bring "Ana Paula"
        // into the list.
        Backend.set("user", "2", "section", "profile", "name", "Ana Paula");
        shadowOf(alunos).clickMenuItem(R.id.action_sync);
        // The sync runs asynchronously and shows this toast when it is done. The rows are read
        // only after that.
        Backend.waitFor("the sync", () -> "Sincronizado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Ana Paula Lima aluno@example.com]", rows(alunos).toString());
    }

    @Test
    public void addsATraineeWhoThenLogsInWithThePasswordGiven() throws Exception {
        ActivityController<ActivityAlunos> alunos = alunos(R.id.btn_home_treinos);
        View fab = alunos.get().findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility()); // the seed's trainer is level 2, who manages trainees
        fab.performClick();
        Intent next = shadowOf(alunos.get()).getNextStartedActivity();
        // The list is paused and stopped, so restart().resume() later makes it reload and show the
        // new trainee.
        alunos.pause().stop();
        ActivityManagerAddAluno add = Robolectric.buildActivity(ActivityManagerAddAluno.class, next).setup().get();

        // Tasks handed to AsyncTask are only recorded here, never run: nothing reaches the backend.
        List<Runnable> tasks = new ArrayList<>();
        // Every case below must be refused before any task is queued.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Each case breaks one rule. A five-character password ("bia12") is refused, while the
        // seven-character "bia1234" used later passes.
        String[][] cases = { // name, last name, e-mail, password, message
                {"", "Rocha", "bia@example.com", "bia1234", "Preencha o campo nome"},
                {"Bia", "Ro", "bia@example.com", "bia1234", "Utilize um sobrenome maior"},
                {"Bia", "Rocha", "bia@example", "bia1234", "Preencha o campo com um e-mail válido"},
                {"Bia", "Rocha", "bia@example.com", "bia12", "Utilize uma senha maior"},
        };
        for (String[] c : cases) {
            ShadowAlertDialog.reset();
            fill(add, c);
            shadowOf(add).clickMenuItem(R.id.action_save);
            assertEquals(c[4], Backend.alertMessage());
            assertTrue(c[4], tasks.isEmpty());
        }
        // The normal executor is restored so that the valid save below actually reaches Backend.
        ShadowPausedAsyncTask.overrideExecutor(null);

        fill(add, new String[] {"Bia", "Rocha", "bia@example.com", "bia1234"});
        shadowOf(add).clickMenuItem(R.id.action_save);
        // The add screen finishes only after a successful save, so isFinishing marks when the save
        // is done.
        Backend.waitFor("the add", add::isFinishing);
        assertEquals("Aluno adicionado com sucesso!", ShadowToast.getTextOfLatestToast());
        JSONArray users = Backend.state().getJSONObject("db").getJSONArray("users");
        JSONObject bia = users.getJSONObject(users.length() - 1);
        // The new trainee is stored with level 4 and linked to trainer id 1, the logged-in
        // trainer.
        assertEquals("bia@example.com Bia Rocha bia1234 4 1", bia.getString("email") + " " + bia.getString("name") + " "
                + bia.getString("lastname") + " " + bia.getString("password") + " " + bia.getInt("level") + " " + bia.getInt("trainer_id"));
        // The local copy is looked up by the server id the backend gave it, and it must carry the
        // same trainer.
        Trainee stored = new TableTrainee(home).getTraineeByTraineeId(bia.getInt("id"));
        assertEquals("Bia Rocha 1", stored.getFirstName() + " " + stored.getLastName() + " " + stored.getTrainerId());

        alunos.restart().resume();
        // The restarted list shows the seeded trainee first, then the one added.
        assertEquals("[Ana Lima aluno@example.com, Bia Rocha bia@example.com]", rows(alunos.get()).toString());

        // Log out from "Mais", then the new trainee logs in.
        Backend.logOut(home);
        Backend.logIn(home, "bia@example.com", "bia1234");
        // A trainee logs in to FragmentMain, not the trainer home FragmentMainTrainer.
        assertEquals(FragmentMain.class, Backend.shown(home).getClass());
        assertEquals(String.valueOf(bia.getInt("id")), new SharedUtils(home).getStringFromShared("UserServerId", ""));
    }

    @Test
    public void updatesATraineesNamesFromTheRowMenu() throws Exception {
        ActivityController<ActivityAlunos> alunos = alunos(R.id.btn_home_treinos);
        // Menu item 0 is the edit item, and it starts ActivityManagerUpdAluno for row 0.
        rowMenu(alunos.get(), 0, 0);
        Intent next = shadowOf(alunos.get()).getNextStartedActivity();
        alunos.pause().stop();
        ActivityManagerUpdAluno upd = Robolectric.buildActivity(ActivityManagerUpdAluno.class, next).setup().get();
        EditText name = upd.findViewById(R.id.edt_name), lastName = upd.findViewById(R.id.edt_lastname);
        // The update form opens filled with the trainee's current names.
        assertEquals("Ana Lima", name.getText() + " " + lastName.getText());
        name.setText("Ana Paula");
        lastName.setText("Lima Souza");
        shadowOf(upd).clickMenuItem(R.id.action_save);
        // The update screen finishes once the backend has accepted the change.
        Backend.waitFor("the update", upd::isFinishing);

        // Index 1 of the seeded users is Ana. Index 0 is the trainer, who is the only user left
        // after the delete test.
        JSONObject ana = Backend.state().getJSONObject("db").getJSONArray("users").getJSONObject(1);
        assertEquals("aluno@example.com Ana Paula Lima Souza", ana.getString("email") + " " + ana.getString("name") + " " + ana.getString("lastname"));
        alunos.restart().resume();
        assertEquals("[Ana Paula Lima Souza aluno@example.com]", rows(alunos.get()).toString());
    }

    @Test
    public void deletesATraineeAfterTheConfirmDialog() throws Exception {
        ActivityAlunos alunos = alunos(R.id.btn_home_treinos).get();
        // Menu item 1 is the remove item, and it asks for confirmation before doing anything.
        rowMenu(alunos, 0, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja remover o usuário Ana Lima ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor("the removal", () -> "Aluno removido com sucesso!".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray users = Backend.state().getJSONObject("db").getJSONArray("users");
        // Only the trainer is left on the backend.
        assertEquals(1, users.length());
        // The local table no longer lists any trainee for trainer id 1, and the list is emptied
        // too.
        assertEquals(0, new TableTrainee(alunos).getAllTrainee(1).size());
        assertEquals("[]", rows(alunos).toString());
    }

    /** Taps a home button and starts the trainees list it asks for. */
    private ActivityController<ActivityAlunos> alunos(int button) {
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityAlunos.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity's whole lifecycle up to resumed, so its list has loaded when
        // the caller gets it.
        return Robolectric.buildActivity(ActivityAlunos.class, intent).setup();
    }

    /** Each row's name and e-mail as the list shows them. */
    private static List<String> rows(ActivityAlunos alunos) {
        ListView list = alunos.findViewById(R.id.lst_meus_alunos);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Building each row with a null convertView reads the adapter's data without depending
            // on which children the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txt_alunos_nome)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txt_alunos_email)).getText());
        }
        return rows;
    }

    /** Opens a row's menu (its "more" button) and picks an item: 0 editar, 1 remover. */
    private static void rowMenu(ActivityAlunos alunos, int row, int item) {
        ListView list = alunos.findViewById(R.id.lst_meus_alunos);
        // The menu button is clicked on a laid-out child, so the list must have at least row + 1
        // children first.
        Backend.waitFor("the rows", () -> list.getChildCount() > row);
        View more = list.getChildAt(row).findViewById(R.id.more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // Backend.pick chooses the item at this index from the menu that the button opened.
        Backend.pick(alunos, item);
    }

    private static void fill(ActivityManagerAddAluno add, String[] values) {
        // The ids follow the order of the values array: name, last name, e-mail, password. A fifth
        // element, such as a case's message, is ignored.
        int[] fields = {R.id.edt_name, R.id.edt_lastname, R.id.edt_email, R.id.edt_password};
        for (int i = 0; i < fields.length; i++) ((EditText) add.findViewById(fields[i])).setText(values[i]);
    }
}
