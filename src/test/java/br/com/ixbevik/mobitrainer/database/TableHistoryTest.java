/*
 * Stores one class attendance mark and checks that getIfUserAlreadyMarked matches it only on the
 * same day, training and trainee. The day argument is the end date's date part with its dashes
 * removed and no time, so the same day gives 1 while another trainee or the next day gives 0.
 */
package br.com.ixbevik.mobitrainer.database;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.objects.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableHistoryTest {

    @Test
    public void classMarkCountsOnlyForItsOwnTrainee() {
        TableHistory table = new TableHistory(Robolectric.buildActivity(Activity.class).setup().get());
        History mark = new History();
        mark.setEndDate("2024-01-31 18:30:00");
        mark.setTrainingID(12);
        mark.setTraineeId(1);
        mark.setIsClass(1);
        table.addHistory(mark);

        assertEquals(1, table.getIfUserAlreadyMarked("20240131", 12, 1));
        assertEquals(0, table.getIfUserAlreadyMarked("20240131", 12, 2));
        assertEquals(0, table.getIfUserAlreadyMarked("20240201", 12, 1));
    }
}
