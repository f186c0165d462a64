/*
 * Checks the trainer's exercise library from the screens down to the transactions that fill it.
 * The UI tests open each screen with Backend.mais and Backend.follow, find a tab's fragment by its
 * class among the support fragments, and read rows by building each adapter view anew. The
 * empty-library test counts toasts before and after letting the app run for about two seconds, so
 * a sync that repeated itself would leave one toast too many. The last two tests call
 * ExercisesTransaction and DownloadAnimationTransaction directly, with no screen in between. There
 * is no @Before, so each test that needs the backend's seed resets it itself.
 */
package br.com.ixbevik.mobitrainer.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableManagerExercises;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.transactions.DownloadAnimationTransaction;
import br.com.ixbevik.mobitrainer.transactions.ExercisesTransaction;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The trainer's exercise library, opened from "Mais": its two tabs, an exercise's details, an empty library, and a picture that fails to download. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseLibraryTest {

    @Test
    public void bothTabsListTheBackendsLibraryAndATappedExerciseShowsItsDetails() {
        Backend.reset();
        ActivityHomeExercicios library = library(Backend.login("trainer@example.com", "trainer123"));
        // The first tab fills after the library's sync, so this waits for all eight exercises.
        Backend.waitFor("the library", () -> names(page(library, 0)).size() == 8);
        TabLayout tabs = library.findViewById(R.id.tabs);
        assertEquals("TODOS OS EXERCÍCIOS", tabs.getTabAt(0).getText().toString());
        assertEquals("CRIADOS POR MIM", tabs.getTabAt(1).getText().toString()); // the seed's trainer is level 2
        assertEquals("[Abdominal supra, Agachamento búlgaro, Agachamento livre, Esteira, Remada curvada, Rosca direta, "
                + "Supino inclinado com halteres, Supino reto]", names(page(library, 0)).toString());
        // the backend marks the trainer's own exercises (ids 7 and 8) with owner "1"
        assertEquals("[Agachamento búlgaro, Supino inclinado com halteres]", names(page(library, 1)).toString());

        // The first tab is sorted by name, so position 7 is "Supino reto": 0 Abdominal supra, 1
        // Agachamento búlgaro, and so on up to 6 Supino inclinado com halteres.
        ActivityHomeExercicioDetalhes supino = details(library, page(library, 0), 7);
        assertEquals("Supino reto", text(supino, R.id.tvExerciseTitle));
        assertEquals("Peitoral", text(supino, R.id.tvMuscleGroup));
        assertEquals("Empurrar a barra a partir do peito.", text(supino, R.id.tvDescriptionTextHolder));
        assertEquals("Deite no banco.\nDesça a barra até o peito e empurre.", text(supino, R.id.tvInstructionTextHolder));
        // The pictures and the video thumbnail arrive after the screen opens. Each counts as shown
        // only once it holds a real bitmap.
        Backend.waitFor("the pictures", () -> shows(supino, R.id.ivImg1) && shows(supino, R.id.ivImg2)
                && shows(supino, R.id.ivVideoImage) && supino.findViewById(R.id.ivPlayBtn).getVisibility() == View.VISIBLE);
        supino.findViewById(R.id.ivPlayBtn).performClick();
        Intent player = shadowOf(supino).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the exercise's video id as the VIDEO_ID extra.
        assertEquals("sup1n0Ret0a", player.getStringExtra("VIDEO_ID"));

        // one of the trainer's own, with no video and one picture
        ActivityHomeExercicioDetalhes bulgaro = details(library, page(library, 1), 0);
        assertEquals("Agachamento búlgaro", text(bulgaro, R.id.tvExerciseTitle));
        assertEquals("Tronco ereto.\nJoelho não passa da ponta do pé.", text(bulgaro, R.id.tvInstructionTextHolder));
        assertEquals(View.GONE, bulgaro.findViewById(R.id.videoFrameBox).getVisibility());
        Backend.waitFor("the picture", () -> shows(bulgaro, R.id.ivImg1));
        // With one picture the second image view gets no drawable at all.
        assertNull(((ImageView) bulgaro.findViewById(R.id.ivImg2)).getDrawable());
    }

    @Test
    public void anEmptyLibraryEndsTheLoadAndTheMenuStillSyncs() throws Exception {
        // The library starts empty here, as the visible sem_exercicios view below confirms.
        Backend.reset("empty", "library");
        MainActivity home = Backend.login("trainer@example.com", "trainer123");
        // Logging in may already have shown toasts, so the counts that follow are all relative to
        // this one.
        int toasts = ShadowToast.shownToastCount();
        ActivityHomeExercicios library = library(home);
        Backend.waitFor("the sync", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Exercícios atualizados", ShadowToast.getTextOfLatestToast());
        settle();
        // After two seconds of running there is still exactly one new toast, so the empty page did
        // not start its sync again.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, page(library, 0).getView().findViewById(R.id.sem_exercicios).getVisibility());

        shadowOf(library).clickMenuItem(R.id.action_sync);
        // The menu's sync item runs one more sync, ending in one more toast.
        Backend.waitFor("the menu's sync", () -> ShadowToast.shownToastCount() == toasts + 2);

        // the picker of a serie's exercises ends its load too
        Robolectric.buildActivity(ActivityManagerListaExercicios.class, new Intent().putExtra("TraineeID", 2)).setup();
        Backend.waitFor("the picker's sync", () -> ShadowToast.shownToastCount() == toasts + 3);
        settle();
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
    }

    @Test
    public void aSyncTheBackendRefusesKeepsTheStoredLibrary() throws Exception {
        Backend.reset();
        MainActivity app = Backend.start();
        User trainer = new User();
        trainer.setApiKey("key-trainer-1");
        // A sync with a valid key returns "OK" and stores eight exercises.
        assertEquals("OK", new ExercisesTransaction(app, trainer).getExercises());
        trainer.setApiKey("no-such-key");
        // A refused key returns "401", and the table keeps the eight stored by the first sync, so
        // a failed sync does not clear it.
        assertEquals("401", new ExercisesTransaction(app, trainer).getExercises());
        assertEquals(8, new TableManagerExercises(app).getCountExercises());
    }

    @Test
    public void aPictureThatFailsToDownloadIsNotCached() throws Exception {
        // A bare Activity is enough here, since the transaction needs only a context and its files
        // directory.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String missing = "http://api.fitapp.example/image/upload/none.png";
        // A picture that cannot be found yields an empty result with no exception.
        assertEquals(0, new DownloadAnimationTransaction(activity, new String[] {missing}).getAnimation().size());
        String cut = Backend.brokenDownload();
        // A download cut off midway throws IOException, and the cache file named after the URL's
        // hashCode under exercises_cache is not left behind.
        assertThrows(IOException.class, () -> new DownloadAnimationTransaction(activity, new String[] {cut}).getAnimation());
        assertFalse(new File(activity.getFilesDir(), "exercises_cache/" + cut.hashCode()).exists());
    }

    /** Lets the app run on for a while: an empty page that asked for the sync again would have synced once more by then. */
    private static void settle() throws InterruptedException {
        // Forty rounds of idling the main looper with a 50 ms sleep give about two seconds in
        // which background work can post results and any repeat sync would show up.
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Opens the library from "Mais". */
    private static ActivityHomeExercicios library(MainActivity home) {
        Backend.mais(home);
        home.findViewById(R.id.btn_mais_exercicios).performClick();
        return Backend.follow(home, ActivityHomeExercicios.class);
    }

    /** Taps the row at this position of the page's list and opens the details screen it asks for. */
    private static ActivityHomeExercicioDetalhes details(Activity library, Fragment page, int position) {
        ListView list = page.getView().findViewById(R.id.lst_exercicios);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return Backend.follow(library, ActivityHomeExercicioDetalhes.class);
    }

    private static Fragment page(ActivityHomeExercicios library, int position) {
        // Position 0 is the all-exercises tab and position 1 the trainer's own. The method returns
        // null while that fragment is not attached yet.
        Class<?> type = position == 0 ? FragmentHomeExerciciosTodos.class : FragmentHomeExerciciosMeus.class;
        for (Fragment f : library.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    private static List<String> names(Fragment page) {
        List<String> names = new ArrayList<>();
        // An empty list comes back while the page or its view does not exist yet, so a waitFor
        // condition can poll before the fragment is ready.
        if (page == null || page.getView() == null) return names;
        ListView list = page.getView().findViewById(R.id.lst_exercicios);
        // The adapter is checked on every round because it may not be set yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity activity, int id) {
        ImageView image = activity.findViewById(id);
        // A placeholder that is not a BitmapDrawable, or one without a bitmap, does not count as a
        // shown picture.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }
}
