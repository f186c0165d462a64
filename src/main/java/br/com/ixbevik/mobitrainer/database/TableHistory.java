/*
 * Keeps a local SQLite table of training history rows and maps them to and from History objects.
 * Every public method gets a database from the DatabaseHandler, runs one statement, copies any
 * result into plain objects and closes the database before returning, so no cursor or connection
 * outlives a call. addHistory and updateHistory write rows whole. Rows are read back by id, by
 * trainee, by end-date prefix or by sync flag. They can also be counted, and deleted singly, by
 * trainee, by sync flag or all at once. The CREATE and ALTER strings are public so the table can
 * be built or extended where the database is set up.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.History;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns one DatabaseHandler, made in the constructor. Methods can be called in any
 * order and the instance reused, since each call closes the database it obtained.
 */
public class TableHistory {

	public static final String TABLE_HISTORY = "History";

	private static final String KEY_ID = "_id";
	private static final String KEY_ENDDATE = "endDate";
	private static final String KEY_HISTORYID = "historyId";
	private static final String KEY_TRAINIGID = "trainingId";
	private static final String KEY_TRAININGNAME = "trainingName";
	private static final String KEY_TRAINEEID = "traineeId";
	/**
	 * Rows with isSync 0 are the ones the not-synced queries return, and rows with 1 are the ones
	 * deleteAllSyncronizedHistory removes. Any other value, NULL included, falls in neither set.
	 */
	private static final String KEY_ISSYNC = "isSync";
	private static final String KEY_USERDESCRIPTION = "userDescription";
	private static final String KEY_USERNOTES = "userNotes";
	/**
	 * Only getIfUserAlreadyMarked filters on isClass, and it counts rows where the value is
	 * exactly 1.
	 */
	private static final String KEY_ISCLASS = "isClass";

	/**
	 * _id is AUTOINCREMENT, so SQLite never hands out the same id twice, even after the table is
	 * emptied. endDate is TEXT, and the date lookups compare it by string prefix or through
	 * strftime, so its stored format decides which rows those queries find.
	 */
	public static final String CREATE_TABLE_HISTORY = "CREATE TABLE "
			+ TABLE_HISTORY + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_ENDDATE + " TEXT, " + KEY_ISSYNC + " INTEGER, "
			+ KEY_HISTORYID + " INTEGER, " + KEY_TRAINIGID + " INTEGER, "
			+ KEY_TRAININGNAME + " TEXT, " + KEY_USERDESCRIPTION + " TEXT, "
			+ KEY_USERNOTES + " TEXT, " + KEY_ISCLASS + " INTEGER, "
			+ KEY_TRAINEEID + " INTEGER )";

	/**
	 * Adds userNotes to a table created before that column existed. CREATE_TABLE_HISTORY already
	 * has the column, so running this on a table built from it fails with a duplicate column
	 * error.
	 */
	public static final String ADD_COLLUM_USERNOTES = "ALTER TABLE " +
	TABLE_HISTORY +" ADD COLUMN "+ KEY_USERNOTES +" TEXT";
				
	private DatabaseHandler dbHandler;

	public TableHistory(Activity context) {
		this.dbHandler = new DatabaseHandler(context);
	}

	/**
	 * Inserts every History field except _id, which SQLite assigns. Returns that new row id, or -1
	 * when SQLiteDatabase.insert reports a failure.
	 */
	public long addHistory(History history) {
		SQLiteDatabase db = dbHandler.getWritable();
		ContentValues values = new ContentValues();
		values.put(KEY_ENDDATE, history.getEndDate());
		values.put(KEY_TRAINIGID, history.getTrainingID());
		values.put(KEY_TRAININGNAME, history.getTrainingName());
		values.put(KEY_TRAINEEID, history.getTraineeId());
		values.put(KEY_HISTORYID, history.getHistoryId());
		values.put(KEY_ISSYNC, history.getIsSync());
		values.put(KEY_USERDESCRIPTION, history.getUserFeedback());
		values.put(KEY_USERNOTES, history.getUserNotes());
		values.put(KEY_ISCLASS, history.getIsClass());
		long _idreturned = db.insert(TABLE_HISTORY, null, values);
		db.close(); // Closing database connection
		return _idreturned;
	}

