package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.Trainee;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the PersonalTrainees table, the trainees of the logged-in trainer. traineeId is
 * the trainee's server id, _id the local row id. Column names keep the schema's spellings. Each
 * call opens and closes its own database.
 */
public class TableTrainee {

	public static final String TABLE_TRAINEE = "PersonalTrainees";

	private static final String KEY_ID = "_id";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_FIRSTNAME = "firstName";
	private static final String KEY_LASTNAME = "lastName";
	private static final String KEY_TRAINEEID = "traineeId";
	private static final String KEY_TRAINERID = "trainerId";
	private static final String KEY_UNREADMESSAGES = "unreadMessages";
	private static final String KEY_LASTMESSAGEDATE = "lasMessageDate";
	private static final String KEY_LASTUPDATETRAINING = "lastupdaetraining";
	private static final String KEY_TRAINEEIMAGE = "treineeImage";

	private DatabaseHandler dbHandler;

	public TableTrainee(Activity activity) {
		dbHandler = new DatabaseHandler(activity);
	}

	/**
	 * Writes the server fields plus traineeId, message counters and last training update. There is
	 * no duplicate check on traineeId; checkTraineeExists answers that.
	 */
	public long addTrainee(Trainee trainee) {
		SQLiteDatabase db = dbHandler.getWritable();

		ContentValues values = serverValues(trainee);
		values.put(KEY_TRAINEEID, trainee.getTraineeId());
		values.put(KEY_UNREADMESSAGES, trainee.getUnreadMessages());
		values.put(KEY_LASTMESSAGEDATE, trainee.getLastMessageDate());
		values.put(KEY_LASTUPDATETRAINING, trainee.getLastupdateTraining());

		long id = db.insert(TABLE_TRAINEE, null, values);
		db.close();

		return id;
	}

	public boolean checkTraineeExists(int traineeId) {
		// Looks across all trainers, not only the logged-in one.
		return count(KEY_TRAINEEID + "= ?", String.valueOf(traineeId)) > 0;
	}

	/**
	 * True when the trainee with this server id belongs to this trainer.
	 */
	public boolean isMyTrainee(int trainerId, int traineeId) {
		return count(KEY_TRAINERID + "= ? AND " + KEY_TRAINEEID + "= ?", String.valueOf(trainerId),
				String.valueOf(traineeId)) > 0;
	}

	/**
	 * Reads the trainee by server id; an empty Trainee when there is none, never null.
	 */
	public Trainee getTraineeByTraineeId(int traineeId) {
		SQLiteDatabase db = dbHandler.getReadable();

		// With several rows for this server id, only the first is read.
		Cursor cursor = db.query(TABLE_TRAINEE, null, KEY_TRAINEEID + "= ?",
				new String[] { String.valueOf(traineeId) }, null, null, null, null);

		Trainee trainee = new Trainee();
		if (cursor.moveToFirst()) {
			trainee = read(cursor);
		}

		cursor.close();
		db.close();

		return trainee;
	}

	/**
	 * The trainees of this trainer by first name.
	 */
	public List<Trainee> getAllTrainee(int trainerId) {
		return list(trainerId, KEY_FIRSTNAME + " ASC");
	}

	/**
	 * The trainees of this trainer, the latest message first.
	 */
	public List<Trainee> getAllTraineeOrderByLastMessageDate(int trainerId) {
		// NULL sorts lowest in SQLite, so rows with no message date come last.
		return list(trainerId, KEY_LASTMESSAGEDATE + " DESC");
	}

	/**
	 * Rewrites the server's fields of the row with the trainee's server id, and the last training
	 * update when one is set; the message counters stay. True when a row changed.
	 */
	public boolean updateTrainee(Trainee trainee) {
		ContentValues values = serverValues(trainee);
		// A null date keeps the stored one rather than clearing it.
		if (trainee.getLastupdateTraining() != null) {
			values.put(KEY_LASTUPDATETRAINING, trainee.getLastupdateTraining());
		}
		// An unknown server id changes 0 rows and gives false; no row is inserted.
		return update(values, KEY_TRAINEEID, trainee.getTraineeId()) > 0;
	}

	/**
	 * Rewrites the server's fields of the row with the trainee's server id.
	 */
	public int updateTraineeByServerId(Trainee trainee) {
		// Unlike updateTrainee, this never touches the last training update.
		return update(serverValues(trainee), KEY_TRAINEEID, trainee.getTraineeId());
	}

