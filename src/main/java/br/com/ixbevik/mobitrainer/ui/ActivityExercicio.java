/*
 * Shows one training's exercises as a list of pending and completed rows, lets the user tick rows
 * between the two states, and runs a rest countdown. The done flag of each exercise is persisted
 * through TableExercise, and every change reloads both lists and rebuilds the adapter through
 * mountTrainingArray. When no pending exercises remain, a restart panel replaces the list; tapping
 * it saves a History row with feedback and per-exercise notes, tries to sync it, and then clears
 * every done flag. The timer buttons share the isPaused, isCanceled and timeRemaining fields with
 * the running CountDownTimer, which reads them on every tick.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosAdapter;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosAdapterDesc;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosAdapterDo;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosAdapterDone;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosAdapterHeader;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosAdapterInterface;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.database.TableHistory;
import br.com.ixbevik.mobitrainer.database.TableNote;
import br.com.ixbevik.mobitrainer.database.TableTraining;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.objects.History;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.SyncAllHistoryTask;
import br.com.ixbevik.mobitrainer.tasks.SyncTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityExercicio extends AppCompatActivity {

    private static final String TAG = ActivityExercicio.class.getSimpleName();
    /**
     * Replaced, not updated, whenever the lists change, so it always wraps the latest items list.
     */
    private ExerciciosAdapter mAdapter;
    private ListView mListView;
    private LinearLayout mSemConteudo;
    /**
     * Holds pending exercises in most methods, but the restart handler and resetShowExercises
     * refill it with completed ones.
     */
    private List<Exercise> exerciseList;
    private List<Exercise> exercises_do;
    private List<Exercise> exercises_done;
    private View toastDone;
    private TextView barraNomeTreino;

    private int trainingID;
    private String trainingName;
    private String trainingDescription;
    /**
     * Together with top, records the scroll position in onPause so onResume can restore it; both
     * start at 0, so the first resume shows the top of the list.
     */
    private int index;
    private int top;
    /**
     * Mirrors whether the restart panel is shown; each change calls invalidateOptionsMenu.
     */
    private boolean allDone = false;
    private EditText edt_feedback;
    private TextView txt_tempo, txt_timer;
    private ImageView btn_close;
    private SharedUtils shared;
    private Design design;
    private TableExercise tableExercise;
    private TableNote tableNote;

    private User user;
    private TableUser tableUser;

    /**
     * Rows handed to the adapter, built by mountTrainingArray in display order.
     */
    List<ExerciciosAdapterInterface> items = new ArrayList<ExerciciosAdapterInterface>();

    private TextView txt_start;
    private TextView txt_pause, txt_resume, txt_cancel;
    private boolean isPaused = false;
    /**
     * Starts true so the rest-time picker works before any timer has run; it is true whenever no
     * countdown is running.
     */
    private boolean isCanceled = true;
    /**
     * Milliseconds left at the last tick of a running countdown; the resume handler starts a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private LinearLayout lyt_start, lyt_cancel;

    private ViewGroup transitionsContainer;

    private LinearLayout lytReiniciar;
    private TextView btnReiniciar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        shared = new SharedUtils(this);
        tableNote = new TableNote(this);
        tableUser = new TableUser(this);
        // The id is stored as a string; a missing key falls back to "0", and a non-numeric value
        // would make Integer.valueOf throw NumberFormatException.
        user = tableUser.getUser(Integer.valueOf(shared.getStringFromShared("AdminId", "0")));

        setContentView(R.layout.activity_exercicios);

        getSupportActionBar().hide();

        // getColor returns a packed ARGB int. Its hex form gives an alpha-prefixed string, e.g.
        // 0xFF336699 becomes "#ff336699".
        String color = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.darktoolbar));

        UtilLog.LOGD(TAG, "StatusBar color: " + color);
        DesignUtils.setStatusBarColor(this, color, true);

        TableDesign db = new TableDesign(this);
        // With no design rows, design stays null and that null is passed to every row adapter.
        if (db.getDesignCount() > 0) {
            design = db.getAllDesign().get(0);
        }

        mListView = (ListView) findViewById(R.id.lst_exercicios);
        lytReiniciar =  (LinearLayout) findViewById(R.id.lyt_exercicio_reiniciar);
        btnReiniciar = (TextView) findViewById(R.id.btn_exercicio_reiniciar);
        mSemConteudo = (LinearLayout) findViewById(R.id.sem_exercicios);

        btn_close = (ImageView) findViewById(R.id.btn_close);

        edt_feedback = (EditText) findViewById(R.id.edt_feedback);

        txt_tempo = (TextView) findViewById(R.id.txt_tempo);
        txt_timer = (TextView) findViewById(R.id.txt_timer);
        txt_start = (TextView) findViewById(R.id.txt_start);
        txt_pause = (TextView) findViewById(R.id.txt_pause);
        txt_resume = (TextView) findViewById(R.id.txt_resume);
        txt_cancel = (TextView) findViewById(R.id.txt_cancel);
        lyt_start = (LinearLayout) findViewById(R.id.lyt_start);
        lyt_cancel = (LinearLayout) findViewById(R.id.lyt_cancel);
        transitionsContainer = (ViewGroup) findViewById(R.id.transitions_container);

        txt_pause.setEnabled(false);
        txt_resume.setEnabled(false);
        txt_cancel.setEnabled(false);

        toastDone = View.inflate(this, R.layout.toast_feito, null);

        // A missing extra reads as 0, which the check below treats as invalid.
        trainingID = getIntent().getIntExtra("TrainingID", 0);
        trainingName = getIntent().getStringExtra("TrainingName");
        barraNomeTreino = (TextView) findViewById(R.id.barraNomeTreino);
        barraNomeTreino.setText(trainingName);

        trainingDescription = getIntent().getStringExtra("TrainingDescription");
        Log.i(TAG, "trainingID = " + trainingID);
        if (trainingID == 0) {
            // finish() only schedules the close, so onCreate still carries on and wires the
            // listeners and the timer.
            finish();
        }

        // tableExercise is only created in onResume; this handler depends on onResume having run
        // before any click.
        btnReiniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String feedback = edt_feedback.getText().toString();
                if(feedback == null) feedback = "";
                StringBuilder user_notes = new StringBuilder();
                // Flag 1 loads the completed exercises, so notes are gathered for the finished
                // ones only.
                exerciseList = tableExercise.getAllExerciseByTraining(trainingID, 1);
                for(Exercise exercise : exerciseList) {
                    int exerciseId = exercise.getExerciseID();
                    String name = exercise.getName();
                    String value = tableNote.getNotebyUserIDandTraningIDandExerciseID(user.getServerid(), trainingID, exerciseId).getNote();
                    if(value == null) value = "";
                    // The notes string uses ':' between name and note and ';' after each entry, so
                    // those characters are swapped out of the note itself. Example: exercise
                    // "Supino" with note "3x10; 20kg" becomes "Supino:3x10, 20kg;".
                    value = value.replace(":", "#").replace(";", ",");
                    UtilLog.LOGD(TAG, "name:" + name);
                    UtilLog.LOGD(TAG, "note:" + value);
                    user_notes.append(name + ":" + value + ";");
                }

                UtilLog.LOGD(TAG, user_notes.toString());

                Training training = new TableTraining(ActivityExercicio.this).getTrainingById(trainingID);

                History history = new History();
                // isSync 0 leaves the row pending; the offline message below tells the user that
                // saved data is sent later.
                history.setIsSync(0);
                history.setTrainingName(training.getName());
                history.setTraineeId(training.getTraineeId());
                history.setTrainingID(training.getTrainingId());
                history.setUserFeedback(feedback);
                history.setUserNotes(user_notes.toString());
                history.setIsClass(0);

                UtilLog.LOGD(TAG, "Terminou serie: "+ training.getTrainingId());
                UtilLog.LOGD(TAG, "user_notes: "+ user_notes.toString());

                String current = AndroidUtils.getCurrentDate();
                history.setEndDate(current);

                // The row is stored before the network check, so the session is recorded whether
                // or not the sync runs. The long row id is narrowed to int for the History object.
                long row_id = new TableHistory(ActivityExercicio.this).addHistory(history);
                history.set_id((int) row_id);

                // Online, the list is reset only after the sync task calls back. Offline, it is
                // reset at once and the user is told the data is kept.
                if(AndroidUtils.isNetworkAvailable(ActivityExercicio.this)) {
                    SyncTask.SyncCallback callBack = new SyncTask.SyncCallback() {
                        @Override
                        public void callback() {
                            ActivityExercicio.this.resetShowExercises();
                            Toast.makeText(ActivityExercicio.this, "Enviado com sucesso!", Toast.LENGTH_SHORT).show();
                            edt_feedback.setText("");
                        }
                    };
                    new SyncAllHistoryTask(ActivityExercicio.this, callBack).execute();
                } else {
                    ActivityExercicio.this.resetShowExercises();
                    AndroidUtils.alertDialog(ActivityExercicio.this, "Verifique sua conex\u00e3o com a internet. Os dados foram salvos e ser\u00e3o enviados automaticamente.");
                    edt_feedback.setText("");
                }

            }
        });

        // Closes with the same slide-down animation used by back and home.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });

        configureTimer();

    }

    /**
     * Clears the done flag of every completed exercise, reloads both lists, and shows the full
     * list again in place of the restart panel. Called after a finished series has been saved.
     */
    public void resetShowExercises() {
        exerciseList = tableExercise.getAllExerciseByTraining(trainingID, 1);
        for(Exercise exercise : exerciseList) {
            exercise.setIsDone(0);
            tableExercise.updateExercise(exercise);
        }
        // The flags are reset first, so this reload returns every exercise as pending and the
        // completed list should come back empty.
        exercises_do = tableExercise.getAllExerciseByTraining(trainingID, 0);
        exercises_done = tableExercise.getAllExerciseByTraining(trainingID, 1);
        items = mountTrainingArray();
        mAdapter = new ExerciciosAdapter(this, items);
        mAdapter.notifyDataSetChanged();
        mListView.setAdapter(mAdapter);
        mListView.setVisibility(View.VISIBLE);
        lytReiniciar.setVisibility(View.GONE);
        allDone = false;
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh TableExercise is made on each resume; the click handlers and the done/to-do
        // methods all use this instance.
        tableExercise = new TableExercise(this);
        exerciseList = tableExercise.getAllExerciseByTraining(trainingID, 0);
        exercises_do = tableExercise.getAllExerciseByTraining(trainingID, 0);
        exercises_done = tableExercise.getAllExerciseByTraining(trainingID, 1);
        items = mountTrainingArray();
        mAdapter = new ExerciciosAdapter(this, items);
        mListView.setAdapter(mAdapter);
        // Restores the position saved in onPause: the row index and its pixel offset from the list
        // top.
        mListView.setSelectionFromTop(index, top);
        UtilLog.LOGD(TAG, "====================");
        UtilLog.LOGD(TAG, "exercises_do.size() = " + exercises_do.size());
        UtilLog.LOGD(TAG, "tableExercise.getDoneExerciseCountByTrainingId() = " + tableExercise.getDoneExerciseCountByTrainingId(trainingID));
        // No pending rows but at least one done means the series is finished, so the restart panel
        // replaces the list. Example: 0 pending and 3 done shows the panel; 0 pending and 0 done
        // falls through to the empty-content view below.
        if(exercises_do.size() == 0 && tableExercise.getDoneExerciseCountByTrainingId(trainingID) > 0) {
            UtilLog.LOGD(TAG, "1");
            mListView.setVisibility(View.GONE);
            lytReiniciar.setVisibility(View.VISIBLE);
            mSemConteudo.setVisibility(View.GONE);
            allDone = true;
            invalidateOptionsMenu();
        } else {
            UtilLog.LOGD(TAG, "2");
            mListView.setVisibility(View.VISIBLE);
            lytReiniciar.setVisibility(View.GONE);
            // Only clears the flag and refreshes the menu when it was set, so a normal resume
            // makes no menu call.
            if(allDone) {
                allDone = false;
                invalidateOptionsMenu();
            }
            // In this branch an empty pending list means the training has no exercises at all,
            // since the done count was zero.
            if (exerciseList.size() == 0) {
                mSemConteudo.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                UtilLog.LOGD(TAG, "3");
            } else {
                mSemConteudo.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                UtilLog.LOGD(TAG, "4");
            }
        }
        UtilLog.LOGD(TAG, "====================");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the first visible row and how far its top sits below the list padding; with no
        // child view the offset is 0.
        index = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        top = (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true so the menu is always shown; invalidateOptionsMenu calls elsewhere come
        // back here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * Builds the rows in display order: an optional description, the pending exercises, a header
     * only when something is done, then the done exercises. Example: a description with 2 pending
     * and 1 done gives 5 rows (description, pending, pending, header, done). It reads
     * trainingDescription, exercises_do, exercises_done and design, so those must be loaded first.
     */
    public List<ExerciciosAdapterInterface> mountTrainingArray() {
        List<ExerciciosAdapterInterface> items = new ArrayList<ExerciciosAdapterInterface>();
        if (trainingDescription.length() > 0) {
            items.add(new ExerciciosAdapterDesc(this, trainingName, trainingDescription));
        }
        for(Exercise exercise : exercises_do) {
            items.add(new ExerciciosAdapterDo(this, exercise, trainingID, design));
        }
        if(exercises_done.size() > 0) {
            items.add(new ExerciciosAdapterHeader("EXERC\u00cdCIOS CONCLU\u00cdDOS"));
        }
        for(Exercise exercise : exercises_done) {
            items.add(new ExerciciosAdapterDone(this, exercise, trainingID, design));
        }
        return items;
    }

    /**
     * Persists the done flag, reloads both lists and rebuilds the adapter, then shows a short
     * confirmation and switches to the restart panel if nothing is left pending.
     */
    public void setExerciseToDone(Exercise exercise) {
        UtilLog.LOGD(TAG, "setExerciseToDone");
        exercise.setIsDone(1);
        tableExercise.updateExercise(exercise);
        exerciseList = tableExercise.getAllExerciseByTraining(trainingID, 0);
        exercises_do = tableExercise.getAllExerciseByTraining(trainingID, 0);
        exercises_done = tableExercise.getAllExerciseByTraining(trainingID, 1);
        items = mountTrainingArray();
        mAdapter = new ExerciciosAdapter(this, items);
        mListView.setAdapter(mAdapter);

        final Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastDone);
        toast.show();
        // The toast is cancelled after 1000 ms on the main thread, so it stays up for less than
        // the LENGTH_SHORT duration.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                toast.cancel();
            }
        }, 1000);

        // exerciseList was reloaded with flag 0 just above; an empty result means the exercise
        // just marked was the last pending one, so no done count check is needed.
        if(exerciseList.size() == 0) {
            mListView.setVisibility(View.GONE);
            lytReiniciar.setVisibility(View.VISIBLE);
            allDone = true;
            invalidateOptionsMenu();
        }

    }

    /**
     * Opposite of setExerciseToDone: clears the flag, reloads both lists and rebuilds the adapter.
     * It does not refresh exerciseList or the restart panel.
     */
    public void setExerciseToDo(Exercise exercise) {
        UtilLog.LOGD(TAG, "setExerciseToDo");
        exercise.setIsDone(0);
        tableExercise.updateExercise(exercise);
        exercises_do = tableExercise.getAllExerciseByTraining(trainingID, 0);
        exercises_done = tableExercise.getAllExerciseByTraining(trainingID, 1);
        items = mountTrainingArray();
        mAdapter = new ExerciciosAdapter(this, items);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Puts the timer controls into the idle layout, shows the configured rest time, and wires the
     * picker, start, pause, resume and cancel buttons. The stored length is kept in milliseconds
     * under "timer_tempo"; a value of zero or less falls back to 15 s.
     */
    public void configureTimer() {
        // Animates the visibility changes that follow inside transitionsContainer.
        TransitionManager.beginDelayedTransition(transitionsContainer);
        txt_pause.setEnabled(false);
        txt_pause.setVisibility(View.GONE);
        txt_resume.setEnabled(false);
        txt_resume.setVisibility(View.GONE);
        txt_cancel.setEnabled(false);
        txt_cancel.setVisibility(View.GONE);
        lyt_cancel.setVisibility(View.GONE);
        txt_start.setEnabled(true);
        txt_start.setVisibility(View.VISIBLE);
        lyt_start.setVisibility(View.VISIBLE);
        if(shared.getIntFromShared("timer_tempo") > 0) {
            txt_timer.setText(secondesToFormat(shared.getIntFromShared("timer_tempo") / 1000));
        } else {
            txt_timer.setText(secondesToFormat(15));
        }

        txt_tempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UtilLog.LOGD(TAG, "txt_tempo");

                // The picker only opens while no countdown is running; otherwise the user is asked
                // to cancel first.
                if(isCanceled) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityExercicio.this);
                    builder.setTitle("TEMPO DE DESCANSO");
                    final String[] timers = {"15s", "30s", "45s", "60s", "1m30s", "2m"};
                    builder.setItems(timers, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String selected = Arrays.asList(timers).get(i);
                            UtilLog.LOGD(TAG, "Checked : " + selected);
                            // Each index maps to milliseconds stored and seconds shown. Example:
                            // index 4 ("1m30s") stores 90000 and shows 01:30.
                            if(i == 0) {
                                shared.saveIntToShared("timer_tempo", 15000);
                                txt_timer.setText(secondesToFormat(15));
                            } else if (i == 1) {
                                shared.saveIntToShared("timer_tempo", 30000);
                                txt_timer.setText(secondesToFormat(30));
                            } else if (i == 2) {
                                shared.saveIntToShared("timer_tempo", 45000);
                                txt_timer.setText(secondesToFormat(45));
                            } else if (i == 3) {
                                shared.saveIntToShared("timer_tempo", 60000);
                                txt_timer.setText(secondesToFormat(60));
                            } else if (i == 4) {
                                shared.saveIntToShared("timer_tempo", 90000);
                                txt_timer.setText(secondesToFormat(90));
                            } else if (i == 5) {
                                shared.saveIntToShared("timer_tempo", 120000);
                                txt_timer.setText(secondesToFormat(120));
                            }
                        }
                    });
                    AlertDialog alert = builder.create();

                    ListView listView = alert.getListView();
                    // Styles the dialog's built-in list with a 2-pixel coloured divider before
                    // showing it.
                    listView.setDivider(new ColorDrawable(getResources().getColor(R.color.text6)));
                    listView.setDividerHeight(2);

                    alert.show();
                } else {
                    AndroidUtils.alertDialog(ActivityExercicio.this, "Cancele o timer para alterar o tempo.");
                }
            }
        });

        txt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears both flags before the timer starts, because the tick callback stops
                // itself whenever either flag is set.
                isPaused = false;
                isCanceled = false;
                txt_start.setEnabled(false);
                txt_start.setVisibility(View.GONE);
                lyt_start.setVisibility(View.GONE);
                txt_resume.setEnabled(false);
                txt_resume.setVisibility(View.GONE);
                txt_cancel.setEnabled(true);
                txt_cancel.setVisibility(View.VISIBLE);
                lyt_cancel.setVisibility(View.VISIBLE);

                // Default of 15000 ms when no positive length is stored, matching the idle
                // display.
                long timerLength = 15000;
                if(shared.getIntFromShared("timer_tempo") > 0) {
                    timerLength = shared.getIntFromShared("timer_tempo");
                }

                // Ticks once per second. Each tick either cancels, when a flag is set, or updates
                // the display and timeRemaining.
                countDownTimer = new CountDownTimer(timerLength, 1000) {
                    @Override
                    public void onTick(long millis) {

                        // Pause does not stop the timer directly. It only sets a flag, and the
                        // timer stops itself on its next tick. The display may therefore hold its
                        // last value for up to one second. Cancel stops the timer at once.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            // The cast applies to millis before the division, and the result is
                            // truncated. Example: 14990 ms shows 00:14.
                            int seconds = (int) millis / 1000;
                            txt_timer.setText(secondesToFormat(seconds));
                            timeRemaining = millis;
                        }

                    }

                    @Override
                    public void onFinish() {

                        // Resets the display to the full configured length, ready for the next
                        // start.
                        if(shared.getIntFromShared("timer_tempo") > 0) {
                            txt_timer.setText(secondesToFormat(shared.getIntFromShared("timer_tempo") / 1000));
                        } else {
                            txt_timer.setText(secondesToFormat(15));
                        }

                        txt_start.setEnabled(true);
                        txt_start.setVisibility(View.VISIBLE);
                        lyt_start.setVisibility(View.VISIBLE);
                        txt_pause.setEnabled(false);
                        txt_pause.setVisibility(View.GONE);
                        txt_resume.setEnabled(false);
                        txt_resume.setVisibility(View.GONE);
                        txt_cancel.setEnabled(false);
                        txt_cancel.setVisibility(View.GONE);
                        txt_cancel.setVisibility(View.GONE);
                        // Runs the shared reset as well, which sets isCanceled and repeats the
                        // idle layout.
                        cancelTimer();
                        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
                        // Releases the player once the alarm has played, so each finish frees its
                        // own player.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                            }
                        });
                        mp.start();
                    }
                }.start();
            }
        });

        txt_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself, keeping timeRemaining from its last tick.
                isPaused = true;
                txt_cancel.setEnabled(true);
                txt_cancel.setVisibility(View.VISIBLE);
                txt_cancel.setVisibility(View.VISIBLE);

                txt_start.setEnabled(false);
                txt_start.setVisibility(View.GONE);
                lyt_start.setVisibility(View.GONE);
                txt_pause.setEnabled(false);
                txt_pause.setVisibility(View.GONE);
            }
        });

        txt_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_start.setEnabled(false);
                txt_start.setVisibility(View.GONE);
                lyt_start.setVisibility(View.GONE);
                txt_resume.setEnabled(false);
                txt_resume.setVisibility(View.GONE);
                txt_cancel.setEnabled(true);
                txt_cancel.setVisibility(View.VISIBLE);
                lyt_cancel.setVisibility(View.VISIBLE);

                // The flags must be cleared here, or the new timer would cancel itself on its
                // first tick.
                isPaused = false;
                isCanceled = false;

                // Continues from the last remaining time recorded by a tick instead of the
                // configured length.
                long timerLength = timeRemaining;
                countDownTimer = new CountDownTimer(timerLength, 1000) {
                    @Override
                    public void onTick(long millis) {

                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            int seconds = (int) millis / 1000;
                            txt_timer.setText(secondesToFormat(seconds));
                            timeRemaining = millis;
                        }

                    }

                    @Override
                    public void onFinish() {

                        if(shared.getIntFromShared("timer_tempo") > 0) {
                            txt_timer.setText(secondesToFormat(shared.getIntFromShared("timer_tempo") / 1000));
                        } else {
                            txt_timer.setText(secondesToFormat(15));
                        }

                        txt_pause.setEnabled(false);
                        txt_pause.setVisibility(View.GONE);
                        txt_resume.setEnabled(false);
                        txt_resume.setVisibility(View.GONE);
                        txt_cancel.setEnabled(false);
                        txt_cancel.setVisibility(View.GONE);
                        lyt_cancel.setVisibility(View.GONE);
                        txt_start.setEnabled(true);
                        txt_start.setVisibility(View.VISIBLE);
                        lyt_start.setVisibility(View.VISIBLE);
                        cancelTimer();
                        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.release();
                            }
                        });
                        mp.start();
                    }
                }.start();

                // Rebinds cancel to the same cancelTimer call as the listener set at the end of
                // configureTimer.
                txt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelTimer();
                    }
                });

            }
        });

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelTimer();
            }
        });

    }

    /**
     * Formats seconds as MM:SS and drops whole hours. Example: 90 gives 01:30; 3725 gives 02:05,
     * since 3725 % 3600 = 125 is 2 minutes and 3725 % 60 = 5.
     */
    public String secondesToFormat(int segundos) {
        int secondsBelowHour = segundos % 3600;
        int minutes = secondsBelowHour / 60;
        int seconds = segundos % 60;

        return String.format("%s:%s", twoDigitString(minutes), twoDigitString(seconds));
    }

    /**
     * Left-pads values below 10 with a zero: 0 gives "00", 7 gives "07", 45 gives "45".
     */
    private String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilLog.LOGD(TAG, "onDestroy");
        // Cancelling here stops any timer still running instead of keeping the UI updating.
        cancelTimer();
    }

    /**
     * Returns the controls to the idle layout, sets isCanceled and stops the running
     * CountDownTimer, if any.
     */
    public void cancelTimer() {
        isCanceled = true;
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        txt_pause.setEnabled(false);
        txt_pause.setVisibility(View.GONE);
        txt_resume.setEnabled(false);
        txt_resume.setVisibility(View.GONE);
        txt_cancel.setEnabled(false);
        txt_cancel.setVisibility(View.GONE);
        lyt_cancel.setVisibility(View.GONE);
        txt_start.setEnabled(true);
        txt_start.setVisibility(View.VISIBLE);
        lyt_start.setVisibility(View.VISIBLE);
        // Restores the display to the configured length so the next start shows the full time
        // again.
        if(shared.getIntFromShared("timer_tempo") > 0) {
            txt_timer.setText(secondesToFormat(shared.getIntFromShared("timer_tempo") / 1000));
        } else {
            txt_timer.setText(secondesToFormat(15));
        }
    }

}
