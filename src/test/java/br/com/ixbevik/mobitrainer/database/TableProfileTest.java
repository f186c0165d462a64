/*
 * Stores a profile for local user 2 and counts rows by the userId_fk column. It then saves an
 * edited copy whose e-mail is null and expects the new weight and the old height and e-mail to be
 * read back.
 */
package br.com.ixbevik.mobitrainer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.objects.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableProfileTest {

    private final TableProfile table = new TableProfile(Robolectric.buildActivity(Activity.class).setup().get());

    @Test
    public void profileIsFoundAndSavedByTheLocalUserId() {
        Profile profile = new Profile();
        profile.setUserId(2);
        profile.setEmail("ana@example.com");
        profile.setFirstName("Ana");
        profile.setHeight("170");
        // addProfile returns a positive row id.
        assertTrue(table.addProfile(profile) > 0);
        // Both the column name and its value are passed as strings.
        assertEquals(1, table.getProfileCountWhere("userId_fk", "2"));
        assertEquals(0, table.getProfileCountWhere("userId_fk", "3"));

        // the profile screen edits the stored profile, then saves it without the e-mail
        Profile edited = table.getProfile("2");
        edited.setWeight("61");
        edited.setEmail(null);
        assertEquals(1, table.updateProfile(edited));

        Profile saved = table.getProfile("2");
        assertEquals("61", saved.getWeight());
        assertEquals("170", saved.getHeight());
        // The stored e-mail survives an update whose e-mail is null.
        assertEquals("ana@example.com", saved.getEmail());
        table.deleteAllProfile();
        // After deleteAllProfile the count is 0.
        assertEquals(0, table.getProfileCount());
    }
}
