/*
 * Stores and reads user profiles in one SQLite table through a DatabaseHandler, one lookup, count
 * or write per call. Insert writes the user key and e-mail plus the editable fields, while update
 * rewrites only the editable fields through the same helper, so the two paths stay in step. Reads
 * fill a Profile from the first matching row, and the counts come from the row count of a SELECT
 * *.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.Profile;

/**
 * Data access for the Profile table, keyed by userId_fk (the local User _id). Each call opens and
 * closes its own database.
 */
public class TableProfile {

	public static final String TABLE_PROFILE = "Profile";

	/**
	 * Matched as a given string in getProfile and as String.valueOf of an int in updateProfile.
	 */
	private static final String KEY_USERID = "userId_fk";
	private static final String KEY_FIRSTNAME = "firstName";
	private static final String KEY_LASTNAME = "lastName";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_BIRTHDAY = "birthday";
	private static final String KEY_HEIGHT = "height";
	private static final String KEY_WEIGHT = "weight";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_PHOTO = "photo";

	private DatabaseHandler dbHandler;

	public TableProfile(Activity activity) {
		dbHandler = new DatabaseHandler(activity);
	}

	public long addProfile(Profile profile) {
		SQLiteDatabase db = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		// The user key and e-mail are set only here, at insert; updates never touch them.
		values.put(KEY_USERID, profile.getUserId());
		values.put(KEY_EMAIL, profile.getEmail());
		putEditable(values, profile);

		long id = db.insert(TABLE_PROFILE, null, values);
		db.close();

		return id;
	}

	/**
	 * Reads the profile of this user; called only after getProfileCountWhere found one.
	 */
	public Profile getProfile(String userIdFk) {
		SQLiteDatabase db = dbHandler.getReadable();

		// When more than one row has this key only the first is read; with none, a new Profile is
		// returned with no fields set.
		Cursor cursor = db.query(TABLE_PROFILE, null, KEY_USERID + "= ?", new String[] { userIdFk },
				null, null, null, null);

		Profile profile = new Profile();
		if (cursor.moveToFirst()) {
			profile.setUserId(cursor.getInt(cursor.getColumnIndex(KEY_USERID)));
			profile.setFirstName(cursor.getString(cursor.getColumnIndex(KEY_FIRSTNAME)));
			profile.setLastName(cursor.getString(cursor.getColumnIndex(KEY_LASTNAME)));
			profile.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
			profile.setBirthday(cursor.getString(cursor.getColumnIndex(KEY_BIRTHDAY)));
			profile.setHeight(cursor.getString(cursor.getColumnIndex(KEY_HEIGHT)));
			profile.setWeight(cursor.getString(cursor.getColumnIndex(KEY_WEIGHT)));
			profile.setGender(cursor.getString(cursor.getColumnIndex(KEY_GENDER)));
			profile.setPhoto(cursor.getString(cursor.getColumnIndex(KEY_PHOTO)));
		}

		cursor.close();
		db.close();

		return profile;
	}

	/**
	 * Counts every row; the cursor is only used for its row count.
	 */
	public int getProfileCount() {
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PROFILE, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Counts the rows whose given column equals value; the column name is passed as is.
	 */
	public int getProfileCountWhere(String column, String value) {
		SQLiteDatabase db = dbHandler.getReadable();
		// The column is concatenated into the SQL and only the value is bound, so column must be a
		// real name such as email; ("email", x) runs SELECT * FROM Profile WHERE email = ? with x.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_PROFILE + " WHERE " + column + " = ?",
				new String[] { value });
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Rewrites the fields the user can edit, by userId; the unique e-mail is left as stored.
	 * Returns the number of rows changed.
	 */
	public int updateProfile(Profile profile) {
		SQLiteDatabase db = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		putEditable(values, profile);

		// Returns 0 when no row has this userId; nothing is inserted in that case.
		int result = db.update(TABLE_PROFILE, values, KEY_USERID + "= ?",
				new String[] { String.valueOf(profile.getUserId()) });
		db.close();

		return result;
	}

	public void deleteAllProfile() {
		SQLiteDatabase db = dbHandler.getWritable();
		// A null where clause removes every row.
		db.delete(TABLE_PROFILE, null, null);
		db.close();
	}

	/**
	 * Shared by addProfile and updateProfile, so both write the same seven editable columns.
	 */
	private void putEditable(ContentValues values, Profile profile) {
		values.put(KEY_FIRSTNAME, profile.getFirstName());
		values.put(KEY_LASTNAME, profile.getLastName());
		values.put(KEY_BIRTHDAY, profile.getBirthday());
		values.put(KEY_HEIGHT, profile.getHeight());
		values.put(KEY_WEIGHT, profile.getWeight());
		values.put(KEY_GENDER, profile.getGender());
		values.put(KEY_PHOTO, profile.getPhoto());
	}

}
