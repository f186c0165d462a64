/*
 * Drives the history screen through taps, the way a user would, and reads back what it draws. It
 * checks the month calendar, the colours of its cells and the workout list for the chosen day. The
 * trainee tests step from the current month back to the seed's January and tap days, then sync a
 * row stored offline. The trainer test adds a second trainee on the server and opens each
 * trainee's history from the trainee list. The helpers rebuild each grid cell and list row through
 * the adapters, so only colours, labels and icon resources are compared.
 */
package br.com.ixbevik.mobitrainer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.objects.Day;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Histórico: the month calendar with the days that hold workouts, a day's list with its sync state, for the trainee and for the trainer. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void resetBackend() {
        // Each test starts from a fresh backend state, because the counts asserted below, such as
        // three history entries, assume only the seed's rows.
        Backend.reset();
    }

    @Test
    public void theTraineesCalendarMarksTheBackendsDaysAndListsADaysWorkouts() {
        MainActivity home = Backend.login("aluno@example.com", "aluno123");
        home.findViewById(R.id.btn_home_historico).performClick();
        ActivityHistorico hist = Backend.follow(home, ActivityHistorico.class);
        Calendar now = Calendar.getInstance();
        // The calendar opens on the device's current month, so the header is built from the clock
        // with the same full month name and year format.
        assertEquals(String.format("%tB %tY", now, now), header(hist));

        // the seed's workout and class are in January 2025, some months back
        goToJanuary2025(hist);
        // cells returns the day labels drawn in the marked colour: the seed's workout falls on the
        // 6th and its class on the 7th.
        assertEquals("[6, 7]", cells(hist, R.color.marked_day).toString());
        tap(hist, 6);
        // A row reads name | date | type | sync state, where a workout's type is "Treino" and a
        // class's is "Aula".
        assertEquals("[Treino A - Superiores | Mon 6/Jan às 08:30 | Treino | synced]", rows(hist).toString());
        // Only the tapped cell gets the selected colour.
        assertEquals("[6]", cells(hist, R.color.selected_day).toString());
        tap(hist, 7);
        assertEquals("[Spinning | Tue 7/Jan às 07:00 | Aula | synced]", rows(hist).toString());
        tap(hist, 8);
        assertEquals("[]", rows(hist).toString());
        // A day with no entries shows an empty list plus the no-history alert.
        assertEquals(View.VISIBLE, hist.findViewById(R.id.alert_sem_historico).getVisibility());

        // February has none; its leading cells are January's last days, and tapping one goes back with it selected
        hist.findViewById(R.id.btn_hist_addmes).performClick();
        assertEquals("February 2025 []", header(hist) + " " + cells(hist, R.color.marked_day));
        GridView grid = hist.findViewById(R.id.grid_calendar);
        // Position 0 is February 2025's first cell, which belongs to January. Tapping it returns
        // to January with the 27th selected, while the 6th and 7th stay marked.
        grid.performItemClick(null, 0, 0);
        assertEquals("January 2025 [27] [6, 7]", header(hist) + " " + cells(hist, R.color.selected_day) + " " + cells(hist, R.color.marked_day));
    }

    @Test
    public void theSyncItemSendsTheUnsyncedRowsAndTheDayShowsThemSynced() throws Exception {
        MainActivity home = Backend.login("aluno@example.com", "aluno123");
        // a workout finished offline, stored as ActivityExercicio stores it
        History offline = new History();
        // An isSync of 0 is what makes this row show the not-synced icon.
        offline.setIsSync(0);
        offline.setTrainingName("Treino B - Inferiores");
        offline.setTraineeId(2);
        offline.setTrainingID(12);
        offline.setIsClass(0);
        // The end date is the device's current date, so the row sits on today's cell, which the
        // calendar shows on opening.
        offline.setEndDate(AndroidUtils.getCurrentDate());
        // The row goes straight into the local table, so only the sync path can send it to the
        // server.
        new TableHistory(home).addHistory(offline);

        home.findViewById(R.id.btn_home_historico).performClick();
        ActivityHistorico hist = Backend.follow(home, ActivityHistorico.class);
        tapToday(hist);
        // withoutDates drops the date column, because it depends on the clock.
        assertEquals("[Treino B - Inferiores | Treino | not synced]", withoutDates(rows(hist)));

        // Taps the action bar's sync item as a user would.
        shadowOf(hist).clickMenuItem(R.id.action_sync);
        Backend.waitFor("the sync", () -> "Histórico sincronizado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray history = Backend.state().getJSONObject("db").getJSONArray("history");
        JSONObject sent = history.getJSONObject(history.length() - 1);
        // The server already held the seed's workout and class, so the sent row makes three
        // entries and is the last one.
        assertEquals(3, history.length());
        // The sent entry carries the same end date as its datetime, training id 12 as serie_id and
        // trainee id 2 as user_id.
        assertEquals(offline.getEndDate() + " 12 2", sent.getString("datetime") + " " + sent.getInt("serie_id") + " " + sent.getInt("user_id"));
        // Tapping today again reloads the list, which now shows the synced icon.
        tapToday(hist);
        assertEquals("[Treino B - Inferiores | Treino | synced]", withoutDates(rows(hist)));
    }

    @Test
    public void theTrainerSeesTheChosenTraineesHistoryNotAnothers() throws Exception {
        // a second trainee of the same trainer, with workouts on one of Ana's days and on a day of her own
        Backend.api("trainee/add", "apikey", "key-trainer-1", "name", "Bia", "lastname", "Rocha", "email", "bia@example.com", "password", "bia1234");
        JSONArray users = Backend.state().getJSONObject("db").getJSONArray("users");
        // The newly added user is the last entry of users, and its apikey lets the calls below log
        // workouts as that trainee.
        String biaKey = users.getJSONObject(users.length() - 1).getString("apikey");
        // One workout falls on the 6th, the same day as the first trainee's workout, and one on
        // the 20th, hers alone. The shared day shows whether the two trainees' lists get mixed.
        for (String at : new String[] {"2025-01-06 18:00:00", "2025-01-20 19:15:00"}) {
            Backend.api("sync/training", "apikey", biaKey, "serie", "12", "datetime", at, "description", "", "annotations", "");
        }

        MainActivity home = Backend.login("trainer@example.com", "trainer123");
        home.findViewById(R.id.btn_home_historico).performClick();
        // The started intent is only recorded, so the trainee list is built from it by hand,
        // keeping its GO_TO_ACTIVITY extra.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(22, intent.getIntExtra(ActivityAlunos.GO_TO_ACTIVITY, 0));
        ActivityAlunos alunos = Robolectric.buildActivity(ActivityAlunos.class, intent).setup().get();
        // Rows of the trainee list are expected in this order, the seeded trainee first and the
        // added one second.
        String[][] expected = { // title, marked days, January 6th's rows
                {"Ana Lima", "[6, 7]", "[Treino A - Superiores | Mon 6/Jan às 08:30 | Treino | synced]"},
                {"Bia Rocha", "[6, 20]", "[Treino B - Inferiores | Mon 6/Jan às 18:00 | Treino | synced]"},
        };
        for (int i = 0; i < expected.length; i++) {
            ((ListView) alunos.findViewById(R.id.lst_meus_alunos)).performItemClick(null, i, i);
            ActivityHistorico hist = Backend.follow(alunos, ActivityHistorico.class);
            // The trainer's history screen fetches the chosen trainee's rows and announces them
            // with this toast. Resetting the toast afterwards makes the next iteration wait for
            // its own.
            Backend.waitFor("the trainee's history", () -> "HISTÓRICO ATUALIZADO!".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            // The action bar title is the trainee's full name.
            assertEquals(expected[i][0], hist.getSupportActionBar().getTitle().toString());
            goToJanuary2025(hist);
            assertEquals(expected[i][1], cells(hist, R.color.marked_day).toString());
            tap(hist, 6);
            // On the shared 6th, each trainee sees only her own workout and its own time.
            assertEquals(expected[i][2], rows(hist).toString());
        }
    }

    private static String header(ActivityHistorico hist) {
        return ((TextView) hist.findViewById(R.id.txt_hist_mes_atual)).getText().toString();
    }

    /** Steps month by month from the current one to the seed's, as the user would. */
    private static void goToJanuary2025(ActivityHistorico hist) {
        Calendar now = Calendar.getInstance();
        // n is the number of months from January 2025 to now, counted as year * 12 + zero-based
        // month. A clock a year and two months later gives 12 + 2 = 14 steps back.
        int n = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - 2025 * 12;
        for (; n > 0; n--) hist.findViewById(R.id.btn_hist_submes).performClick();
        // Only one of the two loops runs; this one covers a clock set before 2025.
        for (; n < 0; n++) hist.findViewById(R.id.btn_hist_addmes).performClick();
        // Confirms the stepping landed on the seed's month.
        assertEquals("January 2025", header(hist));
    }

    /** The day numbers of the cells drawn with this background colour. */
    private static List<String> cells(ActivityHistorico hist, int color) {
        GridView grid = hist.findViewById(R.id.grid_calendar);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a new cell for each position, so what is
            // currently on screen plays no part.
            View cell = grid.getAdapter().getView(i, null, grid);
            // The cell's background is cast to ColorDrawable and compared with the resolved colour
            // resource. Any other kind of background throws ClassCastException and fails the test.
            if (((ColorDrawable) cell.findViewById(R.id.cell_grif_calendar).getBackground()).getColor() == hist.getColor(color)) {
                days.add(((TextView) cell.findViewById(R.id.txt_dia_calendar)).getText().toString());
            }
        }
        return days;
    }

    /** Taps the month's own cell for this day. */
    private static void tap(ActivityHistorico hist, int day) {
        GridView grid = hist.findViewById(R.id.grid_calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Day d = (Day) grid.getAdapter().getItem(i);
            // The grid also holds days from the neighbouring months, so a day number can appear
            // twice; only the in-month cell counts.
            if (d.getDay() == day && !d.getOutMonth()) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // A day missing from the current month fails the test instead of being skipped.
        throw new AssertionError("no day " + day);
    }

    private static void tapToday(ActivityHistorico hist) {
        // Uses the device clock's day of month, which matches a cell only while the grid shows the
        // current month.
        tap(hist, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /** The rows with today's date (the device's clock) left out. */
    private static String withoutDates(List<String> rows) {
        // The regex removes the " | … às … |" column, which is the only one holding "às". For
        // example, "[X | Mon 6/Jan às 08:30 | Treino | synced]" becomes "[X | Treino | synced]".
        return rows.toString().replaceAll(" \\|[^|]*às[^|]*\\|", " |");
    }

    /** Each listed workout: name | date | type | sync state. */
    private static List<String> rows(ActivityHistorico hist) {
        ListView list = hist.findViewById(R.id.lst_hist_series);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // getCreatedFromResId gives the drawable resource the icon was loaded from; any icon
            // other than the two sync icons is written as "?".
            int icon = shadowOf(((ImageView) row.findViewById(R.id.img_item_hist_sync)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.txt_item_hist_nome)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txt_item_hist_data)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txt_item_hist_type)).getText() + " | "
                    + (icon == R.drawable.ic_hist_feito ? "synced" : icon == R.drawable.ic_hist_feito_nosync ? "not synced" : "?"));
        }
        return rows;
    }
}
