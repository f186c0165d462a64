/*
 * Shows the exercises of one circuit of a training, read from TableExercise, in a list styled with
 * the first stored Design. onCreate applies the design, inflates the layout and reads the circuit,
 * training and trainee ids from the launching Intent. onResume then queries the exercises and sets
 * a fresh adapter each time the screen comes back, so changes made elsewhere appear. onPause
 * stores the list's scroll position in index and top, and onResume restores it after the new
 * adapter is set.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosInCircuitAdapter;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.List;

public class ActivityExercicioInCircuit extends AppCompatActivity {
    private ListView mListView;
    private ExerciciosInCircuitAdapter mAdapter;

    private static final String TAG = "ActivityExeInCirct";

    private int circuitID;
    private int traineeID;
    private int trainingID;

    /**
     * Scroll state kept from onPause to onResume: the first visible row and its pixel offset from
     * the list's padded top. Both start at 0, so the first resume shows the list from the top.
     */
    private int index, top;

    /**
     * Stays null when the design table is empty, and is still passed to the adapter in that case.
     */
    private Design design;
    private TableExercise tableExercise;
    private List<Exercise> exerciseList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TableDesign tableDesign = new TableDesign(this);
        // Only the first stored design is used, and it is applied before setContentView inflates
        // the layout.
        if (tableDesign.getDesignCount() > 0) {
            design = tableDesign.getAllDesign().get(0);
            DesignUtils.applyDesign(this, design, true,
                    "Exerc\u00edcios da super s\u00e9rie");
        }

        setContentView(R.layout.activity_exercicios_in_circuit);

        mListView = findViewById(R.id.lst_exercicios_in_circuit);

        Intent intent = getIntent();
        // Each id falls back to 0 when its extra is missing.
        circuitID = intent.getIntExtra("CircuitID", 0);
        trainingID = intent.getIntExtra("TrainingID", 0);
        traineeID = intent.getIntExtra("TraineeID", 0);

        UtilLog.LOGD(TAG, "circuitID = " + circuitID);
        UtilLog.LOGD(TAG, "trainingID = " + trainingID);
        UtilLog.LOGD(TAG, "traineeID = " + traineeID);

        // by some reason, the trainingID came blank
        if (0 == trainingID) {
            UtilLog.LOGD(TAG, "trainingID = 0 ... finish()");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume(); // Always call the superclass method first

        tableExercise = new TableExercise(this);

        // A trainee id of 0 means no trainee filter, so only the training and circuit select the
        // exercises.
        if (traineeID > 0) {
            exerciseList = tableExercise.getAllExerciseInCircuitByTrainingAndTrainee(trainingID, circuitID, traineeID);
        } else {
            exerciseList = tableExercise.getAllExerciseInCircuitByTraining(trainingID, circuitID);
        }

        // A new adapter is built on every resume instead of refreshing the old one, which resets
        // the list; the position saved in onPause is reapplied right after for that reason.
        mAdapter = new ExerciciosInCircuitAdapter(ActivityExercicioInCircuit.this, exerciseList, design);
        mListView.setAdapter(mAdapter);

        mListView.setSelectionFromTop(index, top);

        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // save the actual position of the listview
        index = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        // With no rows shown there is no child, so the offset is 0. Otherwise, if the first row's
        // top is at -30 px and the padding is 10 px, top is -40, and setSelectionFromTop puts the
        // row 40 px above the padded edge again.
        top = (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to a click on the "Up" arrow button in the app bar
            case android.R.id.home:
                // Navigate back
                finish();
                break;
        }
        // Home also falls through to the superclass, whose result is returned for every item.
        return super.onOptionsItemSelected(item);
    }
}
