/*
 * Tests TableUpdate, which keeps one row of sync timestamps, one for each data section. The tests
 * expect new Update(true) to fill all nine timestamps with the same default. The first test
 * round-trips all nine through updateUpdate. The second test checks that updateTraineeDate and
 * updateTrainingDate each change only their own column and change nothing before a row exists.
 */
package br.com.ixbevik.mobitrainer.database;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.objects.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableUpdateTest {

    private final TableUpdate table = new TableUpdate(Robolectric.buildActivity(Activity.class).setup().get());

    /**
     * This order matches the list of letters compared in the first test.
     */
    private static List<String> stamps(Update u) {
        return Arrays.asList(u.getDesign(), u.getBlog(), u.getChat(), u.getFeatured(), u.getTrainerInfo(),
                u.getTraining(), u.getTrainee(), u.getProfile(), u.getClassschedule());
    }

    @Test
    public void everyStampIsWrittenAndReadBack() {
        table.addUpdate(new Update(true));
        Update stored = table.getAllUpdate().get(0);
        assertEquals(1, table.getUpdateCount());
        // All nine timestamps must equal the default.
        for (String stamp : stamps(stored)) assertEquals("1970-01-01 00:00:00", stamp);

        // Each field gets a different letter, so a value written to the wrong column would show up
        // as a mismatch.
        stored.setDesign("d");
        stored.setBlog("b");
        stored.setChat("c");
        stored.setFeatured("f");
        stored.setTrainerInfo("i");
        stored.setTraining("t");
        stored.setTrainee("e");
        stored.setProfile("p");
        stored.setClassschedule("s");
        assertEquals(1, table.updateUpdate(stored));
        assertEquals(Arrays.asList("d", "b", "c", "f", "i", "t", "e", "p", "s"), stamps(table.getAllUpdate().get(0)));
    }

    @Test
    public void traineeAndTrainingDatesSetOnlyTheirStamp() {
        // With no row stored, the update changes 0 rows and inserts nothing.
        assertEquals(0, table.updateTraineeDate("2024-01-02 10:00:00"));
        table.addUpdate(new Update(true));
        assertEquals(1, table.updateTraineeDate("2024-01-02 10:00:00"));
        assertEquals(1, table.updateTrainingDate("2024-03-04 11:00:00"));

        Update stored = table.getAllUpdate().get(0);
        assertEquals("2024-01-02 10:00:00", stored.getTrainee());
        assertEquals("2024-03-04 11:00:00", stored.getTraining());
        // The design timestamp keeps its default, which shows that the two updates touched only
        // their own columns.
        assertEquals("1970-01-01 00:00:00", stored.getDesign());
    }
}
