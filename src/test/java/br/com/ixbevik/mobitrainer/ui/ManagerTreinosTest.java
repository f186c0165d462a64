/*
 * Exercises a trainer's screens for managing a trainee's training series end to end under
 * Robolectric, checking both what the lists show and the JSON that Backend.state() holds. Most
 * tests start from treinos(), which logs the trainer in and opens the trainee's series. Each
 * following screen is built from the intent the previous one started via getNextStartedActivity,
 * and its result is handed back with receiveResult so the launching list refreshes. Work that
 * finishes later is awaited with Backend.waitFor on a visible sign, such as a toast text or a row
 * count. Backend is reset before every test, so each test starts from the same data.
 */
package br.com.ixbevik.mobitrainer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.AddExercisesTransaction;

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

/** A trainer's screens for a trainee's series and their exercises, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTreinosTest {

    /**
     * Set by treinos() to the home screen returned by the trainer's login.
     */
    private MainActivity home;

    @Before
    public void reset() {
        // Every test expects the same starting data, for example the two series Treino A and
        // Treino B, so the backend is reset before each one.
        Backend.reset();
    }

    @Test
    public void addsASerieAfterTheFormsRefusals() throws Exception {
        ActivityManagerTreinos treinos = treinos().get();
        // The trainee's training_changed stamp is read before the change, so the last assert can
        // check that the save moved it forward.
        long changed = trainingChanged();
        assertEquals("[Treino A - Superiores, Treino B - Inferiores]", rows(treinos).toString());
        treinos.findViewById(R.id.fab).performClick();
        // On the "+" menu, item 0 opens the blank add form; addsAReadySerieFromTheCatalogue uses
        // item 1 for the catalogue.
        Backend.pick(treinos, 0);
        Intent next = shadowOf(treinos).getNextStartedActivity();
        ActivityManagerAddSerie add = Robolectric.buildActivity(ActivityManagerAddSerie.class, next).setup().get();

        List<Runnable> tasks = new ArrayList<>();
        // While this override is set, AsyncTasks are collected in tasks instead of run. An empty
        // list after each refused save shows that the form made no request.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Each case breaks one rule, and the rules are checked in this order: name present, name
        // longer than two characters ("AB" is refused), difficulty not at position 0, both dates
        // or neither, and start before end.
        String[][] cases = { // name, difficulty, start, end, message
                {"", "1", "", "", "Preencha o campo nome"},
                {"AB", "1", "", "", "Utilize um nome maior"},
                {"Treino C", "0", "", "", "Escolha um nível de dificuldade"},
                {"Treino C", "1", "01/03/2030", "", "Escolha uma data de fim"},
                {"Treino C", "1", "", "31/03/2030", "Escolha uma data de início"},
                {"Treino C", "1", "31/03/2030", "01/03/2030", "A data de início precisa ser menor que a data de fim"},
        };
        for (String[] c : cases) {
            // Clearing the shadow dialogs makes Backend.alertMessage() read the alert from this
            // case only, not from the one before.
            ShadowAlertDialog.reset();
            fill(add, c);
            shadowOf(add).clickMenuItem(R.id.action_save);
            assertEquals(c[4], Backend.alertMessage());
            assertTrue(c[4], tasks.isEmpty());
        }
        // Passing null restores the normal executor so the valid save below really runs.
        ShadowPausedAsyncTask.overrideExecutor(null);

        // The form takes dates as dd/MM/yyyy; the backend stores them as yyyy-MM-dd, so
        // "01/03/2030" becomes "2030-03-01".
        fill(add, new String[] {"Treino C", "3", "01/03/2030", "31/03/2030"});
        ((EditText) add.findViewById(R.id.edt_descricao)).setText("Core e cardio.");
        shadowOf(add).clickMenuItem(R.id.action_save);
        // The form finishes only after the save returns, so isFinishing marks when the backend has
        // the new serie.
        Backend.waitFor("the add", add::isFinishing);
        assertEquals("Série adicionada com sucesso!", ShadowToast.getTextOfLatestToast());
        JSONObject serie = last(series());
        // The expected values are user 2 (the trainee), spinner position 3 stored as difficulty 3,
        // status 1 for an active serie, and order 3, which places it after the two existing
        // series.
        assertEquals("2 Treino C Core e cardio. 3 2030-03-01 2030-03-31 1 3", serie.getInt("user_id") + " " + serie.getString("name") + " "
                + serie.getString("description") + " " + serie.getInt("difficulty") + " " + serie.getString("date_init") + " "
                + serie.getString("date_end") + " " + serie.getInt("status") + " " + serie.getInt("order"));
        // The series list only shows Treino C once the add form's result has been delivered back
        // to it.
        shadowOf(treinos).receiveResult(next, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("[Treino A - Superiores, Treino B - Inferiores, Treino C]", rows(treinos).toString());
        assertTrue(trainingChanged() > changed);
    }

    @Test
    public void addsAReadySerieFromTheCatalogue() throws Exception {
        ActivityManagerTreinos treinos = treinos().get();
        long changed = trainingChanged();
        treinos.findViewById(R.id.fab).performClick();
        // Item 1 of the "+" menu opens the catalogue of ready-made series.
        Backend.pick(treinos, 1);
        Intent next = shadowOf(treinos).getNextStartedActivity();
        ActivityManagerListaSeries lista = Robolectric.buildActivity(ActivityManagerListaSeries.class, next).setup().get();
        ListView list = lista.findViewById(R.id.lst_exercicios);
        // The catalogue loads after setup, so its adapter starts empty.
        Backend.waitFor("the catalogue", () -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Treino Iniciante A", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Tapping add on a catalogue row finishes the catalogue with a result; the serie itself is
        // created only after that result reaches the series list.
        row.findViewById(R.id.btn_add).performClick();
        assertTrue(lista.isFinishing());

        shadowOf(treinos).receiveResult(next, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        Backend.waitFor("the new serie", () -> rows(treinos).size() == 3);
        assertEquals("[Treino A - Superiores, Treino B - Inferiores, Treino Iniciante A]", rows(treinos).toString());
        JSONObject serie = last(series());
        // The new serie belongs to the trainee, is active, and copies the catalogue serie's three
        // entries: two exercises ("E") and one combined set ("C"), each with its execution.
        assertEquals("2 1 [{\"type\":\"E\",\"id\":1,\"execution\":\"3x10\"},{\"type\":\"E\",\"id\":2,\"execution\":\"3x10\"},"
                + "{\"type\":\"C\",\"id\":101,\"execution\":\"3 voltas\"}]", serie.getInt("user_id") + " " + serie.getInt("status") + " "
                + serie.getJSONArray("exercises"));
        assertTrue(trainingChanged() > changed);
    }

    @Test
    public void updatesASerieFromItsRowMenu() throws Exception {
        ActivityManagerTreinos treinos = treinos().get();
        long changed = trainingChanged();
        // On an active row, menu item 1 opens the edit form; item 0 disables the serie, as the
        // next test shows.
        rowMenu(treinos, 0, 1);
        Intent next = shadowOf(treinos).getNextStartedActivity();
        ActivityManagerUpdSerie upd = Robolectric.buildActivity(ActivityManagerUpdSerie.class, next).setup().get();
        // The form opens filled from the serie: its name, spinner position 1 for difficulty 1, and
        // its description.
        assertEquals("Treino A - Superiores 1 Peito, costas e braços.", text(upd, R.id.edt_nome) + " "
                + ((Spinner) upd.findViewById(R.id.edt_dificuldade)).getSelectedItemPosition() + " " + text(upd, R.id.edt_descricao));
        fill(upd, new String[] {"Treino A - Peito", "2", "01/02/2030", "28/02/2030"});
        shadowOf(upd).clickMenuItem(R.id.action_save);
        Backend.waitFor("the update", upd::isFinishing);
        assertEquals("Série atualizada com sucesso!", ShadowToast.getTextOfLatestToast());

        // Treino A is the first entry in the backend's series array, so the update is read from
        // index 0.
        JSONObject serie = series().getJSONObject(0);
        assertEquals("Treino A - Peito 2 2030-02-01 2030-02-28", serie.getString("name") + " " + serie.getInt("difficulty") + " "
                + serie.getString("date_init") + " " + serie.getString("date_end"));
        shadowOf(treinos).receiveResult(next, shadowOf(upd).getResultCode(), shadowOf(upd).getResultIntent());
        assertEquals("[Treino A - Peito, Treino B - Inferiores]", rows(treinos).toString());
        assertTrue(trainingChanged() > changed);
    }

    @Test
    public void disablesEnablesAndDeletesASerie() throws Exception {
        ActivityManagerTreinos treinos = treinos().get();
        long changed = trainingChanged();
        // Disabling Treino A moves it under the "SÉRIES FORA DO TREINO" header, which takes its
        // own row, so the list grows from two rows to three.
        rowMenu(treinos, 0, 0);
        Backend.waitFor("the disable", () -> "Série desativada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Treino B - Inferiores, SÉRIES FORA DO TREINO, Treino A - Superiores]", rows(treinos).toString());
        // Status 2 marks a disabled serie; 1 is an active one.
        assertEquals(2, series().getJSONObject(0).getInt("status"));
        assertTrue(trainingChanged() > changed);

        // Row 2 is now the disabled Treino A. On a disabled row, menu item 2 enables the serie and
        // item 1 removes it.
        rowMenu(treinos, 2, 2);
        Backend.waitFor("the enable", () -> "Série ativada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Treino B - Inferiores, Treino A - Superiores]", rows(treinos).toString());
        // Once enabled, the serie gets order 3 and goes last among the active series, so Treino B
        // now comes first.
        assertEquals("1 3", series().getJSONObject(0).getInt("status") + " " + series().getJSONObject(0).getInt("order"));

        // Treino A is disabled again, from its new position at row 1; the three rows (header
        // included) show it is back under the header before the removal.
        rowMenu(treinos, 1, 0);
        Backend.waitFor("the disable", () -> rows(treinos).size() == 3);
        rowMenu(treinos, 2, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja remover a série Treino A - Superiores ?", shadowOf(confirm).getMessage().toString());
        // Removal happens only after the confirmation's positive button; the message names the
        // serie being removed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor("the removal", () -> "Série removida com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Treino B - Inferiores]", rows(treinos).toString());
        assertEquals(1, series().length());
        // Only Treino B's serie is left on the backend.
        assertEquals("s-12-inferiores", series().getJSONObject(0).getString("publickey"));
    }

    @Test
    public void editsASeriesExercisesFromTheLibraryAndTheSuperseries() throws Exception {
        ActivityManagerTreinos treinos = treinos().get();
        ListView series = treinos.findViewById(R.id.lst_meus_treinos);
        // A serie row's click opens its exercises; getChildAt needs the row laid out, which
        // treinos() has already waited for.
        series.getChildAt(0).performClick();
        ActivityManagerExercicio exercicio = Robolectric.buildActivity(ActivityManagerExercicio.class,
                shadowOf(treinos).getNextStartedActivity()).setup().get();
        // Exercises show their execution after the name; combined sets show their number of
        // rounds.
        assertEquals("[Supino reto 3x12, Supino inclinado com halteres 3x10, Bi-set de braços 3 voltas, Circuito funcional 2 voltas]",
                exercises(exercicio).toString());

        // A row opens the exercise's details; a combined set opens its exercises.
        ListView list = exercicio.findViewById(R.id.lst_exercicios);
        // Position 0 is a single exercise, so the click opens its details screen.
        list.performItemClick(null, 0, 0);
        ActivityExercicioDetalhes detalhes = Robolectric.buildActivity(ActivityExercicioDetalhes.class,
                shadowOf(exercicio).getNextStartedActivity()).setup().get();
        assertEquals("Supino reto", text(detalhes, R.id.tvExerciseTitle));
        // Position 2 is the combined set "Bi-set de braços", so the click opens the combined-set
        // screen instead.
        list.performItemClick(null, 2, 2);
        ActivityExercicioCombinado combinado = Robolectric.buildActivity(ActivityExercicioCombinado.class,
                shadowOf(exercicio).getNextStartedActivity()).setup().get();
        assertEquals("Bi-set de braços", text(combinado, R.id.tvExerciseCombName));

        // Remove the combined set, then add it back from the superseries: it goes to the end.
        long changed = trainingChanged();
        // The "more" button is reached through the laid-out child row, so the test waits until at
        // least three rows exist.
        Backend.waitFor("the rows", () -> list.getChildCount() > 2);
        list.getChildAt(2).findViewById(R.id.more).performClick();
        // Item 0 of an exercise's menu asks to remove it; the removal runs only after
        // confirmation.
        Backend.pick(exercicio, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor("the removal", () -> "Exercício removido".equals(ShadowToast.getTextOfLatestToast()));
        // saved() prints type, id and execution: E1 is Supino reto, E7 is the inclined press, and
        // C101, the combined set just removed, is gone.
        assertEquals("[E1 3x12, E7 3x10, C102 2 voltas]", saved());
        assertEquals("[Supino reto 3x12, Supino inclinado com halteres 3x10, Circuito funcional 2 voltas]", exercises(exercicio).toString());
        assertTrue(trainingChanged() > changed);

        Intent next = fab(exercicio, 1);
        ActivityManagerListaSuperSeries superseries = Robolectric.buildActivity(ActivityManagerListaSuperSeries.class, next).setup().get();
        ListView ss = superseries.findViewById(R.id.lst_exercicios);
        Backend.waitFor("the superseries", () -> ss.getAdapter().getCount() == 2);
        // The first superserie on offer is C101. It comes back at the end of the list, not at its
        // old place, and with an empty execution ("C101 ").
        ss.getAdapter().getView(0, null, ss).findViewById(R.id.btn_add).performClick();
        shadowOf(exercicio).receiveResult(next, shadowOf(superseries).getResultCode(), shadowOf(superseries).getResultIntent());
        Backend.waitFor("the superserie", () -> exercises(exercicio).size() == 4);
        assertEquals("[E1 3x12, E7 3x10, C102 2 voltas, C101 ]", saved());

        // Add an exercise from the library: every exercise, or the trainer's own.
        next = fab(exercicio, 0);
        ActivityManagerListaExercicios library = Robolectric.buildActivity(ActivityManagerListaExercicios.class, next).setup().get();
        // The library shows two tabs as fragments whose lists fill in later, so the test waits
        // until both fragments exist and the first tab lists 8 exercises.
        Backend.waitFor("the library", () -> library.getSupportFragmentManager().getFragments().size() == 2
                && names(library, 0).size() == 8);
        assertEquals("[Agachamento búlgaro, Supino inclinado com halteres]", names(library, 1).toString());
        ListView mine = library.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lst_exercicios);
        // The first of the trainer's own exercises, Agachamento búlgaro, is saved as E8, again
        // with an empty execution.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.btn_add).performClick();
        shadowOf(exercicio).receiveResult(next, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        Backend.waitFor("the exercise", () -> "Exercício adicionado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[E1 3x12, E7 3x10, C102 2 voltas, C101 , E8 ]", saved());
        // Bi-set de braços and Agachamento búlgaro have no execution, so their rows show the name
        // only.
        assertEquals("[Supino reto 3x12, Supino inclinado com halteres 3x10, Circuito funcional 2 voltas, Bi-set de braços, Agachamento búlgaro]",
                exercises(exercicio).toString());

        // Change an exercise's execution.
        list.getChildAt(1).findViewById(R.id.more).performClick();
        // Item 1 of an exercise's menu opens a dialog to edit its execution; the test waits until
        // the dialog is showing before filling it.
        Backend.pick(exercicio, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Backend.waitFor("the dialog", dialog::isShowing);
        ((EditText) dialog.findViewById(R.id.dialog1Edittext)).setText("4x8");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor("the execution", () -> "Execução alterada".equals(ShadowToast.getTextOfLatestToast()));
        // Only row 1's entry, E7, changes, from 3x10 to 4x8; the order of the other entries stays
        // the same.
        assertEquals("[E1 3x12, E7 4x8, C102 2 voltas, C101 , E8 ]", saved());
    }

    @Test
    public void aSuperserieAddedToASerieDeletedMeanwhileShowsTheBackendsError() throws Exception {
        ActivityManagerTreinos treinos = treinos().get();
        ((ListView) treinos.findViewById(R.id.lst_meus_treinos)).getChildAt(0).performClick();
        ActivityManagerExercicio exercicio = Robolectric.buildActivity(ActivityManagerExercicio.class,
                shadowOf(treinos).getNextStartedActivity()).setup().get();
        // The trainer deletes the serie from another device.
        Backend.api("trainingmanager/delserie", "apikey", "key-trainer-1", "serie_publickey", "s-11-superiores");

        Intent next = fab(exercicio, 1);
        ActivityManagerListaSuperSeries superseries = Robolectric.buildActivity(ActivityManagerListaSuperSeries.class, next).setup().get();
        ListView ss = superseries.findViewById(R.id.lst_exercicios);
        Backend.waitFor("the superseries", () -> ss.getAdapter().getCount() == 2);
        ss.getAdapter().getView(0, null, ss).findViewById(R.id.btn_add).performClick();
        shadowOf(exercicio).receiveResult(next, shadowOf(superseries).getResultCode(), shadowOf(superseries).getResultIntent());
        // Adding to a serie that no longer exists makes the backend answer 404, and the screen
        // shows that code in its sync-failure alert.
        assertEquals("Falha ao sincronizar.\nErro - 404", Backend.alertMessage());
    }

    @Test
    public void aSuperserieChosenWhileTheScreenWasRecreatedIsAdded() throws Exception {
        ActivityManagerTreinos treinos = treinos().get();
        ((ListView) treinos.findViewById(R.id.lst_meus_treinos)).getChildAt(0).performClick();
        Intent open = shadowOf(treinos).getNextStartedActivity();
        ActivityManagerExercicio exercicio = Robolectric.buildActivity(ActivityManagerExercicio.class, open).setup().get();
        ActivityManagerListaSuperSeries superseries = Robolectric.buildActivity(ActivityManagerListaSuperSeries.class,
                fab(exercicio, 1)).setup().get();
        ListView ss = superseries.findViewById(R.id.lst_exercicios);
        Backend.waitFor("the superseries", () -> ss.getAdapter().getCount() == 2);
        ss.getAdapter().getView(0, null, ss).findViewById(R.id.btn_add).performClick();

        // The system recreated the exercises' screen meanwhile: the result comes before its onResume.
        ActivityController<ActivityManagerExercicio> recreated = Robolectric.buildActivity(ActivityManagerExercicio.class, open).create().start();
        // The superserie list's result is passed by calling onActivityResult directly, with the
        // request code the test supplies.
        recreated.get().onActivityResult(200, shadowOf(superseries).getResultCode(), shadowOf(superseries).getResultIntent());
        recreated.resume();
        Backend.waitFor("the superserie", () -> exercises(recreated.get()).size() == 5);
        // The existing C101 stays in place and the new C101 is added at the end, so one combined
        // set can appear twice in a serie; this makes 5 entries.
        assertEquals("[E1 3x12, E7 3x10, C101 3 voltas, C102 2 voltas, C101 ]", saved());
    }

    @Test
    public void theCataloguesKeepWorkingWhenRecreatedWithASearch() {
        ActivityManagerTreinos treinos = treinos().get();
        // Both catalogue screens are checked in the same way, each opened with a plain intent from
        // the series list.
        for (ActivityController<?> lista : new ActivityController<?>[] {
                Robolectric.buildActivity(ActivityManagerListaSeries.class, new Intent(treinos, ActivityManagerListaSeries.class)).setup(),
                Robolectric.buildActivity(ActivityManagerListaSuperSeries.class, new Intent(treinos, ActivityManagerListaSuperSeries.class)).setup()}) {
            ListView list = lista.get().findViewById(R.id.lst_exercicios);
            Backend.waitFor("the catalogue", () -> list.getAdapter().getCount() > 0);
            ((EditText) lista.get().findViewById(R.id.edt_search)).setText("Treino");
            // recreate() builds a new activity with a typed search in its state. The list is
            // looked up again, because the old ListView belonged to the previous instance.
            lista.recreate();
            ListView again = lista.get().findViewById(R.id.lst_exercicios);
            // The new list may not have an adapter yet, so the wait checks for null before
            // counting rows.
            Backend.waitFor("the catalogue again", () -> again.getAdapter() != null && again.getAdapter().getCount() > 0);
        }
    }

    @Test
    public void theTraineesNextUpdateCheckBringsAnExerciseTheTrainerAdded() throws Exception {
        // Logs in as the trainee, whose app stores serie 11's exercises in the local
        // TableExercise.
        MainActivity app = Backend.login("aluno@example.com", "aluno123");
        TableExercise table = new TableExercise(app);
        // Before the trainer's change, the local table has serie 11's four entries.
        assertEquals("[Supino reto, Supino inclinado com halteres, Bi-set de braços, Circuito funcional]", names(table).toString());
        // The app compares the server's stamp with its own clock at the last download, to the second.
        Thread.sleep(1000);

        // The trainer's app saves serie 11 with Rosca direta added, as ActivityManagerExercicio.addexercise sends it.
        User trainer = new User();
        trainer.setApiKey("key-trainer-1");
        // The list sent repeats serie 11's four current entries with their executions and adds
        // exercise id 4 with an empty execution, using the exe_id, exe_exec and exe_type keys.
        String exercises = "[{\"exe_id\":1,\"exe_exec\":\"3x12\",\"exe_type\":\"E\"},{\"exe_id\":7,\"exe_exec\":\"3x10\",\"exe_type\":\"E\"},"
                + "{\"exe_id\":101,\"exe_exec\":\"3 voltas\",\"exe_type\":\"C\"},{\"exe_id\":102,\"exe_exec\":\"2 voltas\",\"exe_type\":\"C\"},"
                + "{\"exe_id\":4,\"exe_exec\":\"\",\"exe_type\":\"E\"}]";
        // addexercises runs the request directly and returns the backend's answer; "OK" means it
        // was accepted.
        assertEquals("OK", new AddExercisesTransaction(app, trainer, "s-11-superiores", exercises).addexercises());

        // The trainee's next sync must bring the newer serie down, after which the table holds
        // five names.
        Backend.nextSync(app, () -> names(table).size() == 5);
        assertEquals("[Supino reto, Supino inclinado com halteres, Bi-set de braços, Circuito funcional, Rosca direta]", names(table).toString());
    }

    /** Logs the trainer in and opens the trainee's series from the home's trainings button and the trainees list. */
    private ActivityController<ActivityManagerTreinos> treinos() {
        // Logs in as the trainer and keeps the home screen in the shared field.
        home = Backend.login("trainer@example.com", "trainer123");
        home.findViewById(R.id.btn_home_treinos).performClick();
        ActivityAlunos alunos = Robolectric.buildActivity(ActivityAlunos.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((ListView) alunos.findViewById(R.id.lst_meus_alunos)).performItemClick(null, 0, 0);
        ActivityController<ActivityManagerTreinos> treinos =
                Robolectric.buildActivity(ActivityManagerTreinos.class, shadowOf(alunos).getNextStartedActivity()).setup();
        // The series load after setup; rows() returns an empty list until they have arrived.
        Backend.waitFor("the series", () -> !rows(treinos.get()).isEmpty());
        return treinos;
    }

    /** Each row's serie name, or the header's text. */
    private static List<String> rows(ActivityManagerTreinos treinos) {
        ListView list = treinos.findViewById(R.id.lst_meus_treinos);
        List<String> rows = new ArrayList<>();
        // The adapter is checked on every pass, so before the list is filled the method returns an
        // empty list rather than failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.txt_treino_nome);
            // Header rows have no serie name view, so their separator text is read instead, for
            // example "SÉRIES FORA DO TREINO".
            rows.add(name != null ? name.getText().toString() : ((TextView) row.findViewById(R.id.separator)).getText().toString());
        }
        return rows;
    }

    /** Opens a row's menu (its "more" button) and picks an item. */
    private static void rowMenu(ActivityManagerTreinos treinos, int row, int item) {
        ListView list = treinos.findViewById(R.id.lst_meus_treinos);
        // getChildAt works only on rows that are laid out, so the method first waits until the
        // list has more children than the row index.
        Backend.waitFor("the rows", () -> list.getChildCount() > row);
        list.getChildAt(row).findViewById(R.id.more).performClick();
        // Which action an item number picks depends on the row; see the tests above.
        Backend.pick(treinos, item);
    }

    /** Taps the exercises' "+" and picks 0 (exercise) or 1 (superserie); returns the list screen's intent. */
    private static Intent fab(ActivityManagerExercicio exercicio, int item) {
        exercicio.findViewById(R.id.fab).performClick();
        Backend.pick(exercicio, item);
        // The list screen is not built here; the caller builds it from this intent and later
        // passes that intent to receiveResult.
        return shadowOf(exercicio).getNextStartedActivity();
    }

    /** Each row's name and execution. */
    private static List<String> exercises(ActivityManagerExercicio exercicio) {
        ListView list = exercicio.findViewById(R.id.lst_exercicios);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView exec = row.findViewById(R.id.txt_exercicio_exec);
            // The execution is appended only while its view is visible, so entries without an
            // execution show their bare name.
            rows.add(((TextView) row.findViewById(R.id.txt_exercicio_nome)).getText()
                    + (exec.getVisibility() == View.VISIBLE ? " " + exec.getText() : ""));
        }
        return rows;
    }

    /** The names a library tab lists (0 every exercise, 1 the trainer's). */
    private static List<String> names(ActivityManagerListaExercicios library, int tab) {
        View page = library.getSupportFragmentManager().getFragments().get(tab).getView();
        // Before a tab's fragment has a view, page is null and the method returns an empty list,
        // so waitFor can keep polling it.
        ListView list = page == null ? null : page.findViewById(R.id.lst_exercicios);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The names of serie 11's pending exercises, as the trainee's ActivityExercicio lists them. */
    private static List<String> names(TableExercise table) {
        List<String> names = new ArrayList<>();
        // The 11 selects serie 11; the 0 is passed through as the trainee's exercise list passes
        // it.
        for (Exercise e : table.getAllExerciseByTraining(11, 0)) names.add(e.getName());
        return names;
    }

    /** Serie 11's exercise list on the backend: type, id and execution of each. */
    private static String saved() throws Exception {
        // Serie 11 is the first entry in the backend's series array, so index 0 is read.
        JSONArray list = series().getJSONObject(0).getJSONArray("exercises");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = list.getJSONObject(i);
            // Writing type and id together gives entries such as "E1 3x12". An empty execution
            // leaves a trailing space, as in "C101 ".
            out.add(e.getString("type") + e.getInt("id") + " " + e.getString("execution"));
        }
        return out.toString();
    }

    private static String text(Activity a, int id) {
        // The view must be a TextView or one of its subclasses, such as EditText, or the cast
        // throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** When the trainee's trainings last changed on the backend (ms). */
    private static long trainingChanged() throws Exception {
        // Index 1 in the backend's users array is the trainee; the stamp moves forward each time
        // one of that trainee's series changes.
        return Backend.state().getJSONObject("db").getJSONArray("users").getJSONObject(1).getJSONObject("stamps").getLong("training_changed");
    }

    private static JSONArray series() throws Exception {
        // Reads the backend's current state on every call, so the values seen after an action are
        // never stale.
        return Backend.state().getJSONObject("db").getJSONArray("series");
    }

    private static JSONObject last(JSONArray a) throws Exception {
        // With an empty array the index is -1, and getJSONObject throws.
        return a.getJSONObject(a.length() - 1);
    }

    /**
     * values holds name, spinner position, start and end dates; a fifth element, as in the refusal
     * cases, is ignored.
     */
    private static void fill(Activity form, String[] values) {
        ((EditText) form.findViewById(R.id.edt_nome)).setText(values[0]);
        ((Spinner) form.findViewById(R.id.edt_dificuldade)).setSelection(Integer.parseInt(values[1]));
        ((TextView) form.findViewById(R.id.edt_datainicio)).setText(values[2]);
        ((TextView) form.findViewById(R.id.edt_datafim)).setText(values[3]);
        // The condition is true at once; the call is made for what Backend.waitFor does before it
        // checks the condition, which the label ties to the spinner's selection settling before
        // the save.
        Backend.waitFor("the spinner's selection", () -> true);
    }
}
