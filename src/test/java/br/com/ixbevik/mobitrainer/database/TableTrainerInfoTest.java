/*
 * Refreshes the trainer info twice, clearing the table before each insert as a refresh does. It
 * checks that only the second trainer remains, with that trainer's name, biography and website.
 */
package br.com.ixbevik.mobitrainer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.objects.Trainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableTrainerInfoTest {

    @Test
    public void refreshReplacesTheStoredTrainer() {
        TableTrainerInfo table = new TableTrainerInfo(Robolectric.buildActivity(Activity.class).setup().get());
        // The first pass stores "Old" and the second stores "New". Because each pass deletes
        // everything first, the count ends at 1, not 2.
        for (String name : new String[] { "Old", "New" }) {
            table.deleteAllTrainerInfo();
            Trainer trainer = new Trainer();
            trainer.setFirstName(name);
            trainer.setBiography("bio " + name);
            trainer.setWebsite("site " + name);
            // addTrainerInfo returns a positive row id.
            assertTrue(table.addTrainerInfo(trainer) > 0);
        }
        assertEquals(1, table.getTrainerInfoCount());
        // The only remaining row must hold the second pass's three fields.
        Trainer stored = table.getAllTrainerInfo().get(0);
        assertEquals("New", stored.getFirstName());
        assertEquals("bio New", stored.getBiography());
        assertEquals("site New", stored.getWebsite());
    }
}
