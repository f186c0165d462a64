package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.Update;

import java.util.ArrayList;

/**
 * Data access for the Dates table, which keeps one row with the last-update stamp of each kind of
 * content. The design stamp lives in the column spelt "desing". Each call opens and closes its own
 * database.
 */
public class TableUpdate {

	/**
	 * Other classes name the table through this constant. The column names below must match the
	 * Dates table, because reads look columns up by name.
	 */
	public static final String TABLE_DATES = "Dates";

	private static final String KEY_ID = "_id";
	/**
	 * The column really is spelt "desing". If the constant changes but the table does not,
	 * getColumnIndex returns -1 and getAllUpdate fails on every row.
	 */
	private static final String KEY_DESIGN = "desing";
	private static final String KEY_BLOG = "blog";
	private static final String KEY_CHAT = "chat";
	private static final String KEY_FEATURED = "featured";
	private static final String KEY_TRAINERINFO = "trainerInfo";
	private static final String KEY_TRAINING = "training";
	private static final String KEY_TRAINEE = "trainee";
	private static final String KEY_PROFILE = "profile";
	private static final String KEY_CLASSSCHEDULE = "classschedule";

	private DatabaseHandler dbHandler;

	public TableUpdate(Activity activity) {
		dbHandler = new DatabaseHandler(activity);
	}

	/**
	 * Returns the new row id, or -1 when the insert fails. values() leaves out _id, so the
	 * database assigns it.
	 */
	public long addUpdate(Update update) {
		SQLiteDatabase db = dbHandler.getWritable();

		long id = db.insert(TABLE_DATES, null, values(update));
		db.close();

		return id;
	}

	/**
	 * Returns every row of Dates, or an empty list when the table is empty. Columns are read by
	 * name, so the column order of SELECT * does not matter.
	 */
	public ArrayList<Update> getAllUpdate() {
		ArrayList<Update> updateList = new ArrayList<>();

		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DATES, null);

		// moveToFirst is false on an empty cursor, so the do-while body never runs with no current
		// row.
		if (cursor.moveToFirst()) {
			do {
				Update update = new Update();
				update.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				update.setDesign(cursor.getString(cursor.getColumnIndex(KEY_DESIGN)));
				update.setBlog(cursor.getString(cursor.getColumnIndex(KEY_BLOG)));
				update.setChat(cursor.getString(cursor.getColumnIndex(KEY_CHAT)));
				update.setFeatured(cursor.getString(cursor.getColumnIndex(KEY_FEATURED)));
				update.setTrainerInfo(cursor.getString(cursor.getColumnIndex(KEY_TRAINERINFO)));
				update.setTraining(cursor.getString(cursor.getColumnIndex(KEY_TRAINING)));
				update.setTrainee(cursor.getString(cursor.getColumnIndex(KEY_TRAINEE)));
				update.setProfile(cursor.getString(cursor.getColumnIndex(KEY_PROFILE)));
				update.setClassschedule(cursor.getString(cursor.getColumnIndex(KEY_CLASSSCHEDULE)));
				updateList.add(update);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return updateList;
	}

	/**
	 * Loads every row only to count them; returns 0 when the table is empty.
	 */
	public int getUpdateCount() {
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DATES, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Rewrites every stamp of the row with the update's _id; returns the number of rows changed.
	 */
	public int updateUpdate(Update update) {
		SQLiteDatabase db = dbHandler.getWritable();

		int result = db.update(TABLE_DATES, values(update), KEY_ID + "= ?",
				new String[] { String.valueOf(update.get_id()) });
		db.close();

		return result;
	}

	/**
	 * Sets the trainee stamp; returns the number of rows changed, 0 when no row exists yet.
	 */
	public int updateTraineeDate(String date) {
		return updateDate(KEY_TRAINEE, date);
	}

	/**
	 * Sets the training stamp; returns the number of rows changed, 0 when no row exists yet.
	 */
	public int updateTrainingDate(String date) {
		return updateDate(KEY_TRAINING, date);
	}

	/**
	 * The null where clause deletes every row. Until a row is added again, updateTraineeDate and
	 * updateTrainingDate change nothing and return 0.
	 */
	public void deleteAllUpdate() {
		SQLiteDatabase db = dbHandler.getWritable();
		db.delete(TABLE_DATES, null, null);
		db.close();
	}

	/**
	 * No where clause, so the column is set in every row of Dates. column is used as a column
	 * name, so it must be one of the KEY_ constants.
	 */
	private int updateDate(String column, String date) {
		SQLiteDatabase db = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(column, date);

		int result = db.update(TABLE_DATES, values, null, null);
		db.close();

		return result;
	}

	/**
	 * Shared by insert and update, so both write the same columns. _id is left out, so
	 * updateUpdate never changes a row's id.
	 */
	private ContentValues values(Update update) {
		ContentValues values = new ContentValues();
		values.put(KEY_DESIGN, update.getDesign());
		values.put(KEY_BLOG, update.getBlog());
		values.put(KEY_CHAT, update.getChat());
		values.put(KEY_FEATURED, update.getFeatured());
		values.put(KEY_TRAINERINFO, update.getTrainerInfo());
		values.put(KEY_TRAINING, update.getTraining());
		values.put(KEY_TRAINEE, update.getTrainee());
		values.put(KEY_PROFILE, update.getProfile());
		values.put(KEY_CLASSSCHEDULE, update.getClassschedule());
		return values;
	}

}
