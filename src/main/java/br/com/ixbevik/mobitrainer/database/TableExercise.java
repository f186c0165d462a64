/*
 * Maps Exercise objects to and from rows of one SQLite table through a DatabaseHandler, building
 * each query from a filter string and positional string arguments. Every read goes through list,
 * which puts a shared SELECT before the filter and ORDER BY mOrder after it; single-row lookups
 * take the first element of that list, and counts use a cursor's row count. Insert and full update
 * build their ContentValues in the same helper, so both store the same columns.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.Exercise;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the Exercise table. A circuit is a row with isCircuit 1; its children are rows
 * with isCircuit 0 and circuitId equal to the circuit's exerciseId. The lists of a training show
 * only the top-level rows (circuits and plain exercises), a circuit's children are listed apart.
 * Each call opens and closes its own database.
 */
public class TableExercise {

	public static final String TABLE_EXERCISE = "Exercise";

	/**
	 * Local row id, the key that updates and single deletes match on.
	 */
	private static final String KEY_ID = "_id";
	private static final String KEY_INSTRUCTION = "instruction";
	private static final String KEY_EXERCISEID = "exerciseId";
	private static final String KEY_FULLDESCRIPTION = "fullDescription";
	private static final String KEY_FULLEXECUTION = "fullExecution";
	private static final String KEY_ICON = "icon";
	private static final String KEY_ISCIRCUIT = "isCircuit";
	private static final String KEY_CIRCUITID = "circuitId";
	private static final String KEY_ISDONE = "isDone";
	private static final String KEY_MUSCLE = "muscle";
	private static final String KEY_NAME = "mName";
	private static final String KEY_ORDER = "mOrder";
	private static final String KEY_TRAININGID = "trainingId";
	private static final String KEY_TRAINEEID = "traineeId";
	private static final String KEY_TYPE = "type";
	private static final String KEY_IMAGE1 = "image1";
	private static final String KEY_IMAGE2 = "image2";
	private static final String KEY_LOAD = "load";
	private static final String KEY_REST = "rest";
	private static final String KEY_SERIE = "serie";
	private static final String KEY_REPEAT = "repeat";
	private static final String KEY_ISHISTORY = "isHistory";
	private static final String KEY_VIDEO = "video";
	/**
	 * Not a stored column: it is the alias computed by SELECT_EXERCISE, and values never writes
	 * it.
	 */
	private static final String KEY_TOTALINCIRCUIT = "totalInCircuit";

	// a circuit or a plain exercise, not a circuit's child
	private static final String TOP_LEVEL = " AND (" + KEY_ISCIRCUIT + " = 1 OR " + KEY_CIRCUITID + " = 0)";

	// every column, plus the number of children of a circuit row (0 for other rows)
	private static final String SELECT_EXERCISE = "SELECT e.*, CASE WHEN e." + KEY_ISCIRCUIT
			+ " = 1 THEN (SELECT COUNT(*) FROM " + TABLE_EXERCISE + " c WHERE c." + KEY_TRAININGID
			+ " = e." + KEY_TRAININGID + " AND c." + KEY_CIRCUITID + " = e." + KEY_EXERCISEID
			+ " AND c." + KEY_ISCIRCUIT + " = 0) ELSE 0 END AS " + KEY_TOTALINCIRCUIT
			+ " FROM " + TABLE_EXERCISE + " e WHERE ";

	private DatabaseHandler dbHandler;

	public TableExercise(Activity activity) {
		dbHandler = new DatabaseHandler(activity);
	}

	/**
	 * Returns the row id given by insert, or -1 when the insert fails.
	 */
	public long addExercise(Exercise exercise) {
		SQLiteDatabase db = dbHandler.getWritable();

		long id = db.insert(TABLE_EXERCISE, null, values(exercise));
		db.close();

		return id;
	}

