/*
 * Checks the trainee home and what one update check brings to a trainee and to a trainer.
 * Server-side fields are changed with Backend.set or API calls, one sync runs, and the local
 * tables and views are read back. Other tests give refused API keys to each transaction and feed
 * the featured-picture download a mix of good, missing and broken URLs. A last test recreates the
 * activity while Mais is open and expects the home's pictures back. The pages helper counts the
 * pager adapter's pages.
 */
package br.com.ixbevik.mobitrainer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableFeatured;
import br.com.ixbevik.mobitrainer.database.TableProfile;
import br.com.ixbevik.mobitrainer.database.TableTrainee;
import br.com.ixbevik.mobitrainer.database.TableTrainerInfo;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.objects.Featured;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.DesignTransaction;
import br.com.ixbevik.mobitrainer.transactions.DownloadFeaturedTransaction;
import br.com.ixbevik.mobitrainer.transactions.ProfileTransaction;
import br.com.ixbevik.mobitrainer.transactions.TrainerInfoTransaction;
import br.com.ixbevik.mobitrainer.transactions.TrainingsTransaction;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** The trainee home against the backend stand-in, its featured pictures' download, and MainActivity's periodic update check for a trainee and a trainer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void resetBackend() {
        Backend.reset();
    }

    @Test
    public void homeShowsTheButtonsPerConfigTheUnreadCountAndTheBundledPictures() {
        // Both sections are changed before login, so the first sync already brings no blog and an
        // empty featured image list.
        Backend.set("user", "2", "section", "blog", "has", "0");
        Backend.set("user", "2", "section", "featured", "images", "");
        MainActivity activity = Backend.login("aluno@example.com", "aluno123");

        // The blog button is gone because its has flag is 0, while the other three remain visible.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_home_blog).getVisibility());
        for (int id : new int[] {R.id.btn_home_treinos, R.id.btn_home_mensagens, R.id.btn_home_aulas}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        TextView counter = activity.findViewById(R.id.home_message_counter);
        // The unread count appears later, after its own check, so the test waits for it to be
        // visible before reading it.
        Backend.waitFor("the unread count", () -> counter.getVisibility() == View.VISIBLE);
        assertEquals("1", counter.getText().toString());
        // The pager counts three pages here, against two after a default login in the next test.
        assertEquals(3, pages(activity));

        // Opening Mais ends the test, which only needs that step to finish without an exception.
        Backend.mais(activity);
    }

    @Test
    public void oneUpdateCheckBringsTheTrainersChangesToTheTrainee() {
        MainActivity activity = Backend.login("aluno@example.com", "aluno123");
        assertEquals(2, pages(activity));

        String img = "http://api.fitapp.example/image/download/640/320/featured/";
        // Three featured image URLs replace the trainee's list; after the sync the pager must grow
        // to three pages.
        Backend.set("user", "2", "section", "featured", "images", img + "a.png," + img + "b.png," + img + "c.png");
        Backend.set("user", "2", "section", "design", "appname", "Academia X");
        Backend.set("user", "2", "section", "blog", "has", "0");
        Backend.set("user", "2", "section", "chat", "has", "0");
        Backend.set("user", "2", "section", "trainerinfo", "phone", "(11) 5555-0000");
        Backend.set("user", "2", "section", "profile", "weight", "58.0");
        // The trainer renames the first training through the serie's public key.
        Backend.api("trainingmanager/updserie", "apikey", "key-trainer-1", "serie_publickey", "s-11-superiores",
                "name", "Treino A2", "difficulty", "1", "description", "Peito.");

        // nextSync drives one update check and waits until the pager reaches three pages; the
        // tables are read after that.
        Backend.nextSync(activity, () -> pages(activity) == 3);
        assertEquals("Academia X", new TableDesign(activity).getAllDesign().get(0).getAppName());
        assertEquals("(11) 5555-0000", new TableTrainerInfo(activity).getAllTrainerInfo().get(0).getPhone());
        // The profile row is looked up by the AdminId saved in shared preferences.
        assertEquals("58.0", new TableProfile(activity).getProfile(new SharedUtils(activity).getStringFromShared("AdminId", "")).getWeight());
        Set<String> names = new TreeSet<>();
        for (Training t : new TableTraining(activity).getAllTraining()) names.add(t.getName());
        // The TreeSet sorts the names, so the table's row order does not matter: one training
        // renamed, the other unchanged.
        assertEquals("[Treino A2, Treino B - Inferiores]", names.toString());
        // A chat has flag of 0 hides the messages button, just as the blog flag hides the blog.
        for (int id : new int[] {R.id.btn_home_blog, R.id.btn_home_mensagens}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void oneUpdateCheckBringsTheBackendsChangesToTheTrainer() {
        MainActivity activity = Backend.login("trainer@example.com", "trainer123");

        Backend.set("user", "1", "section", "design", "appname", "Academia Y");
        Backend.set("user", "1", "section", "blog", "has", "0");
        // The trainer's sync must carry user 2's new first name into the trainee table.
        Backend.set("user", "2", "section", "profile", "name", "Beatriz");

        // getAllTrainee(1) lists trainer 1's trainees; the seed has only one.
        Backend.nextSync(activity, () -> "Beatriz".equals(new TableTrainee(activity).getAllTrainee(1).get(0).getFirstName()));
        assertEquals("Academia Y", new TableDesign(activity).getAllDesign().get(0).getAppName());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_home_blog).getVisibility());
    }

    @Test
    public void aSyncTheBackendRefusesKeepsTheTraineesStoredData() throws Exception {
        MainActivity activity = Backend.login("aluno@example.com", "aluno123");
        // A user with an apikey the server does not know; each transaction returns the HTTP status
        // "401" as its result.
        User refused = new User();
        refused.setApiKey("no-such-key");
        assertEquals("401", new TrainingsTransaction(activity, refused, false).getTrainings());
        assertEquals("401", new DesignTransaction(activity, refused).getDesign());
        assertEquals("401", new TrainerInfoTransaction(activity, refused).getTrainerInfo());
        assertEquals("401", new ProfileTransaction(activity, refused).getProfile());
        // The counts from the login's sync are unchanged, so a refused response leaves the stored
        // rows in place.
        assertEquals(2, new TableTraining(activity).getTrainingCount());
        assertEquals(1, new TableDesign(activity).getDesignCount());
        assertEquals(1, new TableTrainerInfo(activity).getTrainerInfoCount());
        assertEquals(1, new TableProfile(activity).getProfileCount());
    }

    @Test
    public void aFeaturedPictureThatFailsToDownloadLeavesTheStoredOnesAndTheSetUnverified() throws Exception {
        // A plain Activity is enough here, since these calls only need a Context and no login.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Featured featured = new Featured();
        // Two images are expected, but only one will arrive.
        featured.setImagesCount(2);
        new TableFeatured(activity).addFeatured(featured);
        String ok = "http://api.fitapp.example/image/download/640/320/featured/a.png";
        String missing = "http://api.fitapp.example/image/upload/none.png";

        // getFeatured returns a directory: the good URL is stored as d1.png and the missing one
        // adds no file.
        String[] stored = new DownloadFeaturedTransaction(activity, new String[] {ok, missing}).getFeatured().list();
        assertEquals("[d1.png]", Arrays.toString(stored));
        // The set stays unverified (0) because not every expected image arrived.
        assertEquals(0, new TableFeatured(activity).getAllFeatured().get(0).getIsVerified());

        String cut = Backend.brokenDownload();
        // A transfer cut short throws IOException instead of returning.
        assertThrows(IOException.class, () -> new DownloadFeaturedTransaction(activity, new String[] {missing, cut}).getFeatured());
        stored = new DownloadFeaturedTransaction(activity, new String[] {missing}).getFeatured().list();
        // After both failures, a call with only the missing URL still lists d1.png, so neither
        // failure removed the stored picture.
        assertEquals("[d1.png]", Arrays.toString(stored));
    }

    @Test
    public void theHomeComesBackWithItsPicturesAfterTheAppWasRecreatedOnMais() {
        // Built through a controller so the activity can be recreated later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.logIn(main.get(), "aluno@example.com", "aluno123");
        Backend.mais(main.get());
        // recreate rebuilds the activity as on a configuration change; popping the back stack then
        // leaves Mais for the home.
        main.recreate();
        main.get().getSupportFragmentManager().popBackStack();
        Backend.waitForHome(main.get());
        // Both bundled pictures are pages of the pager again.
        assertEquals(2, ((ViewPager) main.get().findViewById(R.id.vwp_home_pager)).getChildCount());
    }

    private static int pages(MainActivity activity) {
        // The adapter's count is the number of pages, not the number of child views the pager
        // currently holds.
        return ((ViewPager) activity.findViewById(R.id.vwp_home_pager)).getAdapter().getCount();
    }
}
