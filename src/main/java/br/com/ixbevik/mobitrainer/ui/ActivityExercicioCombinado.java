/*
 * Lists the exercises that make up one combined exercise (circuit) of a training, read from
 * TableExercise by the training and circuit IDs in the Intent. onCreate reads the extras and wires
 * the listeners. onResume reloads the exercises each time the screen returns and rebuilds the
 * adapter through mountTrainingArray, which puts an optional description header ahead of the
 * exercise rows. onPause saves the scroll position in index and top for onResume to restore.
 * Tapping a row opens ActivityExercicioDetalhes for that exercise, and for trainee-level users the
 * concluir menu item marks a record as done.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosCombinadosAdapter;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosCombinadosAdapterDesc;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosCombinadosAdapterInterface;
import br.com.ixbevik.mobitrainer.adapter.ExerciciosCombinadosAdapterItem;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableExercise;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.Exercise;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class ActivityExercicioCombinado extends AppCompatActivity {

    private Design design;
    private ListView mListView;
    private ImageView btn_close;
    /**
     * Scroll position saved by onPause: the first visible row and its pixel offset from the top
     * padding; both start at 0.
     */
    private int index, top;
    private String exerciseCombName = "";
    private String exerciseCombExec = "";
    private String exerciseCombDesc = "";
    private TextView tvExerciseCombName, tvCombExecution;
    /**
     * Replaced on each onResume by the list that mountTrainingArray builds.
     */
    List<ExerciciosCombinadosAdapterInterface> items = new ArrayList<ExerciciosCombinadosAdapterInterface>();
    private ExerciciosCombinadosAdapter mAdapter;
    /**
     * Loaded in onResume, not onCreate; the row click listener indexes into it after the header
     * offset.
     */
    private List<Exercise> exerciseList;
    private int circuitID, trainingID, traineeID;
    private TableExercise tableExercise;
    private boolean hideButton;
    private static final String TAG = ActivityExercicioCombinado.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercicio_combinado);
        getSupportActionBar().hide();

        // Hex of the resource's ARGB int with a # prefix, e.g. 0xFF212121 gives #ff212121.
        String statusBarColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.darktoolbar));
        UtilLog.LOGD(TAG, "StatusBar color: " + statusBarColor);

        boolean setDarkText = true;
        DesignUtils.setStatusBarColor(this, statusBarColor, setDarkText);

        TableDesign tableDesign = new TableDesign(this);
        if (tableDesign.getDesignCount() > 0)
            design = tableDesign.getAllDesign().get(0);

        mListView = (ListView) findViewById(R.id.lst_exercicios_in_circuit);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        btn_close.setColorFilter(getResources().getColor(R.color.white));
        // Missing extras for the three IDs default to 0.
        circuitID = getIntent().getIntExtra("CircuitID", 0);
        trainingID = getIntent().getIntExtra("TrainingID", 0);
        traineeID = getIntent().getIntExtra("TraineeID", 0);
        exerciseCombName = getIntent().getStringExtra("ExerciseCombName");
        exerciseCombExec = getIntent().getStringExtra("ExerciseCombExec");
        exerciseCombDesc = getIntent().getStringExtra("ExerciseCombDesc");
        // When true, onPrepareOptionsMenu never inflates the concluir item.
        hideButton = getIntent().getBooleanExtra("HideButton", false);

        tvExerciseCombName = (TextView) findViewById(R.id.tvExerciseCombName);
        tvExerciseCombName.setText(exerciseCombName);

        tvCombExecution = (TextView) findViewById(R.id.tvCombExec);
        // The execution line is shown only when its text is non-empty and collapses otherwise.
        if (exerciseCombExec.length() > 0) {
            tvCombExecution.setVisibility(View.VISIBLE);
            tvCombExecution.setText(exerciseCombExec);
        } else
            tvCombExecution.setVisibility(View.GONE);

        // A trainingID of 0 means the extra was missing; finish() closes the screen but does not
        // return, so the rest of onCreate still runs.
        if (trainingID == 0) {
            UtilLog.LOGD(TAG, "trainingID = 0 ... finish()");
            finish();
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // A description header, when there is one, takes position 0 and is no exercise.
                int index = position - (exerciseCombDesc.length() > 0 ? 1 : 0);
                // With a header, position 3 maps to exerciseList index 2, and the header itself
                // gives -1 and is ignored.
                if (index < 0) return;
                Exercise exercise = exerciseList.get(index);

                Intent intent = new Intent(ActivityExercicioCombinado.this, ActivityExercicioDetalhes.class);
                // Only the row ID goes along; the details screen loads the exercise itself from
                // TableExercise by it.
                intent.putExtra("TableID", exercise.get_id());
                startActivity(intent);
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Kept in a field because the concluir action also uses it.
        tableExercise = new TableExercise(this);

        UtilLog.LOGD(TAG, "traineeID: " + traineeID);
        UtilLog.LOGD(TAG, "circuitID: " + circuitID);
        UtilLog.LOGD(TAG, "trainingID: " + trainingID);
        // Reloaded on every resume, so changes saved to the table while this screen was paused
        // appear on return.
        exerciseList = tableExercise.getAllExerciseInCircuitByTraining(trainingID, circuitID);

        items = mountTrainingArray();
        mAdapter = new ExerciciosCombinadosAdapter(ActivityExercicioCombinado.this, items);
        mListView.setAdapter(mAdapter);

        // Restores the scroll saved by onPause; on the first resume both values are 0, the top of
        // the list.
        mListView.setSelectionFromTop(index, top);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        index = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        // Offset of the first visible child relative to the padding; negative when that row is
        // partly scrolled off, and 0 when the list has no children.
        top = (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SharedUtils shared = new SharedUtils(this);
        // Cleared each time so the item is not added again on repeated menu preparation.
        menu.clear();
        // Only trainee-level users get the item, and only when HideButton was false.
        if (shared.getIntFromShared("Level") == Config.USER_LEVEL_TRAINEE) {
            if (!hideButton)
                getMenuInflater().inflate(R.menu.menu_concluir, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.action_concluir:
                SharedUtils shared = new SharedUtils(this);
                // The level is read again from shared preferences before anything is written.
                if (shared.getIntFromShared("Level") == Config.USER_LEVEL_TRAINEE) {
                    // Finds the record by circuitID and trainingID, sets its done flag to 1, saves
                    // it and closes the screen.
                    Exercise exercise = tableExercise.getExercisebyExerciseIDandTraningID(circuitID, trainingID);
                    exercise.setIsDone(1);
                    tableExercise.updateExercise(exercise);
                    finish();
                }
                break;

        }


        // Both handled and unhandled items are then passed to the superclass.
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Puts the header first when a description exists, then one row per exercise in exerciseList
     * order; the click listener's position offset relies on this order.
     */
    public List<ExerciciosCombinadosAdapterInterface> mountTrainingArray() {
        List<ExerciciosCombinadosAdapterInterface> items = new ArrayList<ExerciciosCombinadosAdapterInterface>();

        if (exerciseCombDesc.length() > 0) {
            ExerciciosCombinadosAdapterDesc descItem = new ExerciciosCombinadosAdapterDesc(exerciseCombDesc);
            items.add(descItem);
        }

        for (Exercise nextExercise : exerciseList) {
            // Each row also gets the training ID and the Design, which is null when TableDesign is
            // empty.
            ExerciciosCombinadosAdapterItem item = new ExerciciosCombinadosAdapterItem(this, nextExercise, trainingID, design);
            items.add(item);
        }

        return items;
    }
}
