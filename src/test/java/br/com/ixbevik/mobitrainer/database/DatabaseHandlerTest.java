/*
 * Checks the app's SQLite schema and how the table helpers answer a lookup that finds nothing. The
 * first test opens the database through DatabaseHandler, reads the names of the user tables from
 * sqlite_master, and compares them with seventeen names and schema version 11. The second test
 * asks each helper for key 7 in an empty database and expects a default object whose id is 0.
 */
package br.com.ixbevik.mobitrainer.database;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    @Test
    public void createsEveryTableThatTheFullUpgradeRebuilds() {
        SQLiteDatabase db = new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritable();
        TreeSet<String> tables = new TreeSet<>();
        // Tables internal to SQLite and the android_metadata table that Android adds are left out,
        // so only the app's own tables are compared.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        List<String> expected = Arrays.asList("Classschedule", "Dates", "Design", "Exercise", "Featured",
                "FeedBlog", "History", "Managerexercise", "Message", "Note", "PersonalTrainees", "Profile",
                "Serie", "Superserie", "Training", "TrainerInfo", "User");
        // Comparing sets ignores order, but any extra or missing table fails the test.
        assertEquals(new TreeSet<>(expected), tables);
        assertEquals(11, db.getVersion());
        db.close();
    }

    @Test
    public void aKeyWithNoRowGivesAnEmptyRecord() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each getter returns an empty record rather than null. A null here would end in a
        // NullPointerException instead of a failed comparison.
        assertEquals(0, new TableClassSchedule(activity).getClassSchedule(7).get_id());
        assertEquals(0, new TableDesign(activity).getDesign(7).get_id());
        assertEquals(0, new TableFeatured(activity).getFeatured(7).get_id());
        assertEquals(0, new TableHistory(activity).getHistory(7).get_id());
        // Messages are compared by their server id, not by the local _id.
        assertEquals(0, new TableMessage(activity).getMessage(7).getMessageServerid());
        assertEquals(0, new TableTraining(activity).getTrainingBy_id(7).get_id());
        // getTrainingBy_id looks up the local id, while getTrainingById looks up the training id.
        assertEquals(0, new TableTraining(activity).getTrainingById(7).getTrainingId());
    }
}
