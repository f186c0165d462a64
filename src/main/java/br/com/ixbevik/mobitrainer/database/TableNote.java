package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.Note;

/**
 * Data access for the Note table: one note per user, training and exercise. Each call opens and
 * closes its own database.
 */
public class TableNote {

	public static final String TABLE_NOTE = "Note";

	private static final String KEY_EXERCISEID = "exerciseID";
	private static final String KEY_TRAININGID = "trainingID";
	private static final String KEY_USERID = "userID";
	private static final String KEY_NOTE = "note";

	/**
	 * User, training and exercise together pick one note; update and read both match on this.
	 */
	private static final String WHERE_NOTE = KEY_USERID + "= ? AND " + KEY_TRAININGID + "= ? AND "
			+ KEY_EXERCISEID + "= ?";

	private DatabaseHandler dbHandler;

	public TableNote(Activity activity) {
		dbHandler = new DatabaseHandler(activity);
	}

	public long addNote(Note note) {
		SQLiteDatabase db = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(KEY_EXERCISEID, note.getExerciseID());
		values.put(KEY_TRAININGID, note.getTrainingID());
		values.put(KEY_USERID, note.getUserID());
		values.put(KEY_NOTE, note.getNote());

		// Returns the new row id, or -1 on failure. Nothing here checks for an existing note with
		// the same key.
		long id = db.insert(TABLE_NOTE, null, values);
		db.close();

		return id;
	}

	/**
	 * Saves the text of the note matched by user, training and exercise (a note just added has no
	 * local id); returns the number of rows changed.
	 */
	public int updateNote(Note note) {
		SQLiteDatabase db = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(KEY_NOTE, note.getNote());

		// With no matching note this changes 0 rows and inserts nothing.
		int result = db.update(TABLE_NOTE, values, WHERE_NOTE, new String[] {
				String.valueOf(note.getUserID()), String.valueOf(note.getTrainingID()),
				String.valueOf(note.getExerciseID()) });
		db.close();

		return result;
	}

	/**
	 * Never null: when no note is saved the returned Note has a null text.
	 */
	public Note getNotebyUserIDandTraningIDandExerciseID(int userID, int trainingID, int exerciseID) {
		SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.query(TABLE_NOTE, null, WHERE_NOTE, new String[] { String.valueOf(userID),
				String.valueOf(trainingID), String.valueOf(exerciseID) }, null, null, null, null);

		// When no row matches, the fields stay at the defaults of a new Note.
		Note note = new Note();
		// Only the first matching row is read.
		if (cursor.moveToFirst()) {
			note.setExerciseID(cursor.getInt(cursor.getColumnIndex(KEY_EXERCISEID)));
			note.setTrainingID(cursor.getInt(cursor.getColumnIndex(KEY_TRAININGID)));
			note.setUserID(cursor.getInt(cursor.getColumnIndex(KEY_USERID)));
			note.setNote(cursor.getString(cursor.getColumnIndex(KEY_NOTE)));
		}

		cursor.close();
		db.close();

		return note;
	}

}
