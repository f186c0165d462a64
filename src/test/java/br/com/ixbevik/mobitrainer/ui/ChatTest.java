/*
 * Drives the trainee's and the trainer's messaging screens through Robolectric
 * ActivityControllers, with the test playing the platform's part. open and next start whatever
 * activity the last tap asked for and move the parent to the background, and back destroys the
 * child and restarts the parent, so each screen's start and resume work runs in the order a device
 * would run it. Every check reads the list through rows(), which reduces each adapter row to one
 * string. Most checks poll Backend.waitFor until those strings match. Assertions therefore compare
 * plain lists of strings.
 */
package br.com.ixbevik.mobitrainer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.ixbevik.mobitrainer.Backend;
import br.com.ixbevik.mobitrainer.MainActivity;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.objects.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The chat between a trainee and her trainer, through both accounts' screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void resetBackend() {
        // Each test depends on this reset state. The first expects the welcome to be the only
        // message in Ana's chat, and the second expects the backend to still hold one message
        // after sending offline.
        Backend.reset();
    }

    @Test
    public void theTraineeWritesTheTrainerReadsAndAnswersAndTheTraineeReadsTheAnswer() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Logging in needs a live screen, so this waits until Backend.shown reports a resumed
        // screen on the main activity.
        Backend.waitFor("the first screen", () -> Backend.shown(main) != null && Backend.shown(main).isResumed());

        // Ana opens the chat from her home: the trainer's welcome comes in; her message shows pending, then sent.
        Backend.logIn(main, "aluno@example.com", "aluno123");
        // The same home button leads to different screens by account: for the trainee it opens the
        // chat itself, and for the trainer (below) it opens the list of trainees.
        ActivityController<? extends Activity> chat = open(home, R.id.btn_home_mensagens);
        String welcome = "Personal Trainer: Bem-vinda, Ana! Qualquer dúvida me chame por aqui.";
        Backend.waitFor("the welcome", () -> rows(chat).equals(List.of(welcome)));
        send(chat, "Posso trocar o treino B?");
        // Straight after the click the new row already shows the clock icon. The check icon only
        // replaces it once the backend has taken the message, which is why the next line polls.
        assertEquals(List.of(welcome, "eu: Posso trocar o treino B? pendente"), rows(chat));
        Backend.waitFor("the sent mark", () -> rows(chat).equals(List.of(welcome, "eu: Posso trocar o treino B? enviada")));
        JSONArray messages = Backend.state().getJSONObject("db").getJSONArray("messages");
        JSONObject sent = messages.getJSONObject(messages.length() - 1);
        // Joining sender, recipient and text checks all three in one assertion: Ana is user 2 and
        // the trainer is user 1, so the expected value is "2>1 Posso trocar o treino B?".
        assertEquals("2>1 Posso trocar o treino B?", sent.getInt("sender_id") + ">" + sent.getInt("recipient_id") + " " + sent.getString("text"));
        back(home, chat);

        // The trainer's chat list counts one unread message on Ana's row; he reads it and answers.
        Backend.logOut(main);
        Backend.logIn(main, "trainer@example.com", "trainer123");
        ActivityController<? extends Activity> alunos = open(home, R.id.btn_home_mensagens);
        // The trainee list fills after its own sync, so the unread count on row 0 is polled rather
        // than read once.
        Backend.waitFor("Ana's unread count", () -> unreadOnFirstTrainee(alunos).equals("1"));
        ListView list = alunos.get().findViewById(R.id.lst_meus_alunos);
        // The view built for position 0 is passed with position and id 0, and next() then starts
        // the chat the click asked for.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<? extends Activity> trainerChat = next(alunos);
        assertEquals(List.of("Ana Lima: Posso trocar o treino B?"), rows(trainerChat));
        send(trainerChat, "Pode sim, já troquei.");
        Backend.waitFor("the answer sent", () -> rows(trainerChat).equals(
                List.of("Ana Lima: Posso trocar o treino B?", "eu: Pode sim, já troquei. enviada")));
        back(alunos, trainerChat);
        // Restarting the list after the reply makes row 0 reread its count, which is now hidden,
        // so the helper returns "".
        assertEquals("", unreadOnFirstTrainee(alunos));
        back(home, alunos);

        // Ana comes back to the app: her home counts the answer; the chat shows it, and the count goes.
        Backend.logOut(main);
        Backend.logIn(main, "aluno@example.com", "aluno123");
        // Going through pause, stop, restart and resume makes the home screen run its resume work
        // again, which is how the new account's unread count reaches the badge.
        home.pause().stop().restart().resume();
        TextView badge = main.findViewById(R.id.home_message_counter);
        Backend.waitFor("the home's count", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        ActivityController<? extends Activity> answer = open(home, R.id.btn_home_mensagens);
        assertEquals(List.of("Personal Trainer: Pode sim, já troquei."), rows(answer));
        back(home, answer);
        // Opening and closing the chat marks the answer read, so the badge is hidden on return.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void olderMessagesPageInAboveAndNothingIsSentOffline() throws Exception {
        MainActivity main = Backend.login("trainer@example.com", "trainer123");
        TableMessage table = new TableMessage(main);
        List<String> all = new ArrayList<>();
        // Odd i are Ana's messages to the trainer, and even i are the trainer's to Ana. For
        // example, i=3 gives sender 2, recipient 1, created 10:00:03, and row "Ana Lima: m3".
        for (int i = 1; i <= 12; i++) { // Ana (2) and the trainer (1) take turns, a second apart
            Message m = new Message();
            m.setSender_id(i % 2 == 0 ? 1 : 2);
            m.setRecipient_id(i % 2 == 0 ? 2 : 1);
            m.setText("m" + i);
            m.setCreated(String.format("2025-02-01 10:00:%02d", i));
            m.setRead(1);
            m.setConfirmed(1);
            m.setStatus(11);
            // These twelve rows go only into the device's table: the final check that the backend
            // holds one message shows none of them were sent.
            table.addMessage(m, false);
            all.add(i % 2 == 0 ? "eu: m" + i + " enviada" : "Ana Lima: m" + i);
        }
        // The extras stand in for the tap on Ana's row, so the chat opens directly without going
        // through the trainee list.
        Intent intent = new Intent(main, ActivityMensagens.class).putExtra("yrecipient", "2").putExtra("yrecipientname", "Ana Lima");
        ActivityController<ActivityMensagens> chat = Robolectric.buildActivity(ActivityMensagens.class, intent).setup();
        Backend.waitFor("the chat", () -> true);

        // The first page holds the ten newest messages, m3 to m12 (subList(2, 12)), under a "mais"
        // row at the top because two older ones remain.
        List<String> newest = new ArrayList<>(all.subList(2, 12));
        newest.add(0, "mais");
        assertEquals(newest, rows(chat));
        ListView list = chat.get().findViewById(R.id.lst_msgs_mensagens);
        // Tapping the "mais" row at position 0 loads m1 and m2 above the others, and the row
        // disappears.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(all, rows(chat));

        // With no active network the send must stop before touching the list, the text field or
        // the backend, as the next four checks show.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        send(chat, "Sem rede");
        assertEquals("Verifique a sua conexão com a internet.", Backend.alertMessage());
        assertEquals(all, rows(chat));
        assertEquals("Sem rede", ((EditText) chat.get().findViewById(R.id.edt_msgs_nova)).getText().toString());
        assertEquals(1, Backend.state().getJSONObject("db").getJSONArray("messages").length());
    }

    /** Taps a button of the activity and starts the activity it asks for, as the platform would. */
    private static ActivityController<? extends Activity> open(ActivityController<? extends Activity> from, int button) {
        from.get().findViewById(button).performClick();
        return next(from);
    }

    /** Starts the activity that the given one asked for, which goes to the background. */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> next(ActivityController<? extends Activity> from) {
        // The tap must have started an activity. Robolectric hands back that intent and takes it
        // off its queue, so a later call gets the next one.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        // The parent leaves the foreground before the child starts, which mirrors the platform's
        // order.
        from.pause().stop();
        try {
            ActivityController<? extends Activity> started = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            Backend.waitFor("its first check", () -> true);
            return started;
        } catch (ClassNotFoundException e) {
            // A target class that cannot be found fails the test, not the helper's caller.
            throw new AssertionError(e);
        }
    }

    /** Closes the child activity and brings back the one below it. */
    private static void back(ActivityController<? extends Activity> to, ActivityController<? extends Activity> child) {
        // Destroying the child before restarting the parent lets the parent's resume see what the
        // child changed, such as messages now read.
        child.pause().stop().destroy();
        to.restart().resume();
        Backend.waitFor("the return", () -> true);
    }

    private static void send(ActivityController<? extends Activity> chat, String text) {
        ((EditText) chat.get().findViewById(R.id.edt_msgs_nova)).setText(text);
        // The send is only triggered here; callers wait for the result themselves.
        chat.get().findViewById(R.id.btn_msgs_enviar).performClick();
    }

    /** The count shown on the first row of the trainer's trainee list, "" when hidden. */
    private static String unreadOnFirstTrainee(ActivityController<? extends Activity> alunos) {
        ListView list = alunos.get().findViewById(R.id.lst_meus_alunos);
        // The row is built afresh with no recycled view, so the read does not depend on what the
        // list has laid out.
        TextView count = list.getAdapter().getView(0, null, list).findViewById(R.id.trainee_message_counter);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The chat's rows as shown: "sender: text", "eu: text pendente|enviada", or "mais" for the load-more row. */
    private static List<String> rows(ActivityController<? extends Activity> chat) {
        ListView list = chat.get().findViewById(R.id.lst_msgs_mensagens);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew from the adapter, so rows that are off screen are read too.
            View v = list.getAdapter().getView(i, null, list);
            TextView left = v.findViewById(R.id.txt_left_mensagem), right = v.findViewById(R.id.txt_right_mensagem);
            // The row kind follows from the layout: a left text is an incoming message, a right
            // text is the user's own, and neither is the load-more row.
            if (left != null) {
                out.add(((TextView) v.findViewById(R.id.txt_user_name)).getText() + ": " + left.getText());
            } else if (right != null) {
                // The resource the status icon was made from tells pending from sent. Any other
                // icon yields " ?", so a mismatch shows up in the assertion text.
                int icon = shadowOf(((ImageView) v.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId();
                out.add("eu: " + right.getText() + (icon == R.drawable.ic_access_time_black_18dp ? " pendente"
                        : icon == R.drawable.ic_check_black_18dp ? " enviada" : " ?"));
            } else {
                out.add("mais");
            }
        }
        return out;
    }
}