	/**
	 * The top-level exercises of a training that are pending (isDone 0) or done (isDone 1), by
	 * order.
	 */
	public List<Exercise> getAllExerciseByTraining(int trainingId, int isDone) {
		// TOP_LEVEL begins with AND, so it goes after the last condition; for trainingId 5 and
		// isDone 0 the filter reads trainingId = ? AND isDone = ? AND (isCircuit = 1 OR circuitId
		// = 0), bound to "5" and "0".
		return list(KEY_TRAININGID + " = ? AND " + KEY_ISDONE + " = ?" + TOP_LEVEL,
				String.valueOf(trainingId), String.valueOf(isDone));
	}

	/**
	 * The top-level exercises of a trainee's training, by order.
	 */
	public List<Exercise> managerGetAllExerciseByTrainingAndTrainee(int trainingId, int traineeId) {
		return list(KEY_TRAININGID + " = ? AND " + KEY_TRAINEEID + " = ?" + TOP_LEVEL,
				String.valueOf(trainingId), String.valueOf(traineeId));
	}

	/**
	 * The children of a circuit, by order.
	 */
	public List<Exercise> getAllExerciseInCircuitByTraining(int trainingId, int circuitId) {
		// Unlike the top-level lists there is no isDone filter, so done and pending children both
		// come back.
		return list(KEY_TRAININGID + " = ? AND " + KEY_CIRCUITID + " = ? AND " + KEY_ISCIRCUIT + " = 0",
				String.valueOf(trainingId), String.valueOf(circuitId));
	}

	public List<Exercise> getAllExerciseInCircuitByTrainingAndTrainee(int trainingId, int circuitId, int traineeId) {
		return list(KEY_TRAININGID + " = ? AND " + KEY_CIRCUITID + " = ? AND " + KEY_ISCIRCUIT + " = 0 AND "
				+ KEY_TRAINEEID + " = ?", String.valueOf(trainingId), String.valueOf(circuitId),
				String.valueOf(traineeId));
	}

	/**
	 * Reads one exercise by local id; an empty Exercise when there is none.
	 */
	public Exercise getExercise(int _id) {
		// Goes through the same SELECT as the lists, so totalInCircuit is filled here too.
		return first(list(KEY_ID + " = ?", String.valueOf(_id)));
	}

	/**
	 * The first exercise with this server id in the training (for a circuit id, the circuit row);
	 * an empty Exercise when there is none.
	 */
	public Exercise getExercisebyExerciseIDandTraningID(int exerciseId, int trainingId) {
		return first(list(KEY_EXERCISEID + " = ? AND " + KEY_TRAININGID + " = ?",
				String.valueOf(exerciseId), String.valueOf(trainingId)));
	}

	/**
	 * A null selection counts every row of every training, circuit children included.
	 */
	public int getExerciseCount() {
		return count(null);
	}

	/**
	 * Counts done rows across all trainings, and unlike the by-training count it includes circuit
	 * children.
	 */
	public int getDoneExerciseCount() {
		return count(KEY_ISDONE + " = 1");
	}

	/**
	 * Counts the done top-level exercises of a training.
	 */
	public int getDoneExerciseCountByTrainingId(int trainingId) {
		// With TOP_LEVEL a done circuit counts once; a done circuit with three done children gives
		// 1, not 4.
		return count(KEY_TRAININGID + " = ? AND " + KEY_ISDONE + " = 1" + TOP_LEVEL, String.valueOf(trainingId));
	}

	public int getCountExercisesOfTraineeInTraining(int trainingId, int traineeId) {
		// Counts top-level rows whatever their isDone value.
		return count(KEY_TRAININGID + " = ? AND " + KEY_TRAINEEID + " = ?" + TOP_LEVEL,
				String.valueOf(trainingId), String.valueOf(traineeId));
	}

