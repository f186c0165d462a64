/*
 * Tests TableTrainee, whose rows are found by the server trainee id. The local-only fields (unread
 * count, last message date and last training update) are written by their own methods and must
 * survive a refresh from the server. fromServer builds trainees the way the server sends them,
 * without those fields. The tests check four things. A sync keeps the local fields. An unknown id
 * gives an empty Trainee. The chat list is filtered by trainer and ordered by last message date.
 * Per-field updates and deletes touch only their own row.
 */
package br.com.ixbevik.mobitrainer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.objects.Trainee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableTraineeTest {

    /**
     * The trainer who owns the trainees; TRAINER + 1 stands for a different trainer.
     */
    private static final int TRAINER = 5;

    private final TableTrainee table = new TableTrainee(Robolectric.buildActivity(Activity.class).setup().get());

    /** A trainee as the server sends it: no counters, no last training update. */
    private static Trainee fromServer(int traineeId, String firstName, int trainerId) {
        // The last name is fixed and the e-mail is derived from the first name, so the only thing
        // that differs between trainees is the first name.
        Trainee t = new Trainee();
        t.setTraineeId(traineeId);
        t.setTrainerId(trainerId);
        t.setFirstName(firstName);
        t.setLastName("Silva");
        t.setEmail(firstName + "@example.com");
        return t;
    }

    @Test
    public void serverSyncKeepsLocalCountersAndTrainingDate() {
        table.addTrainee(fromServer(21, "Ana", TRAINER));
        Trainee stored = table.getTraineeByTraineeId(21);
        // The training date is set on the loaded copy and saved through updateTrainee.
        stored.setLastupdateTraining("2024-05-06 07:08:09");
        // updateTrainee returns true when it matched a row.
        assertTrue(table.updateTrainee(stored));
        stored.setUnreadMessages(3);
        // The unread count is written only through its own method.
        table.updateTraineeMessageUnreadCount(stored);

        // The server copy has neither a training date nor an unread count, and the test expects
        // both stored values to be kept after updateTrainee and after updateTraineeByServerId.
        assertTrue(table.updateTrainee(fromServer(21, "Ana Maria", TRAINER)));
        table.updateTraineeByServerId(fromServer(21, "Ana Maria", TRAINER));
        Trainee synced = table.getTraineeByTraineeId(21);
        assertEquals("Ana Maria", synced.getFirstName());
        assertEquals("2024-05-06 07:08:09", synced.getLastupdateTraining());
        assertEquals(3, synced.getUnreadMessages());
        // For an unknown trainee id, updateTrainee returns false and does not insert a row.
        assertFalse(table.updateTrainee(fromServer(99, "Nobody", TRAINER)));
    }

    @Test
    public void unknownTraineeIsAnEmptyTraineeNotNull() {
        // On an empty table the result has id 0 and a null first name, not null.
        Trainee none = table.getTraineeByTraineeId(21);
        assertEquals(0, none.getTraineeId());
        assertNull(none.getFirstName());
        assertFalse(table.checkTraineeExists(21));
    }

    @Test
    public void chatListIsTheTrainersTraineesLatestMessageFirst() {
        // Trainees 30, 31 and 32 get these dates in turn, so trainee 31 has no last message date.
        String[] dates = { "2024-01-01 10:00:00", null, "2024-02-01 09:00:00" };
        for (int i = 0; i < dates.length; i++) {
            table.addTrainee(fromServer(30 + i, "T" + i, TRAINER));
            Trainee t = new Trainee();
            t.setTraineeId(30 + i);
            t.setLastMessageDate(dates[i]);
            // The Trainee passed in carries only the trainee id and the date, so this method finds
            // the row by trainee id.
            table.updateTraineeMessageLastDate(t);
        }
        table.addTrainee(fromServer(40, "Other", TRAINER + 1));

        List<Integer> ids = new ArrayList<>();
        for (Trainee t : table.getAllTraineeOrderByLastMessageDate(TRAINER)) ids.add(t.getTraineeId());
        // 32 has the later date and comes first, 30 follows, and 31, whose date is null, comes
        // last.
        assertEquals(List.of(32, 30, 31), ids);
        // Trainee 40 belongs to TRAINER + 1, so the list holds 3.
        assertEquals(3, table.getAllTrainee(TRAINER).size());
        assertTrue(table.isMyTrainee(TRAINER, 30));
        assertFalse(table.isMyTrainee(TRAINER, 40));
        // checkTraineeExists does not filter by trainer.
        assertTrue(table.checkTraineeExists(40));
    }

    @Test
    public void fieldUpdatesAndDeletesHitTheirRowOnly() {
        table.addTrainee(fromServer(21, "Ana", TRAINER));
        table.addTrainee(fromServer(22, "Bia", TRAINER));
        Trainee ana = table.getTraineeByTraineeId(21);

        // updateTraineeField finds the row by local _id and sets the named column; it returns the
        // count of rows changed.
        assertEquals(1, table.updateTraineeField(ana.get_id(), "lastName", "Souza"));
        // updateTraineeFieldByTraineeID finds the row by trainee id, and the column name is passed
        // exactly as the table spells it.
        assertEquals(1, table.updateTraineeFieldByTraineeID(22, "lastupdaetraining", "2024-07-08 09:10:11"));
        assertEquals("Souza", table.getTraineeByTraineeId(21).getLastName());
        assertEquals("Silva", table.getTraineeByTraineeId(22).getLastName());
        assertEquals("2024-07-08 09:10:11", table.getTraineeByTraineeId(22).getLastupdateTraining());

        // deleteTrainee takes the loaded object; deleteTraineeByTraineeId takes only the trainee
        // id.
        table.deleteTrainee(ana);
        assertFalse(table.checkTraineeExists(21));
        table.deleteTraineeByTraineeId(22);
        assertEquals(0, table.getAllTrainee(TRAINER).size());
    }
}