	/**
	 * Sets one column, named as in the table, of the row with this local id.
	 */
	public int updateTraineeField(int _id, String column, String value) {
		ContentValues values = new ContentValues();
		// The value is stored as a string whatever the column.
		values.put(column, value);
		return update(values, KEY_ID, _id);
	}

	/**
	 * Sets one column, named as in the table, of the row with this server id.
	 */
	public int updateTraineeFieldByTraineeID(int traineeId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		return update(values, KEY_TRAINEEID, traineeId);
	}

	public int updateTraineeMessageUnreadCount(Trainee trainee) {
		ContentValues values = new ContentValues();
		values.put(KEY_UNREADMESSAGES, trainee.getUnreadMessages());
		return update(values, KEY_TRAINEEID, trainee.getTraineeId());
	}

	public int updateTraineeMessageLastDate(Trainee trainee) {
		ContentValues values = new ContentValues();
		values.put(KEY_LASTMESSAGEDATE, trainee.getLastMessageDate());
		return update(values, KEY_TRAINEEID, trainee.getTraineeId());
	}

	public void deleteTrainee(Trainee trainee) {
		SQLiteDatabase db = dbHandler.getWritable();
		// Matches by local _id, so the Trainee must come from a read; a new Trainee's _id matches
		// no row.
		db.delete(TABLE_TRAINEE, KEY_ID + "= ?", new String[] { String.valueOf(trainee.get_id()) });
		db.close();
	}

	public void deleteTraineeByTraineeId(int traineeId) {
		SQLiteDatabase db = dbHandler.getWritable();
		db.delete(TABLE_TRAINEE, KEY_TRAINEEID + "= ?", new String[] { String.valueOf(traineeId) });
		db.close();
	}

	/**
	 * Fields supplied by the server. Because the updates use only these, they never rewrite
	 * traineeId or the message counters.
	 */
	private ContentValues serverValues(Trainee trainee) {
		ContentValues values = new ContentValues();
		values.put(KEY_EMAIL, trainee.getEmail());
		values.put(KEY_FIRSTNAME, trainee.getFirstName());
		values.put(KEY_LASTNAME, trainee.getLastName());
		values.put(KEY_TRAINERID, trainee.getTrainerId());
		values.put(KEY_TRAINEEIMAGE, trainee.getTreineeImage());
		return values;
	}

	private int update(ContentValues values, String key, int id) {
		SQLiteDatabase db = dbHandler.getWritable();
		// The int id is bound as text in the selection.
		int result = db.update(TABLE_TRAINEE, values, key + "= ?", new String[] { String.valueOf(id) });
		db.close();
		return result;
	}

	private int count(String selection, String... args) {
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.query(TABLE_TRAINEE, null, selection, args, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	private List<Trainee> list(int trainerId, String orderBy) {
		List<Trainee> traineeList = new ArrayList<>();

		SQLiteDatabase db = dbHandler.getReadable();
		// orderBy goes into the SQL text as is; only the constant strings of the two public
		// callers reach it.
		Cursor cursor = db.query(TABLE_TRAINEE, null, KEY_TRAINERID + "= ?",
				new String[] { String.valueOf(trainerId) }, null, null, orderBy, null);

		if (cursor.moveToFirst()) {
			do {
				traineeList.add(read(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return traineeList;
	}

	/**
	 * Reads the row the cursor is on; the caller must position it first.
	 */
	private Trainee read(Cursor cursor) {
		Trainee trainee = new Trainee();
		trainee.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
		trainee.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
		trainee.setFirstName(cursor.getString(cursor.getColumnIndex(KEY_FIRSTNAME)));
		trainee.setLastName(cursor.getString(cursor.getColumnIndex(KEY_LASTNAME)));
		trainee.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
		trainee.setTrainerId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINERID)));
		trainee.setUnreadMessages(cursor.getInt(cursor.getColumnIndex(KEY_UNREADMESSAGES)));
		trainee.setLastMessageDate(cursor.getString(cursor.getColumnIndex(KEY_LASTMESSAGEDATE)));
		trainee.setLastupdateTraining(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATETRAINING)));
		trainee.setTreineeImage(cursor.getString(cursor.getColumnIndex(KEY_TRAINEEIMAGE)));
		return trainee;
	}

}
