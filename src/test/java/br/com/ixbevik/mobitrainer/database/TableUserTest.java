/*
 * Tests TableUser. A missing id returns a User whose id is 0. addUser returns a usable local id
 * even when the same e-mail logs in twice. updateTrainer changes only the matching row.
 */
package br.com.ixbevik.mobitrainer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableUserTest {

    private final TableUser table = new TableUser(Robolectric.buildActivity(Activity.class).setup().get());

    /**
     * The e-mail is fixed, so two calls give users that differ only in api key.
     */
    private static User user(String apiKey) {
        User user = new User();
        user.setEmail("ana@example.com");
        user.setApiKey(apiKey);
        user.setLevel(4);
        user.setServerid(77);
        user.setTrainerid(5);
        return user;
    }

    @Test
    public void unknownIdGivesAUserWithIdZero() {
        // Both id 0 and an id with no row give the empty user.
        assertEquals(0, table.getUser(0).get_id());
        assertEquals(0, table.getUser(42).get_id());
    }

    @Test
    public void secondLoginWithTheSameEmailStillGivesAUsableAdminId() {
        long first = table.addUser(user("key-1"));
        long second = table.addUser(user("key-2"));
        // Both inserts return positive row ids, including the second one with a repeated e-mail.
        assertTrue(first > 0 && second > 0);

        // The row id returned as a long is cast to int, which is the type getUser takes.
        User loaded = table.getUser((int) second);
        assertEquals((int) second, loaded.get_id());
        // The loaded user must carry the second login's key and its server id and level.
        assertEquals("key-2", loaded.getApiKey());
        assertEquals(77, loaded.getServerid());
        assertEquals(4, loaded.getLevel());
    }

    @Test
    public void updateTrainerChangesOnlyThatUser() {
        int id = (int) table.addUser(user("key"));
        assertEquals(1, table.updateTrainer(id, 9));
        assertEquals(9, table.getUser(id).getTrainerid());
        // No row has id + 1, so 0 rows change.
        assertEquals(0, table.updateTrainer(id + 1, 3));
    }
}
