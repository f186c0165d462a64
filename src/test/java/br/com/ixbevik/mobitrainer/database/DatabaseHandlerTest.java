package br.com.ixbevik.mobitrainer.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        List<String> expected = Arrays.asList("Classschedule", "Dates", "Design", "Exercise", "Featured",
                "FeedBlog", "History", "Managerexercise", "Message", "Note", "PersonalTrainees", "Profile",
                "Serie", "Superserie", "Training", "TrainerInfo", "User");
        assertEquals(new TreeSet<>(expected), tables);
        assertEquals(11, db.getVersion());
        db.close();
    }
}
