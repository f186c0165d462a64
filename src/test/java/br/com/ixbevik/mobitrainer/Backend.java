package br.com.ixbevik.mobitrainer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.ixbevik.mobitrainer.ui.FragmentLogin;
import br.com.ixbevik.mobitrainer.ui.FragmentMain;
import br.com.ixbevik.mobitrainer.ui.FragmentMais;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared test support: the backend stand-in's control endpoints, waiting, and logging in and out. */
public final class Backend {

    /** Puts the backend back to its seed state; reset("empty", "library") also empties the named lists. */
    public static void reset(String... nameValues) {
        call("stub/reset", form(nameValues));
    }

    /** The backend's whole state: {"db": ..., "update": {userId: stamps}, "uploads": ...}. */
    public static JSONObject state() {
        return call("stub/state", null);
    }

    /** Calls /stub/set with name/value pairs, e.g. set("user", "2", "section", "chat", "has", "0"). */
    public static JSONObject set(String... nameValues) {
        return call("stub/set", form(nameValues));
    }

    /** Posts name/value pairs to /api/<path> as another device would, e.g. api("sync/training", "apikey", key, ...). */
    public static JSONObject api(String path, String... nameValues) {
        return call("api/" + path, form(nameValues));
    }

    private static String form(String... nameValues) {
        StringBuilder form = new StringBuilder();
        // Arguments run name, value, name, value; an odd count throws
        // ArrayIndexOutOfBoundsException. Only values are URL-encoded, so names must be plain.
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return form.toString();
    }

    /** Idles the main looper, with short sleeps for background tasks, until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Each round runs the posted UI work, then sleeps so background tasks can move on. The
        // condition is checked once more before the deadline fails the test.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The fragment now shown in MainActivity's container. */
    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Starts MainActivity as the launcher would and waits for its first screen. */
    public static MainActivity start() {
        // setup() runs create, start and resume before the wait.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first screen", () -> shown(activity) != null && shown(activity).isResumed());
        return activity;
    }

    /** Starts the activity that `from` asked for, after checking it is of this class. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the intent off the queue, so a second call sees the next one. With none started,
        // this throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Starts MainActivity and logs in through FragmentLogin; returns once the home shows and the sync is over. */
    public static MainActivity login(String email, String password) {
        return logIn(start(), email, password);
    }

    /** Logs in through the FragmentLogin now shown; returns once the home shows and the sync is over. */
    public static MainActivity logIn(MainActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.edt_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_login_senha)).setText(password);
        activity.findViewById(R.id.btn_login_entrar).performClick();
        waitForHome(activity);
        return activity;
    }

    /** Opens "Mais" from the home menu and waits until it is resumed. */
    public static void mais(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_mais);
        waitFor("Mais", () -> shown(activity) instanceof FragmentMais && shown(activity).isResumed());
    }

    /**
     * Logs out through "Mais" → Sair, once the update check's sync is over (one still running would finish in the
     * next account's session), and waits for FragmentLogin.
     */
    public static void logOut(MainActivity activity) {
        SharedUtils shared = new SharedUtils(activity);
        waitFor("the sync to end", () -> !shared.getBooleanFromShared("isUpdating", false));
        mais(activity);
        activity.findViewById(R.id.btn_mais_sair).performClick();
        waitFor("the log-in screen", () -> shown(activity) instanceof FragmentLogin);
    }

    /** Lets MainActivity's update check come round (Config.UPDATE_CHECK_TIME) and waits until its sync is over and the condition holds. */
    public static void nextSync(MainActivity activity, BooleanSupplier done) {
        // Moves the paused main looper's clock on by one check period, so the scheduled check runs
        // without a real wait.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Config.UPDATE_CHECK_TIME));
        SharedUtils shared = new SharedUtils(activity);
        waitFor("the next sync", () -> !shared.getBooleanFromShared("isUpdating", false) && done.getAsBoolean());
    }

    /** Waits until a home (FragmentMain or FragmentMainTrainer) is resumed and no sync holds "isUpdating". */
    public static void waitForHome(MainActivity activity) {
        SharedUtils shared = new SharedUtils(activity);
        waitFor("the home", () -> shown(activity) instanceof FragmentMain && shown(activity).isResumed()
                && !shared.getBooleanFromShared("isUpdating", false));
    }

    /** The URL of one download that announces 1000 bytes and breaks off after 10, as a dropped connection does. */
    public static String brokenDownload() throws IOException {
        // Port 0 picks a free port; backlog 1 and loopback only, since exactly one local client is
        // expected.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The server socket closes after this one connection, so each URL serves a single
            // download.
            try (server; Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                // Reads the request headers up to the blank line before answering.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                // Sends 10 of the 1000 announced bytes and closes, so the reader meets an early
                // end of stream.
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 1000\r\n\r\n"
                        + "0123456789").getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException ignored) {
                // the test fails on its own if the download never came
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/cut.png";
    }

    /** Waits for an alert dialog to show and returns its message. */
    public static String alertMessage() {
        waitFor("an alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Picks an item of the list in the activity's newest window: a row's PopupMenu or an AlertDialog's items. */
    public static void pick(Activity activity, int item) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The newest window is the last one in the list.
        ListView list = findList(windows.get(windows.size() - 1));
        waitFor("the list", () -> list.getAdapter() != null);
        // No row view is passed; item serves as both position and id.
        list.performItemClick(null, item, item);
    }

    private static ListView findList(View v) {
        // Depth-first: the first ListView found wins.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static JSONObject call(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://fitapp.example/" + path).openConnection();
            // A null form makes a GET; an empty one, from no pairs, still POSTs an empty body.
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            // An error status also makes getInputStream throw, and that shows up below as "not
            // reachable".
            try (InputStream in = c.getInputStream()) {
                // The reply must be a JSON object, or the parse fails into the same error.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError("backend stand-in not reachable (bash stubs/backend.sh start)", e);
        }
    }
}
