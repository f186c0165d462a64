/*
 * Stores a local list of exercises in a SQLite table and maps its rows to ManagerExercises
 * objects. Each public method gets a database from its DatabaseHandler, runs one statement, copies
 * any rows into new objects and closes the database before returning. Exercises are added one at a
 * time and listed in full or only those with owner 1, both sorted by name. They are also fetched
 * singly by publickey or by _id, counted, and removed all together. The create statement is public
 * so the table can be built wherever the database is set up.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.ManagerExercises;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one DatabaseHandler per instance. Any method may be called at any time, since none depends
 * on state left by another.
 */
public class TableManagerExercises {

	public static final String TABLE_MANAGER_EXERCISES = "Managerexercise";
	
	private static final String KEY_ID = "_id";
	private static final String KEY_SEVERID = "serverId";
	private static final String KEY_PUBLICKKEY = "publickey";
	private static final String KEY_IMAGE1 = "image1";
	private static final String KEY_IMAGE2 = "image2";
	private static final String KEY_TYPE = "type";
	private static final String KEY_NAME = "name";
	private static final String KEY_VIDEO = "video";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_MUSCLE = "muscle";
	private static final String KEY_INSTRUCTION = "instruction";
	private static final String KEY_EQUIPMENT = "equipment";
	private static final String KEY_ICON = "icon";
	/**
	 * owner is an INTEGER column; getAllExerciseOwner selects the rows where it equals 1.
	 */
	private static final String KEY_OWNER = "owner";

	/**
	 * type, icon and owner are INTEGER columns, yet the read methods fetch them with getString,
	 * which gives the number as text, e.g. 1 becomes "1". _id is AUTOINCREMENT, so ids are not
	 * reused after DeleteAllExercises.
	 */
	public static final String CREATE_TABLE_MANAGEREXERCISE = "CREATE TABLE "
			+ TABLE_MANAGER_EXERCISES + "(" + KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " +KEY_SEVERID + " INTEGER, " + KEY_PUBLICKKEY + " TEXT, "
			+ KEY_NAME + " TEXT, " + KEY_IMAGE1 + " TEXT, " + KEY_IMAGE2
			+ " TEXT, " + KEY_TYPE + " INTEGER, "
			+ KEY_VIDEO + " TEXT, " + KEY_DESCRIPTION + " TEXT, "
			+ KEY_MUSCLE + " TEXT, " + KEY_INSTRUCTION
			+ " TEXT, " +KEY_EQUIPMENT+ " TEXT, "+ KEY_ICON 
			+ " INTEGER, " + KEY_OWNER + " INTEGER )";

	private DatabaseHandler dbHandler;

	public TableManagerExercises(Activity context) {
		this.dbHandler = new DatabaseHandler(context);

	}

	/**
	 * Writes every ManagerExercises field except _id, which SQLite assigns, and returns the new
	 * row id, or -1 when the insert fails. Nothing checks serverId or publickey for duplicates, so
	 * inserting the same exercise twice stores two rows.
	 */
	public long addExercise(ManagerExercises manageExercise) {
		SQLiteDatabase db = dbHandler.getWritable();
		ContentValues values = new ContentValues();
		values.put(KEY_PUBLICKKEY, manageExercise.getPublickey());
		values.put(KEY_SEVERID, manageExercise.getServerId());
		values.put(KEY_NAME, manageExercise.getName());
		values.put(KEY_IMAGE1, manageExercise.getImage1());
		values.put(KEY_IMAGE2, manageExercise.getImage2());
		values.put(KEY_TYPE, manageExercise.getType());
		values.put(KEY_VIDEO, manageExercise.getVideo());
		values.put(KEY_DESCRIPTION, manageExercise.getDescription());
		values.put(KEY_MUSCLE, manageExercise.getMuscle());
		values.put(KEY_INSTRUCTION, manageExercise.getInstruction());
		values.put(KEY_EQUIPMENT, manageExercise.getEquipment());
		values.put(KEY_ICON, manageExercise.getIcon());
		values.put(KEY_OWNER, manageExercise.getOwner());
		long _idreturned = db.insert(TABLE_MANAGER_EXERCISES, null, values);
		db.close(); // Closing database connection
		return _idreturned;
	}

