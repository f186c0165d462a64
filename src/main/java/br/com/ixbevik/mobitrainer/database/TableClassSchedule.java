/*
 * Stores class schedule entries in a local SQLite table and converts between ClassSchedule objects
 * and rows. Each method gets a database from this instance's DatabaseHandler and runs one insert,
 * query or delete. It closes the cursor and the database before returning, so no handle or cursor
 * is kept between calls. Reads look columns up by name through the KEY constants, so the same
 * mapping serves single loads, weekday lists and counts.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.ClassSchedule;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class TableClassSchedule {


    /**
     * Tag passed to UtilLog for the debug messages written by insert, delete-all and count.
     */
    public static final String TAG = "TableClassSchedule";


    public static final String TABLE_CLASSSCHEDULE = "Classschedule";

    /**
     * Local row key, separate from the serverid column; the name _id matches what Android cursor
     * adapters expect for a row key.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_CLASS_WEEKDAY = "weekday";
	private static final String KEY_CLASS_SERVERID = "serverid";
    private static final String KEY_CLASS_INIT = "init";
	private static final String KEY_CLASS_DURATION = "duration";
    private static final String KEY_CLASS_NAME = "name";
    private static final String KEY_CLASS_OBJECTIVE = "objective";
    private static final String KEY_CLASS_ROOM = "room";
    private static final String KEY_CLASS_TEACHER = "teacher";
    private static final String KEY_CLASS_AMOUNT = "amount";


    /**
     * Public so it can be executed outside this class. Column names come from the KEY constants,
     * so the schema, the writes and the reads stay in step. Only serverid is INTEGER, so amount
     * and duration come back as strings. AUTOINCREMENT stops SQLite from reusing keys, so after
     * deleteAllClassSchedule the next insert gets a key above the highest ever issued, not 1.
     */
    public static final String CREATE_TABLE_CLASSSCHEDULE = 

		"CREATE TABLE " +
	    TABLE_CLASSSCHEDULE +
	    "(" +
	    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	    KEY_CLASS_WEEKDAY + " TEXT, " +
		KEY_CLASS_SERVERID + " INTEGER, " +
	    KEY_CLASS_INIT + " TEXT, " +
	    KEY_CLASS_DURATION + " TEXT, " +
	    KEY_CLASS_NAME + " TEXT, " +
        KEY_CLASS_OBJECTIVE + " TEXT, " +
        KEY_CLASS_ROOM + " TEXT, " +
        KEY_CLASS_TEACHER + " TEXT, " +
        KEY_CLASS_AMOUNT + " TEXT " +
	    ")";


    /**
     * Source of database handles, built from the activity given to the constructor.
     */
    private DatabaseHandler dbHandler;


    public TableClassSchedule(Activity activity) {
        dbHandler = new DatabaseHandler(activity);
    }


	/**
	 * Loads one row by local key; an empty ClassSchedule when no row has that key.
	 */
	public ClassSchedule getClassSchedule(int _id){

        SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.query(

				TABLE_CLASSSCHEDULE,
				null,
				KEY_ID + "= ?",
				new String[] { String.valueOf(_id) },
				null,
				null,
				null, null);
		
        // Created before the row check, so callers must inspect its fields rather than test for
        // null to tell that a key was missing.
        ClassSchedule classschedule = new ClassSchedule();
		if (cursor.moveToFirst()) {
			classschedule.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
	
			classschedule.setServer_id(cursor.getInt(cursor.getColumnIndex(KEY_CLASS_SERVERID)));
			classschedule.setWeekday(cursor.getString(cursor.getColumnIndex(KEY_CLASS_WEEKDAY)));
			classschedule.setInit(cursor.getString(cursor.getColumnIndex(KEY_CLASS_INIT)));
			classschedule.setDuration(cursor.getString(cursor.getColumnIndex(KEY_CLASS_DURATION)));
            classschedule.setName(cursor.getString(cursor.getColumnIndex(KEY_CLASS_NAME)));
            classschedule.setObjective(cursor.getString(cursor.getColumnIndex(KEY_CLASS_OBJECTIVE)));
            classschedule.setRoom(cursor.getString(cursor.getColumnIndex(KEY_CLASS_ROOM)));
            classschedule.setTeacher(cursor.getString(cursor.getColumnIndex(KEY_CLASS_TEACHER)));
            classschedule.setAmount(cursor.getString(cursor.getColumnIndex(KEY_CLASS_AMOUNT)));
		}


		// Closed before returning, so the object holds the values read out and is not tied to a
		// live cursor.
		cursor.close();
		db.close();
		
		return classschedule;
		
	}



	/**
	 * Inserts a new row from the object's fields. _id is left out so SQLite assigns it. Returns
	 * the new key, or -1 if SQLiteDatabase.insert fails. The object's own _id is not set.
	 */
	public long addClassSchedule(ClassSchedule classschedule) {
        UtilLog.LOGD(TAG, "INSERT " + classschedule.getName());

		SQLiteDatabase db = dbHandler.getWritable();
		
		ContentValues values = new ContentValues();

        values.put(KEY_CLASS_WEEKDAY, classschedule.getWeekday());
		values.put(KEY_CLASS_SERVERID, classschedule.getServer_id());
		values.put(KEY_CLASS_INIT, classschedule.getInit());
		values.put(KEY_CLASS_DURATION, classschedule.getDuration());
		values.put(KEY_CLASS_NAME, classschedule.getName());
        values.put(KEY_CLASS_OBJECTIVE, classschedule.getObjective());
        values.put(KEY_CLASS_ROOM, classschedule.getRoom());
        values.put(KEY_CLASS_TEACHER, classschedule.getTeacher());
        values.put(KEY_CLASS_AMOUNT, classschedule.getAmount());

		long id = db.insert(TABLE_CLASSSCHEDULE, null, values);
        db.close();
		
		return id;
	}


	public List<ClassSchedule> getAllClassScheduleByWeekday(String weekday) {
        List<ClassSchedule> classscheduleList = new ArrayList<>();

        // The placeholder keeps the weekday value out of the SQL text. Matching is exact text
        // equality, so callers must use the spelling stored by addClassSchedule. A null weekday
        // becomes the text "null" through String.valueOf and matches only rows holding that text.
        String selectQuery = "SELECT * FROM " + TABLE_CLASSSCHEDULE + " WHERE " + KEY_CLASS_WEEKDAY + " = ?";

		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(weekday) });
		
		// moveToFirst is false on an empty result, so no match yields an empty list, never null.
		// With no ORDER BY, rows arrive in SQLite's own order.
		if (cursor.moveToFirst()) {

			do {

                ClassSchedule classschedule = new ClassSchedule();

                classschedule.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));

                classschedule.setServer_id(cursor.getInt(cursor.getColumnIndex(KEY_CLASS_SERVERID)));
                classschedule.setWeekday(cursor.getString(cursor.getColumnIndex(KEY_CLASS_WEEKDAY)));
                classschedule.setInit(cursor.getString(cursor.getColumnIndex(KEY_CLASS_INIT)));
                classschedule.setDuration(cursor.getString(cursor.getColumnIndex(KEY_CLASS_DURATION)));
                classschedule.setName(cursor.getString(cursor.getColumnIndex(KEY_CLASS_NAME)));
                classschedule.setObjective(cursor.getString(cursor.getColumnIndex(KEY_CLASS_OBJECTIVE)));
                classschedule.setRoom(cursor.getString(cursor.getColumnIndex(KEY_CLASS_ROOM)));
                classschedule.setTeacher(cursor.getString(cursor.getColumnIndex(KEY_CLASS_TEACHER)));
                classschedule.setAmount(cursor.getString(cursor.getColumnIndex(KEY_CLASS_AMOUNT)));


                classscheduleList.add(classschedule);
			} while (cursor.moveToNext());
		}

        cursor.close();
        db.close();

        return classscheduleList;
	}

    /**
     * A null where clause removes every row; key numbering is not reset.
     */
    public void deleteAllClassSchedule() {
        UtilLog.LOGD(TAG, "DELTE ALL");

        SQLiteDatabase db = dbHandler.getWritable();
        db.delete(TABLE_CLASSSCHEDULE, null, null);
        db.close();
    }


    /**
     * Counts by selecting every row and reading the cursor size, so an empty table gives 0; the
     * log line runs after the database is closed.
     */
    public int getClassScheduleCount() {

        SQLiteDatabase db = dbHandler.getReadable();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CLASSSCHEDULE, null);

        int count = cursor.getCount();

        cursor.close();
        db.close();
        UtilLog.LOGD(TAG, "COUNT : " + count);
        return count;
    }



}
