package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.User;

/**
 * Data access for the User table, which holds the logged-in account. Each call opens and closes
 * its own database.
 */
public class TableUser {

	public static final String TABLE_USER = "User";

	/**
	 * getUser reads by these names, so they must match the User table.
	 */
	private static final String KEY_ID = "_id";
	private static final String KEY_APIKEY = "apiKey";
	private static final String KEY_CREATEDAT = "createdAt";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_FIRSTNAME = "firstName";
	private static final String KEY_LASTNAME = "lastName";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_SERVERID = "serverid";
	private static final String KEY_TRAINERID = "trainerid";

	private DatabaseHandler dbHandler;

	public TableUser(Activity activity) {
		dbHandler = new DatabaseHandler(activity);
	}

	/**
	 * Inserts the user, gives it the new local id and returns that id (kept as "AdminId"). email is
	 * unique, so a row left by an earlier login with the same e-mail is replaced, not a failed insert.
	 */
	public long addUser(User user) {
		SQLiteDatabase db = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(KEY_APIKEY, user.getApiKey());
		values.put(KEY_CREATEDAT, user.getCreatedAt());
		values.put(KEY_EMAIL, user.getEmail());
		values.put(KEY_FIRSTNAME, user.getFirstName());
		values.put(KEY_LASTNAME, user.getLastName());
		values.put(KEY_LEVEL, user.getLevel());
		values.put(KEY_SERVERID, user.getServerid());
		values.put(KEY_TRAINERID, user.getTrainerid());

		// With CONFLICT_REPLACE the clashing row is deleted and a new one inserted. The returned
		// id can therefore differ from the earlier row's. It is -1 on failure.
		long id = db.insertWithOnConflict(TABLE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();

		// On failure the user's _id is set to -1.
		user.set_id((int) id);
		return id;
	}

	/**
	 * Reads the user by local id. When no row has this id an empty User with _id 0 is returned,
	 * which callers take as "no logged-in user".
	 */
	public User getUser(int _id) {
		SQLiteDatabase db = dbHandler.getReadable();

		// Null columns select every column of the row.
		Cursor cursor = db.query(TABLE_USER, null, KEY_ID + "= ?",
				new String[] { String.valueOf(_id) }, null, null, null, null);

		User user = new User();
		if (cursor.moveToFirst()) {
			user.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			user.setApiKey(cursor.getString(cursor.getColumnIndex(KEY_APIKEY)));
			user.setCreatedAt(cursor.getString(cursor.getColumnIndex(KEY_CREATEDAT)));
			user.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
			user.setFirstName(cursor.getString(cursor.getColumnIndex(KEY_FIRSTNAME)));
			user.setLastName(cursor.getString(cursor.getColumnIndex(KEY_LASTNAME)));
			user.setLevel(cursor.getInt(cursor.getColumnIndex(KEY_LEVEL)));
			user.setServerid(cursor.getInt(cursor.getColumnIndex(KEY_SERVERID)));
			user.setTrainerid(cursor.getInt(cursor.getColumnIndex(KEY_TRAINERID)));
		}

		cursor.close();
		db.close();

		return user;
	}

	/**
	 * Sets the trainer of the user with this local id; returns the number of rows changed.
	 */
	public int updateTrainer(int _id, int trainerId) {
		SQLiteDatabase db = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(KEY_TRAINERID, trainerId);

		// Returns 0 when no row has this _id.
		int result = db.update(TABLE_USER, values, KEY_ID + "= ?", new String[] { String.valueOf(_id) });
		db.close();

		return result;
	}

}
