/*
 * Walks the Mais screen's entries through real taps: profile edits and photo upload, the camera
 * activity, the trainer bio, the timer and logging out. Profile tests edit fields through the
 * app's own date and two-number pickers, save, and then check the server's user entry and what the
 * next sync brings back. The nested MediaProvider answers the media store queries: query returns
 * the file path held in its static path, and call stores the path a camera is to write and returns
 * a fixed content URI. open, fields, dialog, pick, profile, user and image are the helpers that
 * navigate, read views, and read the server and image files.
 */
package br.com.ixbevik.mobitrainer.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableProfile;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.database.TableTrainerInfo;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.Profile;
import br.com.ixbevik.mobitrainer.objects.Trainer;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** The "Mais" screen's entries: profile, trainer bio, timer and log out, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MaisTest {

    @Before
    public void resetBackend() {
        Backend.reset();
        // Registering MediaProvider under the media store authority sends the app's media queries
        // and calls to it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void aProfileEditReachesTheBackendAndComesBackOnTheNextSync() throws Exception {
        MainActivity main = Backend.login("aluno@example.com", "aluno123");
        ActivityMeuPerfil perfil = open(main, R.id.btn_mais_perfil, ActivityMeuPerfil.class);
        // fields joins the six fields with spaces; the birthday is shown as dd/MM/yyyy.
        assertEquals("Ana Lima aluno@example.com 30/09/1995 1.65 60.5", fields(perfil));

        ((EditText) perfil.findViewById(R.id.edt_meuperfil_nome)).setText("Mariana");
        perfil.findViewById(R.id.edt_meuperfil_datanascimento).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog(perfil, "DialogDatePickerFragment");
        // The picker's month is zero-based, so 2 is March, which reaches the server as 1990-03-07.
        date.updateDate(1990, 2, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A bound in January (month 0), as today's maximum is in January, holds as well.
        UtilDialog.date(perfil.getSupportFragmentManager(), "Titulo", 1900, 1, 1, 1990, 2, 7, 2025, 0, 15);
        DatePickerDialog january = (DatePickerDialog) dialog(perfil, "DialogDatePickerFragment");
        Calendar max = Calendar.getInstance();
        // The picker's maximum date is read back as year, zero-based month and day.
        max.setTimeInMillis(january.getDatePicker().getMaxDate());
        assertEquals("2025 0 15", max.get(Calendar.YEAR) + " " + max.get(Calendar.MONTH) + " " + max.get(Calendar.DAY_OF_MONTH));
        january.dismiss();
        // pick joins both numbers into one value: 1 and 72 give height 1.72, and 65 and 3 give
        // weight 65.3 below.
        pick(perfil, R.id.edt_meuperfil_altura, 1, 72);
        pick(perfil, R.id.edt_meuperfil_peso, 65, 3);
        perfil.findViewById(R.id.btn_meuperfil_salvar).performClick();
        Backend.waitFor("the sync", () -> "Sincronizado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));

        // user(2) reads index 1 of the server's users.
        JSONObject ana = user(2);
        assertEquals("Mariana 1990-03-07 1.72 65.3", ana.getString("name") + " " + ana.getString("birthday") + " "
                + ana.getString("height") + " " + ana.getString("weight"));

        // The backend changes the last name meanwhile; the next sync brings both back.
        Backend.set("user", "2", "section", "profile", "lastname", "Souza");
        // Waits until the sync brings the new last name; the fields must then show it together
        // with the edits sent earlier.
        Backend.nextSync(main, () -> "Souza".equals(profile(main).getLastName()));
        assertEquals("Mariana Souza aluno@example.com 07/03/1990 1.72 65.3",
                fields(open(main, R.id.btn_mais_perfil, ActivityMeuPerfil.class)));
    }

    @Test
    public void anIncompleteProfileIsRefusedWithItsMessageAndNotSent() throws Exception {
        // An empty height on the server leaves the height field empty, so the save is refused.
        Backend.set("user", "2", "section", "profile", "height", "");
        MainActivity main = Backend.login("aluno@example.com", "aluno123");
        ActivityMeuPerfil perfil = open(main, R.id.btn_mais_perfil, ActivityMeuPerfil.class);
        ((EditText) perfil.findViewById(R.id.edt_meuperfil_nome)).setText("Mariana");
        perfil.findViewById(R.id.btn_meuperfil_salvar).performClick();
        assertEquals("Preencha a sua altura", Backend.alertMessage());
        // The server's first name is unchanged, so nothing was sent.
        assertEquals("Ana", user(2).getString("name"));
    }

    @Test
    public void withoutAStoredProfileHeightAndWeightArePickedAndSaveAsksForTheBirthday() {
        MainActivity main = Backend.login("aluno@example.com", "aluno123");
        // The stored profile is deleted, so the screen opens with empty fields.
        new TableProfile(main).deleteAllProfile();
        ActivityMeuPerfil perfil = open(main, R.id.btn_mais_perfil, ActivityMeuPerfil.class);
        pick(perfil, R.id.edt_meuperfil_altura, 1, 72);
        pick(perfil, R.id.edt_meuperfil_peso, 65, 3);
        assertEquals("1.72 65.3", ((TextView) perfil.findViewById(R.id.edt_meuperfil_altura)).getText() + " "
                + ((TextView) perfil.findViewById(R.id.edt_meuperfil_peso)).getText());
        perfil.findViewById(R.id.btn_meuperfil_salvar).performClick();
        // The height and weight are filled but the birthday is not, so this is the message shown.
        assertEquals("Preencha a sua data de nascimento", Backend.alertMessage());
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsUploadedAndServedAsTheProfilePhoto() throws Exception {
        MainActivity main = Backend.login("aluno@example.com", "aluno123");
        ActivityMeuPerfil perfil = open(main, R.id.btn_mais_perfil, ActivityMeuPerfil.class);
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "praia.png");
        picture.getParentFile().mkdirs();
        BufferedImage white = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        white.getGraphics().fillRect(0, 0, 320, 240); // in the default colour, white
        ImageIO.write(white, "png", picture);
        byte[] picked = Files.readAllBytes(picture.toPath());
        // MediaProvider.query answers this path for any URI, including the picked one.
        MediaProvider.path = picture.getPath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // The first tap asks for storage access; once granted, the next one opens the gallery.
        perfil.findViewById(R.id.img_meuperfil_foto).performClick();
        // The second permission of the last request is write access to storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(perfil).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        perfil.findViewById(R.id.img_meuperfil_foto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(perfil).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery result is a content URI with id 7; MediaProvider ignores the id and answers
        // the picture's path.
        shadowOf(perfil).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        perfil.findViewById(R.id.btn_meuperfil_salvar).performClick();

        // Uploaded after the profile, then resized and cached as the profile photo.
        Backend.waitFor("the upload", () -> "Sincronizado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        // The user's own file keeps its original bytes.
        assertArrayEquals(picked, Files.readAllBytes(picture.toPath())); // the user's own picture stays as it was
        // The profile photo is cached under files/images/profile/ with the AdminId as the file
        // name.
        File cached = new File(main.getFilesDir(), "images/profile/" + new SharedUtils(main).getStringFromShared("AdminId", ""));
        // The cached image is 640x480, twice the picked 320x240 in each direction.
        assertTrue(image(cached).startsWith("640x480 "));
        JSONObject uploads = Backend.state().getJSONObject("uploads");
        // Exactly one upload exists, and its key is the last part of the photo URL.
        assertEquals(1, uploads.length());
        String url = "http://api.fitapp.example/image/upload/" + uploads.keys().next();
        assertEquals(url, user(2).getString("photo"));
        // The served bytes equal the picked file, so the upload stored the picture unchanged.
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(picked, served.readAllBytes());
        }

        // The next sync stores the backend's photo URL and downloads the photo over the cached one (90x90 on mdpi).
        Backend.nextSync(main, () -> url.equals(profile(main).getPhoto()));
        // ffffffff is opaque white in ARGB, the colour at the centre of the downloaded 90x90
        // image.
        assertEquals("90x90 ffffffff", image(cached));
    }

    @Test
    public void aPhotoThatCannotBeUploadedIsReportedAsAFailure() throws Exception {
        MainActivity main = Backend.login("aluno@example.com", "aluno123");
        ActivityMeuPerfil perfil = open(main, R.id.btn_mais_perfil, ActivityMeuPerfil.class);
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "praia.png");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", picture);
        MediaProvider.path = picture.getPath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        perfil.findViewById(R.id.img_meuperfil_foto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(perfil).getNextStartedActivityForResult();
        shadowOf(perfil).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        // The picture is gone when the profile is saved, so the upload cannot send it.
        assertTrue(picture.delete());
        perfil.findViewById(R.id.btn_meuperfil_salvar).performClick();
        assertEquals("Falha ao enviar a foto.\nTente novamente mais tarde.", Backend.alertMessage());
        // A failed upload leaves no entry.
        assertEquals(0, Backend.state().getJSONObject("uploads").length());
    }

    @Test
    public void activityFotoTakesAPhotoWithTheCameraAndShowsWhereItIsSaved() throws Exception {
        // With a camera feature and mounted storage, ActivityFoto starts the capture intent as
        // soon as it is set up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityFoto foto = Robolectric.buildActivity(ActivityFoto.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFoto.class)).setup().get();
        // The camera writes the photo where the media store put the output it was handed.
        ShadowActivity.IntentForResult camera = shadowOf(foto).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output URI is the one MediaProvider.call returns, id 8.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The file is written to the path MediaProvider.call recorded, as a camera would.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(MediaProvider.path));
        shadowOf(foto).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("Image saved to:\n" + MediaProvider.path, ShadowToast.getTextOfLatestToast());
        // The activity closes itself once the photo is saved.
        assertTrue(foto.isFinishing());
    }

    @Test
    public void activityFotoLeavesTheCameraClosedWhenItsFolderCannotBeMade() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's folder under Pictures cannot be made: its name leads into a plain file.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(new File(pictures, "file").createNewFile());
        // The folder's name is a symbolic link into a regular file, so the folder can never be
        // created.
        Files.createSymbolicLink(new File(pictures, "Mobitrainer").toPath(), new File(pictures, "file/Mobitrainer").toPath());
        ActivityFoto foto = Robolectric.buildActivity(ActivityFoto.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFoto.class)).setup().get();
        // No camera intent was started.
        assertEquals(null, shadowOf(foto).getNextStartedActivityForResult());
        assertEquals("Não foi possível criar a pasta das fotos.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sobreShowsTheTrainersInfoBioAndPhoto() {
        MainActivity main = Backend.login("aluno@example.com", "aluno123");
        ActivitySobre sobre = open(main, R.id.btn_mais_sobre, ActivitySobre.class);
        ImageView photo = sobre.findViewById(R.id.img_bio_foto);
        // The view becomes visible once the photo is downloaded.
        Backend.waitFor("the trainer's photo", () -> photo.getVisibility() == View.VISIBLE);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Carlos Souza trainer@example.com (11) 99999-0000", ((TextView) sobre.findViewById(R.id.txt_bio_nome)).getText()
                + " " + ((TextView) sobre.findViewById(R.id.txt_bio_email)).getText()
                + " " + ((TextView) sobre.findViewById(R.id.txt_bio_telelfone)).getText());
        String page = shadowOf((WebView) sobre.findViewById(R.id.web_bio_sobre)).getLastLoadDataWithBaseURL().data;
        // The bio is passed to the WebView as HTML with a base URL; its line break arrives as
        // <br/> before the closing body tag.
        assertTrue(page, page.contains(">Personal trainer há 12 anos.<br/>Especialista em hipertrofia e treino funcional.</body>"));

        // A photo that can't be fetched shows the view as it is instead of crashing the screen.
        TableTrainerInfo table = new TableTrainerInfo(main);
        Trainer trainer = table.getAllTrainerInfo().get(0);
        trainer.setImage("https://offline.example/trainer.png");
        // The row is deleted and added back to replace the stored trainer with one whose image URL
        // cannot be reached.
        table.deleteAllTrainerInfo();
        table.addTrainerInfo(trainer);
        ImageView none = open(main, R.id.btn_mais_sobre, ActivitySobre.class).findViewById(R.id.img_bio_foto);
        // Even after the failed download the view ends up visible, and the screen keeps running.
        Backend.waitFor("the photo's failed download", () -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theTimerCountsDownInTheDigitalFontAndSoundsTheAlarmAtTheEnd() {
        // The alarm's raw resource is given a 500 ms length so ShadowMediaPlayer can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://br.com.ixbevik.mobitrainer/" + R.raw.alarm),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records every media player created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity main = Backend.login("aluno@example.com", "aluno123");
        ActivityTimer timer = open(main, R.id.btn_mais_timer, ActivityTimer.class);
        TextView label = timer.findViewById(R.id.tvTimerLabel);
        assertEquals("fonts/Digital.ttf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());

        // The first list entry sets 30 seconds.
        shadowOf((ListView) timer.findViewById(R.id.listView)).performItemClick(0);
        assertEquals("00:30", label.getText().toString());
        timer.findViewById(R.id.btnIniciar).performClick();
        // idleFor moves the main looper's clock forward: after 10 seconds the label reads 00:20
        // and no player exists yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:20", label.getText().toString());
        assertTrue(players.isEmpty());
        // A further 21 seconds makes 31 in all, past the 30 set, so the countdown ends and the
        // alarm is created.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("00:00", label.getText().toString());
        // One alarm player, played to its end and released.
        assertEquals(1, players.size());
        // END is the state after release, which follows playback to its end.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // Closed while a countdown runs, the timer sounds no alarm afterwards.
        ActivityController<ActivityTimer> closed = Robolectric.buildActivity(ActivityTimer.class).setup();
        shadowOf((ListView) closed.get().findViewById(R.id.listView)).performItemClick(0);
        closed.get().findViewById(R.id.btnIniciar).performClick();
        // The activity is destroyed while its countdown is still running.
        closed.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The count stays at 1, the earlier activity's player only.
        assertEquals(1, players.size());
    }

    @Test
    public void afterLogOutAnotherTraineeSeesNoneOfTheFirstOnesDataAndHerUnsentWorkoutIsHandedOver() throws Exception {
        // A response_error of 0 confirms the second trainee was added.
        assertEquals(0, Backend.api("trainee/add", "apikey", "key-trainer-1", "name", "Bia", "lastname", "Reis",
                "email", "bia@example.com", "password", "bia123").getInt("response_error"));
        MainActivity main = Backend.login("aluno@example.com", "aluno123");
        Backend.mais(main);
        main.getSupportFragmentManager().popBackStack(); // back on the home, which checks for messages
        // getChatTotalMessages(2, 1) counts the messages between trainee 2 and trainer 1; waiting
        // for one ensures there is chat data to be cleared.
        Backend.waitFor("Ana's message", () -> new TableMessage(main).getChatTotalMessages(2, 1) > 0);
        // A workout finished without network, not yet sent.
        History offline = new History();
        offline.setTrainingID(11);
        offline.setTrainingName("Treino A - Superiores");
        offline.setTraineeId(2);
        offline.setEndDate("2024-05-02 07:30:00");
        // The feedback text is what reaches the server as the description.
        offline.setUserFeedback("Sem rede");
        offline.setUserNotes("");
        new TableHistory(main).addHistory(offline);

        // Logging out and back in as the second trainee uses the same activity, so anything kept
        // in local storage would show.
        Backend.logOut(main);
        Backend.logIn(main, "bia@example.com", "bia123");

        assertEquals("Bia", profile(main).getFirstName());
        assertEquals(1, new TableProfile(main).getProfileCount());
        // The second trainee has no workouts, history or messages of the first.
        assertEquals(0, new TableTraining(main).getAllTraining().size());
        assertEquals(0, new TableHistory(main).getHistoryCount());
        assertEquals(0, new TableMessage(main).getChatTotalMessages(2, 1));
        JSONArray history = Backend.state().getJSONObject("db").getJSONArray("history");
        JSONObject sent = history.getJSONObject(history.length() - 1);
        // The unsent workout went out under the first trainee's id 2, with its training id, date
        // and feedback.
        assertEquals("2 11 2024-05-02 07:30:00 Sem rede", sent.getInt("user_id") + " " + sent.getInt("serie_id") + " "
                + sent.optString("datetime") + " " + sent.optString("description"));
        // The "?" default would be returned if the key were absent, so the assertion requires the
        // key to exist with an empty value.
        assertEquals("", new SharedUtils(main).getStringFromShared("oldUser_apiKey", "?"));
    }

    /** The device's media store: it answers a picked image's file path and scans the file a camera is to write. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so a test can set it and the provider instance Robolectric creates can read it,
         * and so call can hand the camera's path back to the test.
         */
        static String path;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Stores the path passed as arg and returns the content URI with id 8 under
            // EXTRA_STREAM.
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any query gets one row whose only DATA column holds path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens "Mais" from the home menu, taps a row and starts the activity it asks for. */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> type) {
        // Pops the back stack after the tap so the home comes back, then follows the activity the
        // tap started.
        Backend.mais(main);
        main.findViewById(row).performClick();
        main.getSupportFragmentManager().popBackStack();
        return Backend.follow(main, type);
    }

    private static String fields(Activity perfil) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[] {R.id.edt_meuperfil_nome, R.id.edt_meuperfil_sobrenome, R.id.edt_meuperfil_email,
                R.id.edt_meuperfil_datanascimento, R.id.edt_meuperfil_altura, R.id.edt_meuperfil_peso}) {
            // A space goes before every field but the first.
            out.append(out.length() == 0 ? "" : " ").append(((TextView) perfil.findViewById(id)).getText());
        }
        return out.toString();
    }

    private static Dialog dialog(ActivityMeuPerfil perfil, String tag) {
        // Idling first commits the dialog fragment, so the lookup by tag finds it.
        shadowOf(getMainLooper()).idle();
        return ((DialogFragment) perfil.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps a field that opens the two-number picker, chooses both numbers and confirms. */
    private static void pick(ActivityMeuPerfil perfil, int field, int left, int right) {
        perfil.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) dialog(perfil, "DialogTwoNumberPickerFragment");
        ((NumberPicker) dialog.findViewById(R.id.numberpicker1)).setValue(left);
        ((NumberPicker) dialog.findViewById(R.id.numberpicker2)).setValue(right);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after confirming so the chosen value reaches the field before the caller reads it.
        shadowOf(getMainLooper()).idle();
    }

    private static Profile profile(MainActivity main) {
        return new TableProfile(main).getProfile(new SharedUtils(main).getStringFromShared("AdminId", ""));
    }

    private static JSONObject user(int id) throws Exception {
        // User ids map to positions id - 1 of the server's users array.
        return Backend.state().getJSONObject("db").getJSONArray("users").getJSONObject(id - 1);
    }

    /** Width x height and the colour at the centre of an image file. */
    private static String image(File file) throws Exception {
        BufferedImage image = ImageIO.read(file);
        // getRGB returns ARGB, so opaque white is written as ffffffff.
        return image.getWidth() + "x" + image.getHeight() + " " + Integer.toHexString(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
    }
}
