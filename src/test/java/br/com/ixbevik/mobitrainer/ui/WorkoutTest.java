/*
 * Checks a trainee's workout flow, logged in as the seeded trainee, on training 11. workout()
 * builds ActivityExercicio for that training directly, and Backend.follow builds the activity from
 * an intent that a tap started. row builds a row through the adapter, and note types a quick note
 * and confirms it. The rest timer is driven by advancing the paused main looper's clock with
 * idleFor. The tests cover the series list, notes, finishing a workout and its history sync,
 * combined sets, circuits with their detail, execution and video screens, and a finish made
 * offline and sent by a later sync.
 */
package br.com.ixbevik.mobitrainer.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.objects.History;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** A trainee's workout: the series list, a serie's exercises, notes, the rest timer, finishing and the history sync. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

    /**
     * The seeded title and description of training 11. They are checked in the series list and
     * passed as extras by workout().
     */
    private static final String SERIE_A = "Treino A - Superiores", SERIE_A_DESC = "Peito, costas e braços.";

    @Before
    public void resetBackend() {
        Backend.reset();
    }

    @Test
    public void aWorkoutFromTheListToTheSyncedHistory() throws Exception {
        MainActivity home = Backend.login("aluno@example.com", "aluno123");
        home.findViewById(R.id.btn_home_treinos).performClick();
        ActivityTreinos treinos = Backend.follow(home, ActivityTreinos.class);
        ListView series = treinos.findViewById(R.id.lst_meus_treinos);
        View first = row(series, 0);
        assertEquals(SERIE_A, ((TextView) first.findViewById(R.id.txt_treino_nome)).getText().toString());
        // Tapping the description opens ActivityDescricao with the text in its "texto" extra.
        first.findViewById(R.id.txt_treino_desc).performClick();
        assertEquals(SERIE_A_DESC, Backend.follow(treinos, ActivityDescricao.class).getIntent().getStringExtra("texto"));
        // Tapping the row itself opens the serie's exercises.
        series.performItemClick(first, 0, 0);
        ActivityExercicio workout = Backend.follow(treinos, ActivityExercicio.class);

        // rows: the serie's description, then two exercises, the combined set and the circuit
        ListView list = workout.findViewById(R.id.lst_exercicios);
        assertEquals(5, list.getAdapter().getCount());

        // the rest time picked in its dialog counts down and ends with the alarm
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://br.com.ixbevik.mobitrainer/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        workout.findViewById(R.id.txt_tempo).performClick();
        // Item 1 of the rest dialog is the 30-second choice, as the next assertion shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TextView timer = workout.findViewById(R.id.txt_timer);
        assertEquals("00:30", timer.getText().toString());
        workout.findViewById(R.id.txt_start).performClick();
        // After 10 of the 30 seconds, the timer shows 00:20.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:20", timer.getText().toString());
        // Another 21 seconds makes 31 in total, past the 30. The countdown ends, the timer resets
        // to 00:30 and start is offered again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("00:30", timer.getText().toString());
        assertEquals(View.VISIBLE, workout.findViewById(R.id.txt_start).getVisibility());
        // a cancel stops the countdown at once: a start right after it counts alone
        workout.findViewById(R.id.txt_start).performClick();
        // At 5.5 s the old countdown would show 00:25. If cancel left it running, by 6.2 s it
        // would read 00:24, not the fresh 00:30 checked below.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5500));
        workout.findViewById(R.id.txt_cancel).performClick();
        workout.findViewById(R.id.txt_start).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("00:30", timer.getText().toString());
        workout.findViewById(R.id.txt_cancel).performClick();

        // The note goes on row 1, the first exercise. It contains a semicolon, which the
        // annotations string below must not keep.
        note(row(list, 1), "20 kg; fácil");
        // A finished exercise leaves position 1, so tapping that position four times finishes each
        // of the four exercise rows in turn.
        for (int left = 4; left > 0; left--) row(list, 1).findViewById(R.id.txt_concluir).performClick();
        // With every exercise done, the restart panel with the feedback field appears.
        assertEquals(View.VISIBLE, workout.findViewById(R.id.lyt_exercicio_reiniciar).getVisibility());
        ((EditText) workout.findViewById(R.id.edt_feedback)).setText("Bom treino");
        workout.findViewById(R.id.btn_exercicio_reiniciar).performClick();
        // Finishing sends the history asynchronously, and this toast marks that the send is done.
        Backend.waitFor("the history sync", () -> "Enviado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));

        // the row went out and came back from the backend's history; the exercises are to do again
        assertTrue(new TableHistory(workout).getAllNotSyncHistory().isEmpty());
        int rows = 0;
        // Training 11's history holds two rows: the one that went out, now back from the backend,
        // and one more.
        for (History h : new TableHistory(workout).getAllHistory()) if (h.getTrainingID() == 11) rows++;
        assertEquals(2, rows);
        // Finishing resets training 11's exercises, so none of them count as done.
        assertEquals(0, new TableExercise(workout).getDoneExerciseCountByTrainingId(11));
        assertEquals(View.VISIBLE, list.getVisibility());
        JSONArray history = Backend.state().getJSONObject("db").getJSONArray("history");
        JSONObject sent = history.getJSONObject(history.length() - 1);
        // The backend's history has grown to three entries, and the last one is this workout.
        assertEquals(3, history.length());
        assertEquals(11, sent.getInt("serie_id"));
        assertEquals("Bom treino", sent.getString("description"));
        // Each exercise appears as "name:note;" in list order. The note's "; " was stored as ", ",
        // so the semicolon stays only as the separator.
        assertEquals("Supino reto:20 kg, fácil;Supino inclinado com halteres:;Bi-set de braços:;Circuito funcional:;", sent.getString("annotations"));
    }

    @Test
    public void aCombinedSetAndACircuitOpenTheirOwnExercises() {
        Backend.login("aluno@example.com", "aluno123");
        ActivityExercicio workout = workout();
        // Row 3 is the combined set, after the description and the two exercises.
        row(workout.findViewById(R.id.lst_exercicios), 3).performClick();
        ActivityExercicioCombinado combined = Backend.follow(workout, ActivityExercicioCombinado.class);
        ListView set = combined.findViewById(R.id.lst_exercicios_in_circuit);
        // The set's list holds its description and its two exercises.
        assertEquals(3, set.getAdapter().getCount());
        // position 0 is the set's description: no exercise; the rows after it open their own exercise
        set.performItemClick(row(set, 0), 0, 0);
        assertNull(shadowOf(combined).getNextStartedActivity());
        set.performItemClick(row(set, 1), 1, 1);
        // Row 1 opens the details of the set's first exercise.
        ActivityExercicioDetalhes details = Backend.follow(combined, ActivityExercicioDetalhes.class);
        assertEquals("Rosca direta", ((TextView) details.findViewById(R.id.tvExerciseTitle)).getText().toString());
        // its frames and video thumbnail come from the backend; the video plays in the player
        Backend.waitFor("the frames", () -> shows(details.findViewById(R.id.ivImg1)) && shows(details.findViewById(R.id.ivImg2))
                && details.findViewById(R.id.ivPlayBtn).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.ivPlayBtn).performClick();
        // The player shows the video id stored for this exercise.
        assertEquals("r0scaDireta", cued(Backend.follow(details, PlayerActivity.class)));
        // stored with no video at all, it offers none
        TableExercise table = new TableExercise(details);
        Exercise curl = table.getExercise(details.getIntent().getIntExtra("TableID", 0));
        // The exercise is saved locally with a null video, and the details screen is rebuilt from
        // that stored row.
        curl.setVideo(null);
        table.updateExercise(curl);
        ActivityExercicioDetalhes noVideo = Robolectric.buildActivity(ActivityExercicioDetalhes.class, details.getIntent()).setup().get();
        Backend.waitFor("the frames", () -> shows(noVideo.findViewById(R.id.ivImg1)) && shows(noVideo.findViewById(R.id.ivImg2)));
        // With no video, the whole video frame is hidden.
        assertEquals(View.GONE, noVideo.findViewById(R.id.videoFrameBox).getVisibility());

        // Circuit 102 belongs to training 11.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityExercicioInCircuit.class)
                .putExtra("CircuitID", 102).putExtra("TrainingID", 11);
        ActivityExercicioInCircuit circuit = Robolectric.buildActivity(ActivityExercicioInCircuit.class, intent).setup().get();
        ListView stations = circuit.findViewById(R.id.lst_exercicios_in_circuit);
        assertEquals(3, stations.getAdapter().getCount());
        View squat = row(stations, 0);
        assertEquals("Quadríceps", ((TextView) squat.findViewById(R.id.txt_exercicio_musculo)).getText().toString());
        squat.findViewById(R.id.btn_exercicio_descricao).performClick();
        // The description button passes the exercise's name in the "nome" extra.
        assertEquals("Agachamento livre", Backend.follow(circuit, ActivityDescricao.class).getIntent().getStringExtra("nome"));
        squat.findViewById(R.id.btn_exercicio_execucao).performClick();
        ActivityExecucao execution = Backend.follow(circuit, ActivityExecucao.class);
        // The execution screen shows its animation once the frames have been fetched.
        Backend.waitFor("the animation", () -> shows(execution.findViewById(R.id.img_execucao_ic_treino)));
        // closed before its frames arrive, it starts no animation
        squat.findViewById(R.id.btn_exercicio_execucao).performClick();
        ActivityController<ActivityExecucao> closed = Robolectric.buildActivity(ActivityExecucao.class,
                shadowOf(circuit).getNextStartedActivity()).create().destroy();
        // The progress bar still turns invisible when the frames arrive. That is the point where
        // the image is checked to still be empty.
        Backend.waitFor("the frames", () -> closed.get().findViewById(R.id.prg_execucao_anim).getVisibility() == View.INVISIBLE);
        assertFalse(shows(closed.get().findViewById(R.id.img_execucao_ic_treino)));
        // frames that can't be fetched leave the screen up, with the download's error
        Robolectric.buildActivity(ActivityExecucao.class, new Intent(circuit, ActivityExecucao.class)
                .putExtra("images", new String[] {"https://offline.example/agachamento-1.png"})).setup();
        // The failed download reports this toast instead of closing the screen.
        Backend.waitFor("the error", () -> "Erro ao baixar animação".equals(ShadowToast.getTextOfLatestToast()));
        squat.findViewById(R.id.btn_exercicio_video).performClick();
        // The station's video button cues that station's video id in the player.
        assertEquals("agach4ment0", cued(Backend.follow(circuit, PlayerActivity.class)));
        row(stations, 1).findViewById(R.id.btn_exercicio_video).performClick();
        // Station 1 has no video, so a toast shows instead of the player.
        assertEquals("Sem Vídeo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoteSavedOnAnExerciseComesBack() {
        Backend.login("aluno@example.com", "aluno123");
        ActivityExercicio workout = workout();
        View bench = row(workout.findViewById(R.id.lst_exercicios), 1);
        note(bench, "20 kg");
        // The second note replaces the first one.
        note(bench, "22 kg");
        // A fresh workout screen reads the notes back from storage, so this shows what was saved,
        // not what was typed.
        ListView list = workout().findViewById(R.id.lst_exercicios);
        assertEquals("22 kg", ((TextView) row(list, 1).findViewById(R.id.txt_notes)).getText().toString());
        // done, it keeps its note; the next done exercise, with none, shows none in its recycled row
        for (int left = 2; left > 0; left--) row(list, 1).findViewById(R.id.txt_concluir).performClick();
        // After two finishes, the bench press with its note sits at position 4.
        View done = row(list, 4);
        assertEquals("22 kg", ((TextView) done.findViewById(R.id.txt_notes)).getText().toString());
        // Passing the done row as convertView checks that the adapter clears a stale note when the
        // next exercise has none.
        assertEquals("", ((TextView) list.getAdapter().getView(5, done, list).findViewById(R.id.txt_notes)).getText().toString());
    }

    @Test
    public void anOfflineFinishKeepsTheRowUnsyncedUntilTheNextSync() throws Exception {
        MainActivity home = Backend.login("aluno@example.com", "aluno123");
        ShadowConnectivityManager network = shadowOf(home.getSystemService(ConnectivityManager.class));
        // With the default network inactive, the finish cannot reach the backend.
        network.setDefaultNetworkActive(false);
        ActivityExercicio workout = workout();
        ListView list = workout.findViewById(R.id.lst_exercicios);
        for (int left = 4; left > 0; left--) row(list, 1).findViewById(R.id.txt_concluir).performClick();
        workout.findViewById(R.id.btn_exercicio_reiniciar).performClick();
        assertEquals("Verifique sua conexão com a internet. Os dados foram salvos e serão enviados automaticamente.",
                Backend.alertMessage());
        TableHistory table = new TableHistory(workout);
        assertEquals(1, table.getAllNotSyncHistory().size());
        assertEquals(11, table.getAllNotSyncHistory().get(0).getTrainingID());
        // The backend still has only the two seeded history entries.
        assertEquals(2, Backend.state().getJSONObject("db").getJSONArray("history").length());

        // back online, the home's next update check sends it
        network.setDefaultNetworkActive(true);
        // Backend.nextSync drives the home's next update check until the local table has no
        // unsynced rows left.
        Backend.nextSync(home, () -> table.getAllNotSyncHistory().isEmpty());
        JSONArray history = Backend.state().getJSONObject("db").getJSONArray("history");
        assertEquals(3, history.length());
        // The third entry, at index 2, is the workout finished offline.
        assertEquals(11, history.getJSONObject(2).getInt("serie_id"));
    }

    private static ActivityExercicio workout() {
        // These are the three extras the series list passes when a row is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityExercicio.class)
                .putExtra("TrainingID", 11).putExtra("TrainingName", SERIE_A).putExtra("TrainingDescription", SERIE_A_DESC);
        return Robolectric.buildActivity(ActivityExercicio.class, intent).setup().get();
    }

    /** The row the list would show at this position. */
    private static View row(ListView list, int position) {
        // A null convertView gives a new row on each call. Clicks on it still reach the adapter's
        // listeners, even though the list does not show it.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean shows(ImageView image) {
        // Only a BitmapDrawable holding a non-null bitmap counts as an image shown, so an empty or
        // placeholder drawable of another type fails.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    /** The video id the player stand-in shows. */
    private static String cued(PlayerActivity player) {
        // The player view's first child is the TextView that holds the cued video id.
        return ((TextView) ((ViewGroup) player.findViewById(R.id.player_view)).getChildAt(0)).getText().toString();
    }

    private static void note(View row, String text) {
        // Tapping the row's notes field opens the quick note dialog.
        row.findViewById(R.id.txt_notes).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialogQuickNoteEdittext)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle(); // the dialog hands the click on through the looper
    }
}
