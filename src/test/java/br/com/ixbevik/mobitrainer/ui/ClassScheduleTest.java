package br.com.ixbevik.mobitrainer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.objects.History;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The class timetable (Aulas) and marking attendance at a class, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassScheduleTest {

    private static final String MARKED = "Presença registrada com sucesso!";
    private static final String ALREADY = "Você já registrou presença nesta aula hoje!";

    @Before
    public void resetBackend() {
        Backend.reset();
    }

    @Test
    public void theTimetableShowsTheBackendsClassesByDayFromTodaysTab() {
        // The trainer adds a Sunday class; it shows on the Sunday tab, after the earlier one.
        add("Zumba", 1, "11:00", "45");
        ActivityClassSchedule schedule = timetable(Backend.login("aluno@example.com", "aluno123"));
        // The pager opens on today's tab.
        assertEquals(page(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)), ((ViewPager) schedule.findViewById(R.id.pager)).getCurrentItem());
        String[][] days = {{"Seg", "[07h00 Spinning]"}, {"Ter", "[18h30 Funcional]"}, {"Qua", "[07h00 Spinning]"},
                {"Qui", "[19h00 Pilates]"}, {"Sex", "[18h00 Yoga]"}, {"Sáb", "[09h00 Circuito ao ar livre]"},
                {"Dom", "[10h00 Alongamento, 11h00 Zumba]"}};
        // The tab layout's first child is the strip that holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) schedule.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(days.length, tabs.getChildCount());
        for (int i = 0; i < days.length; i++) {
            int day = i;
            assertEquals(days[day][0], ((TextView) tabs.getChildAt(day)).getText().toString());
            tabs.getChildAt(day).performClick();
            // A page's list exists only once its tab has been shown; String.valueOf turns that
            // null into "null", which fails the comparison until the page is built.
            Backend.waitFor(days[day][0], () -> days[day][1].equals(String.valueOf(shownOn(schedule, day))));
        }
    }

    @Test
    public void attendanceIsStoredSentAndShownAsMarkedForThatTraineeOnly() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Starts at 00:00 and lasts 1380 minutes, that is 23 hours, so it is open from 00:00 to
        // 23:00 today.
        add("Aula de hoje", today, "00:00", "1380");
        // A second trainee, added with the trainer's key, who becomes user 3 in the backend.
        Backend.api("trainee/add", "apikey", "key-trainer-1", "name", "Bia", "lastname", "Reis", "email", "bia@example.com",
                "password", "bia12345");
        MainActivity home = Backend.login("aluno@example.com", "aluno123");

        // Ana marks the class and sends the mark at once; a second mark is refused.
        Activity details = details(home, "Aula de hoje", today);
        assertEquals(MARKED, mark(details));
        // The first dialog confirms the mark; the second offers to sync it.
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_POSITIVE); // "Gostaria de sincronizar ...?" Sim
        Backend.waitFor("the sync", () -> "Sincronizado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Aula de hoje sent]", classMarksToday(details));
        // User ids of the backend's marks for the class: only user 2 so far.
        assertEquals("[2]", marksSent());
        assertEquals(ALREADY, mark(details));

        // Bia, on the same device, finds the class unmarked; she sends her mark later.
        Backend.logOut(home);
        Backend.logIn(home, "bia@example.com", "bia12345");
        details = details(home, "Aula de hoje", today);
        assertEquals(MARKED, mark(details));
        click(DialogInterface.BUTTON_POSITIVE);
        // Declining leaves the mark on the device only, with its sync flag at 0.
        click(DialogInterface.BUTTON_NEGATIVE); // Mais Tarde
        assertEquals("[Aula de hoje not sent]", classMarksToday(details));

        // Ana again: her mark, kept by the backend, shows; Bia's went out with Bia's key at this log-in.
        Backend.logOut(home);
        Backend.logIn(home, "aluno@example.com", "aluno123");
        // The second trainee's pending mark went out at this log-in with her own key, so the
        // backend now also holds user 3.
        assertEquals("[2, 3]", marksSent());
        assertEquals(ALREADY, mark(details(home, "Aula de hoje", today)));
    }

    @Test
    public void attendanceIsRefusedOutsideTheClassTimeAndDay() {
        Calendar now = Calendar.getInstance();
        // today % 7 + 1 wraps Saturday (7) to Sunday (1).
        int today = now.get(Calendar.DAY_OF_WEEK), tomorrow = today % 7 + 1;
        // Today's class can be marked only from 23:00 to 00:00 (from 00:00 to 01:00 when run late at night);
        // tomorrow's lasts all day.
        add("Fora do horário", today, now.get(Calendar.HOUR_OF_DAY) < 22 ? "23:00" : "00:00", "0");
        add("Amanhã", tomorrow, "00:00", "1380");
        MainActivity home = Backend.login("aluno@example.com", "aluno123");
        assertEquals("Não foi possível registrar a presença.Fora do horário permitido!",
                mark(details(home, "Fora do horário", today)));
        assertEquals("Só é possível marcar presença em uma aula que acontece hoje!", mark(details(home, "Amanhã", tomorrow)));
        // Neither refusal stores a mark on the device.
        assertEquals("[]", classMarksToday(home));
    }

    /** The trainer adds a class on the weekday (1 = Sunday). */
    private static void add(String name, int weekday, String init, String duration) {
        Backend.set("user", "1", "section", "classschedule", "name", name, "weekday", String.valueOf(weekday), "init", init,
                "duration", duration);
    }

    /** The tab of the weekday: the tabs run Monday to Sunday. */
    private static int page(int weekday) {
        // Worked values: Monday (2) gives 0, Saturday (7) gives 5, Sunday (1) gives 6.
        return (weekday + 5) % 7;
    }

    /** Opens Aulas from the home and waits for its sync, which rebuilds the pages on today's tab when it ends. */
    private static ActivityClassSchedule timetable(MainActivity home) {
        home.findViewById(R.id.btn_home_aulas).performClick();
        ActivityClassSchedule schedule = Robolectric.buildActivity(ActivityClassSchedule.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The latest dialog after setup is the sync's progress dialog; it closes when the sync
        // ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        Backend.waitFor("the timetable's sync", () -> !progress.isShowing());
        return schedule;
    }

    /** Opens Aulas, the weekday's tab and there the named class. */
    private static Activity details(MainActivity home, String name, int weekday) {
        ActivityClassSchedule schedule = timetable(home);
        int page = page(weekday);
        ((ViewGroup) ((ViewGroup) schedule.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(page).performClick();
        // An array so the lambda can record the row it finds.
        int[] row = {-1};
        Backend.waitFor(name, () -> {
            List<String> shown = shownOn(schedule, page);
            // Rows read "start name", so the match is on the suffix; the last matching row wins.
            for (int i = 0; shown != null && i < shown.size(); i++) if (shown.get(i).endsWith(" " + name)) row[0] = i;
            return row[0] >= 0;
        });
        list(schedule, page).performItemClick(null, row[0], row[0]);
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityClassscheduleMais.class, intent).setup().get();
    }

    /** Taps "Marcar presença" and returns the message shown. */
    private static String mark(Activity details) {
        // Clears earlier dialogs so the message read after the tap comes from the dialog this tap
        // opened.
        ShadowAlertDialog.reset();
        details.findViewById(R.id.btn_marcar_presenca).performClick();
        return Backend.alertMessage();
    }

    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cleared before the click, so the next lookup finds only a dialog opened by this click;
        // the idle then runs the work the button posts.
        ShadowAlertDialog.reset();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class marks of today stored on the device (TableHistory). */
    private static String classMarksToday(Activity activity) {
        // %tF gives the date as yyyy-MM-dd, e.g. 2025-02-01, matched as the prefix of the end
        // date.
        String day = String.format("%tF", Calendar.getInstance());
        List<String> marks = new ArrayList<>();
        for (History h : new TableHistory(activity).getAllHistory()) {
            // Only class marks count; workout history on the same table is skipped.
            if (h.getIsClass() == 1 && h.getEndDate().startsWith(day)) {
                marks.add(h.getTrainingName() + (h.getIsSync() == 1 ? " sent" : " not sent"));
            }
        }
        return marks.toString();
    }

    /** The users whose attendance at "Aula de hoje" the backend holds. */
    private static String marksSent() throws Exception {
        JSONArray history = Backend.state().getJSONObject("db").getJSONArray("history");
        List<Integer> users = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) {
            JSONObject h = history.getJSONObject(i);
            if (h.getInt("is_class") == 1 && h.getString("serie_name").equals("Aula de hoje")) users.add(h.getInt("user_id"));
        }
        return users.toString();
    }

    private static ListView list(ActivityClassSchedule schedule, int page) {
        for (Fragment f : schedule.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their "val" argument; a page the pager has not built has no
            // view, and the method then returns null.
            if (f instanceof FragmentClassSchedule && f.getArguments().getInt("val") == page && f.getView() != null) {
                return f.getView().findViewById(R.id.lst_class_segunda);
            }
        }
        return null;
    }

    /** What the rows of the day's page show, as "start name" in order. */
    private static List<String> shownOn(ActivityClassSchedule schedule, int page) {
        ListView list = list(schedule, page);
        if (list == null) return null;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.txt_inicio)).getText() + " " + ((TextView) row.findViewById(R.id.txt_nome)).getText());
        }
        return shown;
    }
}
