/*
 * Checks TableNote's lookup by user, training and exercise. A lookup that finds nothing returns a
 * Note whose text is null, rather than null. updateNote, called on a Note that was never loaded
 * back, finds its row through the same three ids.
 */
package br.com.ixbevik.mobitrainer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.objects.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableNoteTest {

    private final TableNote table = new TableNote(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void noSavedNoteGivesANoteWithNullText() {
        // The database is empty, so any three ids give the blank note.
        assertNull(table.getNotebyUserIDandTraningIDandExerciseID(7, 3, 11).getNote());
    }

    @Test
    public void aJustAddedNoteIsUpdatedByUserTrainingAndExercise() {
        Note note = new Note();
        note.setUserID(7);
        note.setTrainingID(3);
        note.setExerciseID(11);
        note.setNote("20 kg");
        table.addNote(note);
        Note other = new Note();
        other.setUserID(8);
        other.setTrainingID(3);
        other.setExerciseID(11);
        other.setNote("other trainee");
        // This second note differs only in user id, which shows that lookups and updates must
        // match on the user as well.
        table.addNote(other);

        // the adapters keep the object they added, which has no local id, and save it again
        note.setNote("25 kg");
        // Exactly one row changes, although the other trainee's note shares the same training and
        // exercise.
        assertEquals(1, table.updateNote(note));

        assertEquals("25 kg", table.getNotebyUserIDandTraningIDandExerciseID(7, 3, 11).getNote());
        assertEquals("other trainee", table.getNotebyUserIDandTraningIDandExerciseID(8, 3, 11).getNote());
        // Another training id for the same user and exercise finds nothing.
        assertNull(table.getNotebyUserIDandTraningIDandExerciseID(7, 4, 11).getNote());
    }
}