	/**
	 * Returns only rows with owner = 1, sorted by name using SQLite's default binary comparison.
	 * Upper-case names therefore sort before lower-case ones, e.g. "Squat" before "bench". An
	 * empty result gives an empty list.
	 */
	public List<ManagerExercises> getAllExerciseOwner() {
		List<ManagerExercises> exerciseOwnerList = new ArrayList<ManagerExercises>();
		String selectQuery = "SELECT * FROM " + TABLE_MANAGER_EXERCISES + " WHERE " + KEY_OWNER
				+ " = 1 ORDER BY "+ KEY_NAME +" ASC";

		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// moveToFirst returns false for an empty result, so the loop body never reads from an
		// empty cursor.
		if (cursor.moveToFirst()) {
			do {
				ManagerExercises managerExercises = new ManagerExercises();
				managerExercises.setServerId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				managerExercises.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKKEY)));
				managerExercises.setServerId(cursor.getInt(cursor.getColumnIndex(KEY_SEVERID)));
				managerExercises.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
				managerExercises.setImage1(cursor.getString(cursor.getColumnIndex(KEY_IMAGE1)));
				managerExercises.setImage2(cursor.getString(cursor.getColumnIndex(KEY_IMAGE2)));
				// type is stored as an integer but handed to setType as text.
				managerExercises.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
				managerExercises.setVideo(cursor.getString(cursor.getColumnIndex(KEY_VIDEO)));
				managerExercises.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
				managerExercises.setMuscle(cursor.getString(cursor.getColumnIndex(KEY_MUSCLE)));
				managerExercises.setInstruction(cursor.getString(cursor.getColumnIndex(KEY_INSTRUCTION)));
				managerExercises.setEquipment(cursor.getString(cursor.getColumnIndex(KEY_EQUIPMENT)));
				managerExercises.setIcon(cursor.getString(cursor.getColumnIndex(KEY_ICON)));
				managerExercises.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
				exerciseOwnerList.add(managerExercises);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return exerciseOwnerList;
	}

	/**
	 * Applies the same row mapping as getAllExerciseOwner to every row, ordered by name ascending
	 * with the same binary comparison.
	 */
	public List<ManagerExercises> getAllExercises() {
		List<ManagerExercises> exerciseList = new ArrayList<ManagerExercises>();
		String selectQuery = "SELECT * FROM " + TABLE_MANAGER_EXERCISES + " ORDER BY "+KEY_NAME+" ASC";

		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				ManagerExercises managerExercises = new ManagerExercises();
				managerExercises.setServerId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				managerExercises.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKKEY)));
				managerExercises.setServerId(cursor.getInt(cursor.getColumnIndex(KEY_SEVERID)));
				managerExercises.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
				managerExercises.setImage1(cursor.getString(cursor.getColumnIndex(KEY_IMAGE1)));
				managerExercises.setImage2(cursor.getString(cursor.getColumnIndex(KEY_IMAGE2)));
				managerExercises.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
				managerExercises.setVideo(cursor.getString(cursor.getColumnIndex(KEY_VIDEO)));
				managerExercises.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
				managerExercises.setMuscle(cursor.getString(cursor.getColumnIndex(KEY_MUSCLE)));
				managerExercises.setInstruction(cursor.getString(cursor.getColumnIndex(KEY_INSTRUCTION)));
				managerExercises.setEquipment(cursor.getString(cursor.getColumnIndex(KEY_EQUIPMENT)));
				managerExercises.setIcon(cursor.getString(cursor.getColumnIndex(KEY_ICON)));
				managerExercises.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
				exerciseList.add(managerExercises);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return exerciseList;
	}

	/**
	 * Empties the table but keeps its AUTOINCREMENT counter, so ids of later inserts continue
	 * above earlier ones.
	 */
	public void DeleteAllExercises() {
		SQLiteDatabase db = dbHandler.getWritable();
		db.delete(TABLE_MANAGER_EXERCISES, null, null);
		db.close();
	}

	/**
	 * Counts rows by running SELECT * and reading the cursor's row count.
	 */
	public int getCountExercises() {
		String countQuery = "SELECT * FROM " + TABLE_MANAGER_EXERCISES;
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Fetches the row whose publickey equals the bound argument. The result is never null: with no
	 * match it is a fresh ManagerExercises with no column copied in, so callers must inspect its
	 * fields to detect that case. If several rows share the publickey, only the first one the
	 * query returns is used, and without ORDER BY which row that is is not fixed.
	 */
	public ManagerExercises getExerciseByPublickey(String publickey) {
		ManagerExercises managerExercises;
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.query(TABLE_MANAGER_EXERCISES, null, KEY_PUBLICKKEY + "= ?",
				new String[] { publickey }, null, null, null, null);
		managerExercises = new ManagerExercises();
		// getCount guards the reads, so moveToFirst and the column reads run only when at least
		// one row matched.
		if (cursor.getCount() > 0) {
			if (cursor != null)
				cursor.moveToFirst();
			managerExercises.setServerId(cursor.getInt(cursor
					.getColumnIndex(KEY_ID)));
			managerExercises.setPublickey(cursor.getString(cursor
					.getColumnIndex(KEY_PUBLICKKEY)));
			managerExercises.setServerId(cursor.getInt(cursor
					.getColumnIndex(KEY_SEVERID)));
			// Writes the stored serverId to the debug log through UtilLog; this does not change
			// the returned object.
			UtilLog.LOGD("TableManagerexercises", "SERVERID = "
					+ String.valueOf(cursor.getInt(cursor
							.getColumnIndex(KEY_SEVERID))));
			managerExercises.setName(cursor.getString(cursor
					.getColumnIndex(KEY_NAME)));
			managerExercises.setImage1(cursor.getString(cursor
					.getColumnIndex(KEY_IMAGE1)));
			managerExercises.setImage2(cursor.getString(cursor
					.getColumnIndex(KEY_IMAGE2)));
			managerExercises.setType(cursor.getString(cursor
					.getColumnIndex(KEY_TYPE)));
			managerExercises.setVideo(cursor.getString(cursor
					.getColumnIndex(KEY_VIDEO)));
			managerExercises.setDescription(cursor.getString(cursor
					.getColumnIndex(KEY_DESCRIPTION)));
			managerExercises.setMuscle(cursor.getString(cursor
					.getColumnIndex(KEY_MUSCLE)));
			managerExercises.setInstruction(cursor.getString(cursor
					.getColumnIndex(KEY_INSTRUCTION)));
			managerExercises.setEquipment(cursor.getString(cursor
					.getColumnIndex(KEY_EQUIPMENT)));
			managerExercises.setIcon(cursor.getString(cursor
					.getColumnIndex(KEY_ICON)));
			managerExercises.setOwner(cursor.getString(cursor
					.getColumnIndex(KEY_OWNER)));

		}
		cursor.close();
		db.close();
		return managerExercises;
	}

	/**
	 * Performs the same lookup by _id, bound as text. At most one row can match because _id is the
	 * primary key, and no match gives an empty ManagerExercises rather than null.
	 */
	public ManagerExercises getExerciseByTableID(int tableID) {
		ManagerExercises managerExercises;
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.query(TABLE_MANAGER_EXERCISES, null, KEY_ID + "= ?",
				new String[] { String.valueOf(tableID) }, null, null, null, null);
		managerExercises = new ManagerExercises();
		if (cursor.getCount() > 0) {
			if (cursor != null)
				cursor.moveToFirst();
			managerExercises.setServerId(cursor.getInt(cursor
					.getColumnIndex(KEY_ID)));
			managerExercises.setPublickey(cursor.getString(cursor
					.getColumnIndex(KEY_PUBLICKKEY)));
			managerExercises.setServerId(cursor.getInt(cursor
					.getColumnIndex(KEY_SEVERID)));
			UtilLog.LOGD("TableManagerexercises", "SERVERID = "
					+ String.valueOf(cursor.getInt(cursor
							.getColumnIndex(KEY_SEVERID))));
			managerExercises.setName(cursor.getString(cursor
					.getColumnIndex(KEY_NAME)));
			managerExercises.setImage1(cursor.getString(cursor
					.getColumnIndex(KEY_IMAGE1)));
			managerExercises.setImage2(cursor.getString(cursor
					.getColumnIndex(KEY_IMAGE2)));
			managerExercises.setType(cursor.getString(cursor
					.getColumnIndex(KEY_TYPE)));
			managerExercises.setVideo(cursor.getString(cursor
					.getColumnIndex(KEY_VIDEO)));
			managerExercises.setDescription(cursor.getString(cursor
					.getColumnIndex(KEY_DESCRIPTION)));
			managerExercises.setMuscle(cursor.getString(cursor
					.getColumnIndex(KEY_MUSCLE)));
			managerExercises.setInstruction(cursor.getString(cursor
					.getColumnIndex(KEY_INSTRUCTION)));
			managerExercises.setEquipment(cursor.getString(cursor
					.getColumnIndex(KEY_EQUIPMENT)));
			managerExercises.setIcon(cursor.getString(cursor
					.getColumnIndex(KEY_ICON)));
			managerExercises.setOwner(cursor.getString(cursor
					.getColumnIndex(KEY_OWNER)));

		}
		cursor.close();
		db.close();
		return managerExercises;
	}
}
