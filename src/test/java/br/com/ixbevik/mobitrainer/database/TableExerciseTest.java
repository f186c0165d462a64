/*
 * Tests TableExercise through rows seeded by add(), which fills every field the queries filter on.
 * addTraining builds one training for one trainee: a plain exercise, a circuit row whose exercise
 * id is CIRCUIT, three children whose circuitId points at it, and one row belonging to another
 * training. The tests check four things. Top-level lists leave out the children and sort by order.
 * The done flag moves rows between the pending and done lists. Trainer edits find rows by local
 * id. Deletes remove only the rows they target.
 */
package br.com.ixbevik.mobitrainer.database;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.objects.Exercise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableExerciseTest {

    /**
     * CIRCUIT is the circuit row's exercise id, and each child row stores that value as its
     * circuitId.
     */
    private static final int TRAINING = 10, TRAINEE = 77, CIRCUIT = 50;

    /**
     * JUnit creates a new instance for each test method, so every test gets its own activity and
     * table helper.
     */
    private final TableExercise table = new TableExercise(Robolectric.buildActivity(Activity.class).setup().get());

    /**
     * Returns whatever addExercise returns for the inserted row.
     */
    private long add(String name, int exerciseId, int isCircuit, int circuitId, int order, int training, int trainee) {
        Exercise e = new Exercise();
        e.setName(name);
        e.setExerciseID(exerciseId);
        e.setIsCircuit(isCircuit);
        e.setCircuitId(circuitId);
        e.setOrder(order);
        e.setTrainingId(training);
        e.setTraineeId(trainee);
        e.setExecution("");
        return table.addExercise(e);
    }

    private static List<String> names(List<Exercise> exercises) {
        List<String> names = new ArrayList<>();
        for (Exercise e : exercises) names.add(e.getName());
        return names;
    }

    /** A plain exercise, a circuit of three (its server circuit_id not 0) and another training's exercise. */
    private void addTraining() {
        // Order 4 puts this row after the circuit (order 1), which gives the expected list of
        // circuit then plain.
        add("plain", 3, 0, 0, 4, TRAINING, TRAINEE);
        // The circuit's own circuitId is 9, not 0, yet the test still expects it in the top-level
        // list.
        add("circuit", CIRCUIT, 1, 9, 1, TRAINING, TRAINEE);
        // The children are inserted in the order b, a, c, so the expected a, b, c proves the list
        // is sorted by order and not by insertion.
        add("child-b", 5, 0, CIRCUIT, 2, TRAINING, TRAINEE);
        add("child-a", 4, 0, CIRCUIT, 1, TRAINING, TRAINEE);
        add("child-c", 6, 0, CIRCUIT, 3, TRAINING, TRAINEE);
        // Belongs to training TRAINING + 1, so no query for TRAINING may return it.
        add("elsewhere", 7, 0, 0, 0, TRAINING + 1, TRAINEE);
    }

    @Test
    public void trainingListsTopLevelExercisesInOrderWithCircuitChildrenApart() {
        addTraining();

        // The second argument is the done flag, and 0 asks for pending exercises.
        List<Exercise> pending = table.getAllExerciseByTraining(TRAINING, 0);
        assertEquals(List.of("circuit", "plain"), names(pending));
        // The total of 3 counts the children whose circuitId equals CIRCUIT.
        assertEquals(3, pending.get(0).getTotalInCircuit());
        assertEquals(0, pending.get(1).getTotalInCircuit());
        assertEquals(List.of("child-a", "child-b", "child-c"),
                names(table.getAllExerciseInCircuitByTraining(TRAINING, CIRCUIT)));
        assertEquals(List.of("child-a", "child-b", "child-c"),
                names(table.getAllExerciseInCircuitByTrainingAndTrainee(TRAINING, CIRCUIT, TRAINEE)));
        assertEquals(0, table.getAllExerciseInCircuitByTrainingAndTrainee(TRAINING, CIRCUIT, TRAINEE + 1).size());

        assertEquals(List.of("circuit", "plain"), names(table.managerGetAllExerciseByTrainingAndTrainee(TRAINING, TRAINEE)));
        // The count is 2, so only top-level rows are counted, not the three children.
        assertEquals(2, table.getCountExercisesOfTraineeInTraining(TRAINING, TRAINEE));
        assertEquals(0, table.managerGetAllExerciseByTrainingAndTrainee(TRAINING, TRAINEE + 1).size());
    }

    @Test
    public void doneFlagMovesAnExerciseBetweenTheLists() {
        addTraining();
        // Index 1 is "plain", because the list is circuit then plain.
        Exercise plain = table.getAllExerciseByTraining(TRAINING, 0).get(1);
        plain.setIsDone(1);
        assertEquals(1, table.updateExercise(plain));

        // finishing a circuit marks its own row, found by the circuit id
        Exercise circuit = table.getExercisebyExerciseIDandTraningID(CIRCUIT, TRAINING);
        circuit.setIsDone(1);
        table.updateExercise(circuit);

        // Both top-level rows are now done, so the pending list is empty even though the children
        // are still undone.
        assertEquals(0, table.getAllExerciseByTraining(TRAINING, 0).size());
        assertEquals(List.of("circuit", "plain"), names(table.getAllExerciseByTraining(TRAINING, 1)));
        assertEquals(2, table.getDoneExerciseCountByTrainingId(TRAINING));
        // The whole-table count is also 2, because the children and the other training's row are
        // still undone.
        assertEquals(2, table.getDoneExerciseCount());
        assertEquals("plain", table.getExercise(plain.get_id()).getName());
        // The circuit's exercise id looked up in another training yields an empty record.
        assertEquals(0, table.getExercisebyExerciseIDandTraningID(CIRCUIT, TRAINING + 1).get_id());
    }

    @Test
    public void trainerEditsFindTheirRows() {
        // On an empty table the maximum order is 0, not an error.
        assertEquals(0, table.getMaxExerciseOrderByTrainingAndTrainee(TRAINING, TRAINEE));
        addTraining();
        // The maximum is 4, taken from the plain exercise.
        assertEquals(4, table.getMaxExerciseOrderByTrainingAndTrainee(TRAINING, TRAINEE));

        // Index 1 of the manager list is "plain", and get_id is its local row id.
        int id = table.managerGetAllExerciseByTrainingAndTrainee(TRAINING, TRAINEE).get(1).get_id();
        assertEquals(1, table.updateExerciseExecution(id, "3x12"));
        assertEquals("3x12", table.getExercise(id).getExecution());
        table.deleteExerciseBy_id(id);
        assertEquals(List.of("circuit"), names(table.managerGetAllExerciseByTrainingAndTrainee(TRAINING, TRAINEE)));
    }

    @Test
    public void deletesKeepTheOtherRows() {
        addTraining();
        // This history row sets only the history flag and a third training id.
        Exercise history = new Exercise();
        history.setIsHistory(1);
        history.setTrainingId(TRAINING + 2);
        table.addExercise(history);

        // The table holds seven rows, and removing the single history row leaves six.
        table.deleteExerciseByHistory(true);
        assertEquals(6, table.getExerciseCount());
        // Removes the five rows of TRAINING, leaving only the row of the other training.
        table.deleteAllExerciseByTrainingId(TRAINING);
        assertEquals(1, table.getExerciseCount());
        table.deleteAllExercise();
        assertEquals(0, table.getExerciseCount());
    }
}