	/**
	 * Looks up one row by _id, with the id bound as a query argument rather than written into the
	 * SQL, and copies every column into a new History.
	 */
	public History getHistory(int id) {
		SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.query(TABLE_HISTORY, null, KEY_ID + "= ?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		History history = new History();
		// An id with no row, e.g. after deletion, gives an empty History.
		if (cursor.moveToFirst()) {
			history.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			history.setEndDate(cursor.getString(cursor.getColumnIndex(KEY_ENDDATE)));
			// trainingId is read as text and parsed with Integer.valueOf, so the stored value must
			// be a non-null number for the read to complete.
			history.setTrainingID(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex(KEY_TRAINIGID))));
			history.setTrainingName(cursor.getString(cursor
					.getColumnIndex(KEY_TRAININGNAME)));
			history.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
			history.setHistoryId(cursor.getInt(cursor.getColumnIndex(KEY_HISTORYID)));
			history.setIsSync(cursor.getInt(cursor.getColumnIndex(KEY_ISSYNC)));
			history.setUserFeedback(cursor.getString(cursor
					.getColumnIndex(KEY_USERDESCRIPTION)));
			history.setUserNotes(cursor.getString(cursor
					.getColumnIndex(KEY_USERNOTES)));
			history.setIsClass(cursor.getInt(cursor.getColumnIndex(KEY_ISCLASS)));
		}
		cursor.close();
		db.close();
		return history;
	}

	/**
	 * Returns every row in the order SQLite yields them, since the query has no ORDER BY. An empty
	 * table gives an empty list, never null.
	 */
	public List<History> getAllHistory() {
		List<History> historyList = new ArrayList<History>();
		String selectQuery = "SELECT * FROM " + TABLE_HISTORY;

		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// moveToFirst is false on an empty result, which skips the do-while so no column is read
		// from a cursor with no rows.
		if (cursor.moveToFirst()) {
			do {
				History history = new History();
				history.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				history.setEndDate(cursor.getString(cursor
						.getColumnIndex(KEY_ENDDATE)));
				history.setTrainingID(Integer.valueOf(cursor.getString(cursor
						.getColumnIndex(KEY_TRAINIGID))));
				history.setTrainingName(cursor.getString(cursor
						.getColumnIndex(KEY_TRAININGNAME)));
				history.setTraineeId(cursor.getInt(cursor
						.getColumnIndex(KEY_TRAINEEID)));
				history.setHistoryId(cursor.getInt(cursor
						.getColumnIndex(KEY_HISTORYID)));
				history.setIsSync(cursor.getInt(cursor
						.getColumnIndex(KEY_ISSYNC)));
				history.setUserFeedback(cursor.getString(cursor
						.getColumnIndex(KEY_USERDESCRIPTION)));
				history.setUserNotes(cursor.getString(cursor
						.getColumnIndex(KEY_USERNOTES)));
				history.setIsClass(cursor.getInt(cursor
						.getColumnIndex(KEY_ISCLASS)));

				historyList.add(history);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return historyList;
	}

	/**
	 * The trainee id is an int concatenated into the SQL text, so only digits and a minus sign can
	 * reach the statement.
	 */
	public List<History> getAllHistoryBytraineeId(int traineeId) {
		List<History> historyList = new ArrayList<History>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_HISTORY
				+ " WHERE "+ KEY_TRAINEEID +" = " + traineeId;

		SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				History history = new History();
				history.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				history.setEndDate(cursor.getString(cursor
						.getColumnIndex(KEY_ENDDATE)));
				history.setTrainingID(Integer.valueOf(cursor.getString(cursor
						.getColumnIndex(KEY_TRAINIGID))));
				history.setTrainingName(cursor.getString(cursor
						.getColumnIndex(KEY_TRAININGNAME)));
				history.setTraineeId(cursor.getInt(cursor
						.getColumnIndex(KEY_TRAINEEID)));
				history.setHistoryId(cursor.getInt(cursor
						.getColumnIndex(KEY_HISTORYID)));
				history.setIsSync(cursor.getInt(cursor
						.getColumnIndex(KEY_ISSYNC)));
				history.setUserFeedback(cursor.getString(cursor
						.getColumnIndex(KEY_USERDESCRIPTION)));
				history.setUserNotes(cursor.getString(cursor
						.getColumnIndex(KEY_USERNOTES)));
				history.setIsClass(cursor.getInt(cursor
						.getColumnIndex(KEY_ISCLASS)));
				historyList.add(history);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return historyList;
	}

	/**
	 * Matches only rows whose isSync is exactly 0. A NULL isSync is not matched, because NULL = 0
	 * is not true in SQL.
	 */
	public List<History> getAllNotSyncHistory() {
		List<History> historyList = new ArrayList<History>();
		String selectQuery = "SELECT * FROM " + TABLE_HISTORY
				+ " WHERE " + KEY_ISSYNC + " = 0";

		SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				History history = new History();
				history.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				history.setEndDate(cursor.getString(cursor
						.getColumnIndex(KEY_ENDDATE)));
				history.setTrainingID(Integer.valueOf(cursor.getString(cursor
						.getColumnIndex(KEY_TRAINIGID))));
				history.setTrainingName(cursor.getString(cursor
						.getColumnIndex(KEY_TRAININGNAME)));
				history.setTraineeId(cursor.getInt(cursor
						.getColumnIndex(KEY_TRAINEEID)));
				history.setHistoryId(cursor.getInt(cursor
						.getColumnIndex(KEY_HISTORYID)));
				history.setIsSync(cursor.getInt(cursor
						.getColumnIndex(KEY_ISSYNC)));
				history.setUserFeedback(cursor.getString(cursor
						.getColumnIndex(KEY_USERDESCRIPTION)));
				history.setUserNotes(cursor.getString(cursor
						.getColumnIndex(KEY_USERNOTES)));
				history.setIsClass(cursor.getInt(cursor
						.getColumnIndex(KEY_ISCLASS)));
				historyList.add(history);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return historyList;
	}

	/**
	 * Matches endDate by prefix: the argument gets a trailing % and is bound to LIKE, so passing
	 * only the leading year part of the stored format returns every row of that year. LIKE also
	 * treats % and _ inside the argument as wildcards and ignores ASCII letter case.
	 */
	public List<History> getHistoryByDate(String date) {
		List<History> historyList = new ArrayList<History>();
		String selectQuery = "SELECT * FROM " + TABLE_HISTORY
				+ " WHERE "+KEY_ENDDATE+" LIKE ?";

		SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { date + "%" });

		if (cursor.moveToFirst()) {
			do {
				History history = new History();
				history.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				history.setEndDate(cursor.getString(cursor
						.getColumnIndex(KEY_ENDDATE)));
				history.setTrainingID(Integer.valueOf(cursor.getString(cursor
						.getColumnIndex(KEY_TRAINIGID))));
				history.setTrainingName(cursor.getString(cursor
						.getColumnIndex(KEY_TRAININGNAME)));
				history.setTraineeId(cursor.getInt(cursor
						.getColumnIndex(KEY_TRAINEEID)));
				history.setHistoryId(cursor.getInt(cursor
						.getColumnIndex(KEY_HISTORYID)));
				history.setIsSync(cursor.getInt(cursor
						.getColumnIndex(KEY_ISSYNC)));
				history.setUserFeedback(cursor.getString(cursor
						.getColumnIndex(KEY_USERDESCRIPTION)));
				history.setUserNotes(cursor.getString(cursor
						.getColumnIndex(KEY_USERNOTES)));
				history.setIsClass(cursor.getInt(cursor
						.getColumnIndex(KEY_ISCLASS)));
				historyList.add(history);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return historyList;
	}

	/**
	 * Both filters must hold: the trainee id is written into the SQL text, while the date pattern
	 * is bound with a trailing % for the same prefix match as getHistoryByDate.
	 */
	public List<History> getHistoryByDateAndtraineeId(String date, int traineeId) {
		List<History> historyList = new ArrayList<History>();
		String selectQuery = "SELECT * FROM " + TABLE_HISTORY
				+ " WHERE "+KEY_TRAINEEID+" = " + traineeId
				+ " AND "+KEY_ENDDATE+" LIKE ?";

		SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { date + "%" });

		if (cursor.moveToFirst()) {
			do {
				History history = new History();
				history.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				history.setEndDate(cursor.getString(cursor
						.getColumnIndex(KEY_ENDDATE)));
				history.setTrainingID(Integer.valueOf(cursor.getString(cursor
						.getColumnIndex(KEY_TRAINIGID))));
				history.setTrainingName(cursor.getString(cursor
						.getColumnIndex(KEY_TRAININGNAME)));
				history.setTraineeId(cursor.getInt(cursor
						.getColumnIndex(KEY_TRAINEEID)));
				history.setHistoryId(cursor.getInt(cursor
						.getColumnIndex(KEY_HISTORYID)));
				history.setIsSync(cursor.getInt(cursor
						.getColumnIndex(KEY_ISSYNC)));
				history.setUserFeedback(cursor.getString(cursor
						.getColumnIndex(KEY_USERDESCRIPTION)));
				history.setUserNotes(cursor.getString(cursor
						.getColumnIndex(KEY_USERNOTES)));
				history.setIsClass(cursor.getInt(cursor
						.getColumnIndex(KEY_ISCLASS)));
				historyList.add(history);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return historyList;
	}

	/**
	 * Counts all rows by running SELECT * and reading the cursor's row count, not with COUNT(*).
	 */
	public int getHistoryCount() {
		String selectQuery = "SELECT * FROM " + TABLE_HISTORY;
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Uses the same isSync = 0 filter, so at that moment it equals the size of the list
	 * getAllNotSyncHistory returns.
	 */
	public int getNotSyncHistoryCount() {
		String selectQuery = "SELECT * FROM " + TABLE_HISTORY 
				+ " WHERE "+ KEY_ISSYNC +" = 0";
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Returns how many class rows (isClass = 1) exist for the training and trainee on the given day; zero
	 * means none, and values above one are possible since nothing prevents duplicates.
	 */
	public int getIfUserAlreadyMarked(String date, int trainingID, int traineeID) {

		int numberOfDaysInHistory = 0;
		// strftime returns NULL for an endDate SQLite cannot read as a time value, so such rows
		// never count. The date argument must be the eight-digit year, month and day form with no
		// separators that this format produces; a dashed date never equals it.
		String selectQuery = "SELECT COUNT(*) FROM " + TABLE_HISTORY
				+ " WHERE strftime('%Y%m%d',"+KEY_ENDDATE+") = ?"
				+ " AND "+KEY_TRAINIGID+"=" + trainingID + " AND "+KEY_ISCLASS+"=1 AND "+KEY_TRAINEEID+" = ?";

		SQLiteDatabase db = dbHandler.getReadable();

		// traineeID is bound as text. SQLite applies the column's INTEGER affinity to the
		// comparison, so a bound "7" still matches a stored 7.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(date), String.valueOf(traineeID) });

		// A COUNT(*) query yields exactly one row, so the result stays 0 only when no row matches.
		if (cursor != null && cursor.moveToFirst()) {
			numberOfDaysInHistory = cursor.getInt(0);
		}

		cursor.close();
		db.close();
		return numberOfDaysInHistory;

	}

	/**
	 * Overwrites every column except _id in the row whose _id equals history.get_id(). Returns the
	 * number of rows changed, which is 0 when no row has that id.
	 */
	public int updateHistory(History history) {
		SQLiteDatabase db = dbHandler.getWritable();
		ContentValues values = new ContentValues();
		values.put(KEY_ENDDATE, history.getEndDate());
		values.put(KEY_TRAINIGID, history.getTrainingID());
		values.put(KEY_TRAININGNAME, history.getTrainingName());
		values.put(KEY_TRAINEEID, history.getTraineeId());
		values.put(KEY_HISTORYID, history.getHistoryId());
		values.put(KEY_ISSYNC, history.getIsSync());
		values.put(KEY_USERDESCRIPTION, history.getUserFeedback());
		values.put(KEY_USERNOTES, history.getUserNotes());
		values.put(KEY_ISCLASS, history.getIsClass());
		int result = db.update(TABLE_HISTORY, values, KEY_ID + "= ?",
				new String[] { String.valueOf(history.get_id()) });
		db.close(); // Closing database connection
		return result;
	}

	/**
	 * Only get_id() is used from the History; an id with no row deletes nothing and raises no
	 * error.
	 */
	public void deleteHistory(History history) {
		SQLiteDatabase db = dbHandler.getWritable();
		db.delete(TABLE_HISTORY, KEY_ID + "= ?",
				new String[] { String.valueOf(history.get_id()) });
		db.close(); // Closing database connection
	}

	/**
	 * Removes every row. AUTOINCREMENT keeps the last id used, so rows added later still get ids
	 * above the removed ones.
	 */
	public void deleteAllHistory() {
		SQLiteDatabase db = dbHandler.getWritable();
		db.delete(TABLE_HISTORY, null, null);
		db.close(); // Closing database connection
	}

	/**
	 * Removes rows whose isSync is 1 only; rows at 0 or at any other value stay.
	 */
	public void deleteAllSyncronizedHistory() {
		SQLiteDatabase db = dbHandler.getWritable();
		db.delete(TABLE_HISTORY, KEY_ISSYNC + "= ?",
				new String[] { String.valueOf(1) });
		db.close(); // Closing database connection
	}

	/**
	 * Deletes every row whose traineeId equals id, passed as a bound argument.
	 */
	public void deleteAllHistoryForUser(int id) {
		SQLiteDatabase db = dbHandler.getWritable();
		db.delete(TABLE_HISTORY, KEY_TRAINEEID + "= ?",
				new String[] { String.valueOf(id) });
		db.close();
	}
}
