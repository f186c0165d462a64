/*
 * Saves, lists, counts and clears trainer details in one SQLite table through a DatabaseHandler.
 * addTrainerInfo writes twelve columns from a Trainer, and getAllTrainerInfo reads the same twelve
 * back into new Trainer objects. The class has no update and no row filter, so the stored details
 * change here only by deleting all rows and adding again.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.Trainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the TrainerInfo table, which holds the trainer's details as one row. Each call
 * opens and closes its own database.
 */
public class TableTrainerInfo {

	public static final String TABLE_TRAINERINFO = "TrainerInfo";

	private static final String KEY_BIOGRAPHY = "biography";
	private static final String KEY_BIRTHDAY = "birthday";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_FACEBOOK = "facebook";
	private static final String KEY_FIRSTNAME = "firstName";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_LASTNAME = "lastName";
	private static final String KEY_LASTUPDATE = "lastUpdate";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_TWITTER = "twitter";
	private static final String KEY_WEBSITE = "website";

	private DatabaseHandler dbHandler;

	public TableTrainerInfo(Activity activity) {
		dbHandler = new DatabaseHandler(activity);
	}

	/**
	 * No key is set, so each call adds another row instead of replacing one; insert returns the
	 * new row id, or -1 when it fails.
	 */
	public long addTrainerInfo(Trainer trainer) {
		SQLiteDatabase db = dbHandler.getWritable();

		ContentValues values = new ContentValues();
		values.put(KEY_BIOGRAPHY, trainer.getBiography());
		values.put(KEY_BIRTHDAY, trainer.getBirthday());
		values.put(KEY_EMAIL, trainer.getEmail());
		values.put(KEY_FACEBOOK, trainer.getFacebook());
		values.put(KEY_FIRSTNAME, trainer.getFirstName());
		values.put(KEY_GENDER, trainer.getGender());
		values.put(KEY_IMAGE, trainer.getImage());
		values.put(KEY_LASTNAME, trainer.getLastName());
		values.put(KEY_LASTUPDATE, trainer.getLastUpdate());
		values.put(KEY_PHONE, trainer.getPhone());
		values.put(KEY_TWITTER, trainer.getTwitter());
		values.put(KEY_WEBSITE, trainer.getWebsite());

		long id = db.insert(TABLE_TRAINERINFO, null, values);
		db.close();

		return id;
	}

	/**
	 * With no WHERE or ORDER BY, every row comes back in the order SQLite returns it.
	 */
	public List<Trainer> getAllTrainerInfo() {
		List<Trainer> trainerList = new ArrayList<>();

		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_TRAINERINFO, null);

		// On an empty table moveToFirst is false and an empty list is returned, never null.
		if (cursor.moveToFirst()) {
			do {
				Trainer trainer = new Trainer();
				// Each column is looked up by name and read as a string into a fresh Trainer for
				// this row.
				trainer.setBiography(cursor.getString(cursor.getColumnIndex(KEY_BIOGRAPHY)));
				trainer.setBirthday(cursor.getString(cursor.getColumnIndex(KEY_BIRTHDAY)));
				trainer.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
				trainer.setFacebook(cursor.getString(cursor.getColumnIndex(KEY_FACEBOOK)));
				trainer.setFirstName(cursor.getString(cursor.getColumnIndex(KEY_FIRSTNAME)));
				trainer.setGender(cursor.getString(cursor.getColumnIndex(KEY_GENDER)));
				trainer.setImage(cursor.getString(cursor.getColumnIndex(KEY_IMAGE)));
				trainer.setLastName(cursor.getString(cursor.getColumnIndex(KEY_LASTNAME)));
				trainer.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
				trainer.setPhone(cursor.getString(cursor.getColumnIndex(KEY_PHONE)));
				trainer.setTwitter(cursor.getString(cursor.getColumnIndex(KEY_TWITTER)));
				trainer.setWebsite(cursor.getString(cursor.getColumnIndex(KEY_WEBSITE)));
				trainerList.add(trainer);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return trainerList;
	}

	/**
	 * Gives the same number as the size of getAllTrainerInfo's list, without building any Trainer
	 * objects.
	 */
	public int getTrainerInfoCount() {
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_TRAINERINFO, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	public void deleteAllTrainerInfo() {
		SQLiteDatabase db = dbHandler.getWritable();
		// A null where clause removes every row, clearing the details before new ones are added.
		db.delete(TABLE_TRAINERINFO, null, null);
		db.close();
	}

}