	/**
	 * The highest order in a trainee's training, 0 when it has no exercise.
	 */
	public int getMaxExerciseOrderByTrainingAndTrainee(int trainingId, int traineeId) {
		int maxOrder = 0;

		// No TOP_LEVEL filter here, so the orders of circuit children are included in the maximum.
		String query = "SELECT MAX(" + KEY_ORDER + ") FROM " + TABLE_EXERCISE + " WHERE "
				+ KEY_TRAININGID + " = ? AND " + KEY_TRAINEEID + " = ?";

		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(trainingId), String.valueOf(traineeId) });

		// MAX yields one row even when nothing matches, so moveToFirst succeeds; that row then
		// holds NULL.
		if (cursor.moveToFirst()) {
			maxOrder = cursor.getInt(0);
		}

		cursor.close();
		db.close();

		return maxOrder;
	}

	/**
	 * Rewrites every column of the row with the exercise's _id; returns the number of rows changed.
	 */
	public int updateExercise(Exercise exercise) {
		SQLiteDatabase db = dbHandler.getWritable();

		// Every column from values is written, so a String field left null in the Exercise is
		// stored as NULL; totalInCircuit is never written.
		int result = db.update(TABLE_EXERCISE, values(exercise), KEY_ID + "= ?",
				new String[] { String.valueOf(exercise.get_id()) });
		db.close();

		return result;
	}

	public int updateExerciseExecution(int _id, String execution) {
		SQLiteDatabase db = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		// Only this one column changes; the rest of the row stays as stored.
		values.put(KEY_FULLEXECUTION, execution);

		int result = db.update(TABLE_EXERCISE, values, KEY_ID + "= ?", new String[] { String.valueOf(_id) });
		db.close();

		return result;
	}

	public void deleteExerciseBy_id(int _id) {
		delete(KEY_ID + "= ?", String.valueOf(_id));
	}

	public void deleteAllExerciseByTrainingId(int trainingId) {
		delete(KEY_TRAININGID + "= ?", String.valueOf(trainingId));
	}

	public void deleteExerciseByHistory(boolean isHistory) {
		// isHistory is stored as 1 or 0, so true deletes the rows holding 1.
		delete(KEY_ISHISTORY + "= ?", String.valueOf(isHistory ? 1 : 0));
	}

	public void deleteAllExercise() {
		// A null selection deletes every row of the table.
		delete(null);
	}

	/**
	 * With no arguments, args is an empty array, which fits a selection with no ? placeholders.
	 */
	private void delete(String selection, String... args) {
		SQLiteDatabase db = dbHandler.getWritable();
		db.delete(TABLE_EXERCISE, selection, args);
		db.close();
	}

	private int count(String selection, String... args) {
		SQLiteDatabase db = dbHandler.getReadable();
		// Null columns selects every column; only the number of matching rows is used.
		Cursor cursor = db.query(TABLE_EXERCISE, null, selection, args, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	private Exercise first(List<Exercise> exercises) {
		// Since list sorts by mOrder, the match with the lowest order is returned.
		return exercises.isEmpty() ? new Exercise() : exercises.get(0);
	}

	/**
	 * The selection must begin with a condition because SELECT_EXERCISE ends in WHERE; args fill
	 * its ? marks in order.
	 */
	private List<Exercise> list(String selection, String... args) {
		List<Exercise> exerciseList = new ArrayList<>();

		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(SELECT_EXERCISE + selection + " ORDER BY " + KEY_ORDER + " ASC", args);

		// On an empty result moveToFirst is false and an empty list is returned, never null.
		if (cursor.moveToFirst()) {
			do {
				Exercise exercise = new Exercise();
				exercise.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				exercise.setExerciseID(cursor.getInt(cursor.getColumnIndex(KEY_EXERCISEID)));
				exercise.setFullInstruction(cursor.getString(cursor.getColumnIndex(KEY_INSTRUCTION)));
				exercise.setFullDescription(cursor.getString(cursor.getColumnIndex(KEY_FULLDESCRIPTION)));
				exercise.setExecution(cursor.getString(cursor.getColumnIndex(KEY_FULLEXECUTION)));
				exercise.setIcon(cursor.getString(cursor.getColumnIndex(KEY_ICON)));
				exercise.setIsCircuit(cursor.getInt(cursor.getColumnIndex(KEY_ISCIRCUIT)));
				exercise.setCircuitId(cursor.getInt(cursor.getColumnIndex(KEY_CIRCUITID)));
				exercise.setIsDone(cursor.getInt(cursor.getColumnIndex(KEY_ISDONE)));
				exercise.setMuscle(cursor.getString(cursor.getColumnIndex(KEY_MUSCLE)));
				exercise.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
				exercise.setOrder(cursor.getInt(cursor.getColumnIndex(KEY_ORDER)));
				exercise.setTrainingId(cursor.getInt(cursor.getColumnIndex(KEY_TRAININGID)));
				exercise.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
				exercise.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
				exercise.setImage1(cursor.getString(cursor.getColumnIndex(KEY_IMAGE1)));
				exercise.setImage2(cursor.getString(cursor.getColumnIndex(KEY_IMAGE2)));
				exercise.setLoad(cursor.getString(cursor.getColumnIndex(KEY_LOAD)));
				exercise.setRest(cursor.getString(cursor.getColumnIndex(KEY_REST)));
				exercise.setSerie(cursor.getString(cursor.getColumnIndex(KEY_SERIE)));
				exercise.setRepeat(cursor.getString(cursor.getColumnIndex(KEY_REPEAT)));
				exercise.setIsHistory(cursor.getInt(cursor.getColumnIndex(KEY_ISHISTORY)));
				exercise.setVideo(cursor.getString(cursor.getColumnIndex(KEY_VIDEO)));
				// For a circuit row with exerciseId 7 in training 5 and three rows of training 5
				// holding circuitId 7 and isCircuit 0, this reads 3; plain exercises and children
				// read 0.
				exercise.setTotalInCircuit(cursor.getInt(cursor.getColumnIndex(KEY_TOTALINCIRCUIT)));
				exerciseList.add(exercise);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return exerciseList;
	}

	/**
	 * Shared by addExercise and updateExercise; _id stays out because it is the key an update
	 * matches on.
	 */
	private ContentValues values(Exercise exercise) {
		ContentValues values = new ContentValues();
		values.put(KEY_INSTRUCTION, exercise.getFullInstruction());
		values.put(KEY_EXERCISEID, exercise.getExerciseID());
		values.put(KEY_FULLDESCRIPTION, exercise.getFullDescription());
		values.put(KEY_FULLEXECUTION, exercise.getExecution());
		values.put(KEY_ICON, exercise.getIcon());
		values.put(KEY_ISCIRCUIT, exercise.getIsCircuit());
		values.put(KEY_CIRCUITID, exercise.getCircuitId());
		values.put(KEY_ISDONE, exercise.getIsDone());
		values.put(KEY_MUSCLE, exercise.getMuscle());
		values.put(KEY_NAME, exercise.getName());
		values.put(KEY_ORDER, exercise.getOrder());
		values.put(KEY_TRAININGID, exercise.getTrainingId());
		values.put(KEY_TRAINEEID, exercise.getTraineeId());
		values.put(KEY_TYPE, exercise.getType());
		values.put(KEY_IMAGE1, exercise.getImage1());
		values.put(KEY_IMAGE2, exercise.getImage2());
		values.put(KEY_LOAD, exercise.getLoad());
		values.put(KEY_REST, exercise.getRest());
		values.put(KEY_SERIE, exercise.getSerie());
		values.put(KEY_REPEAT, exercise.getRepeat());
		values.put(KEY_ISHISTORY, exercise.getIsHistory());
		values.put(KEY_VIDEO, exercise.getVideo());
		return values;
	}

}
