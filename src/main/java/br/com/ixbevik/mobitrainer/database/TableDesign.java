/*
 * Persists Design records, each a last-update value, a status-bar value, an app name and three
 * navigation values, all stored as text, in a local SQLite table. Every method gets a database
 * through this instance's DatabaseHandler, runs one insert, query, update or delete, and closes it
 * before returning. Rows are addressed by the local _id. Insert returns that key, while update and
 * delete read it from the Design passed in. A Design must therefore carry the key of a stored row
 * for those two calls to change anything.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.Design;

import java.util.ArrayList;
import java.util.List;

public class TableDesign {


	public static final String TABLE_DESIGN = "Design";

	private static final String KEY_ID = "_id";
    private static final String KEY_BLACKSTATUSBAR = "blackStatusBar";
    private static final String KEY_LASTUPDATE = "lastUpdate";
    private static final String KEY_APPNAME = "appName";
    private static final String KEY_NAVCOLOR = "navColor";
    private static final String KEY_NAVTINT = "navTint";
    private static final String KEY_NAVTITLECOLOR = "navTitleColor";


    /**
     * Every data column is TEXT, including blackStatusBar, so that value is stored and read back
     * as a string. Column order here differs from the order addDesign writes in. That has no
     * effect, because ContentValues and the reads work by column name.
     */
    public static final String CREATE_TABLE_DESIGN = 

		"CREATE TABLE " +
	    TABLE_DESIGN +
	    "(" +
	    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		KEY_LASTUPDATE + " TEXT, " +
	    KEY_BLACKSTATUSBAR + " TEXT, " +
		KEY_APPNAME + " TEXT, " +
		KEY_NAVCOLOR + " TEXT, " +
		KEY_NAVTINT + " TEXT, " +
		KEY_NAVTITLECOLOR + " TEXT " +
	    ")";


	private DatabaseHandler dbHandler;


	public TableDesign(Activity activity) {
		dbHandler = new DatabaseHandler(activity);
	}



	/**
	 * Inserts a new row and returns the key SQLite assigns, or -1 on failure. The Design's _id is
	 * neither read nor set, so a caller that later updates or deletes must copy the returned key
	 * into it.
	 */
	public long addDesign(Design design) {

		SQLiteDatabase db = dbHandler.getWritable();
		
		ContentValues values = new ContentValues();
        values.put(KEY_BLACKSTATUSBAR, design.getBlackStatusBar());
		values.put(KEY_LASTUPDATE, design.getLastUpdate());
		values.put(KEY_APPNAME, design.getAppName());
		values.put(KEY_NAVCOLOR, design.getNavColor());
		values.put(KEY_NAVTINT, design.getNavTint());
		values.put(KEY_NAVTITLECOLOR, design.getNavTitleColor());

		long id = db.insert(TABLE_DESIGN, null, values);
        db.close();
		
		return id;
	}



	/**
	 * Reads one design by local key; an empty Design when no row has that key.
	 */
	public Design getDesign(int _id){

        SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.query(

				TABLE_DESIGN,
				null,
				KEY_ID + "= ?",
				new String[] { String.valueOf(_id) },
				null,
				null,
				null, null);
		
        Design design = new Design();
		if (cursor.moveToFirst()) {
			design.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
            design.setBlackStatusBar(cursor.getString(cursor.getColumnIndex(KEY_BLACKSTATUSBAR)));
            design.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
			design.setAppName(cursor.getString(cursor.getColumnIndex(KEY_APPNAME)));
			design.setNavColor(cursor.getString(cursor.getColumnIndex(KEY_NAVCOLOR)));
			design.setNavTint(cursor.getString(cursor.getColumnIndex(KEY_NAVTINT)));
			design.setNavTitleColor(cursor.getString(cursor.getColumnIndex(KEY_NAVTITLECOLOR)));
		}

		cursor.close();
		db.close();
		
		return design;
		
	}



	/**
	 * Returns every row as a Design in SQLite's order, since no ORDER BY is given; an empty table
	 * gives an empty list.
	 */
	public List<Design> getAllDesign() {
		List<Design> designList = new ArrayList<>();

		String selectQuery = "SELECT * FROM " + TABLE_DESIGN;

		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {

                Design design = new Design();
                design.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                design.setBlackStatusBar(cursor.getString(cursor.getColumnIndex(KEY_BLACKSTATUSBAR)));
                design.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
				design.setAppName(cursor.getString(cursor.getColumnIndex(KEY_APPNAME)));
				design.setNavColor(cursor.getString(cursor.getColumnIndex(KEY_NAVCOLOR)));
				design.setNavTint(cursor.getString(cursor.getColumnIndex(KEY_NAVTINT)));
				design.setNavTitleColor(cursor.getString(cursor.getColumnIndex(KEY_NAVTITLECOLOR)));
						
				designList.add(design);
			} while (cursor.moveToNext());
		}

        cursor.close();
		db.close();

		return designList;
	}


	/**
	 * Counts by loading all rows and reading the cursor size.
	 */
	public int getDesignCount() {

        SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DESIGN, null);
		
		int count = cursor.getCount();

        cursor.close();
        db.close();

        return count;
	}


	/**
	 * Overwrites all six data columns of the row whose _id equals design.get_id(), so fields left
	 * null on the object become NULL in the row. Because _id is the primary key, the result is 1
	 * on a match and 0 when no row has that key.
	 */
	public int updateDesign(Design design) {

		SQLiteDatabase db = dbHandler.getWritable();
		
		ContentValues values = new ContentValues();
        values.put(KEY_BLACKSTATUSBAR, design.getBlackStatusBar());
        values.put(KEY_NAVCOLOR, design.getNavColor());
        values.put(KEY_LASTUPDATE, design.getLastUpdate());
        values.put(KEY_APPNAME, design.getAppName());
        values.put(KEY_NAVTINT, design.getNavTint());
        values.put(KEY_NAVTITLECOLOR, design.getNavTitleColor());

		int result = db.update(TABLE_DESIGN, values, KEY_ID + "= ?", new String[] { String.valueOf(design.get_id()) });
        db.close();
		
		return result;
	}


	/**
	 * Removes at most one row, matched by the object's _id; when no row has that key nothing
	 * changes and nothing signals it.
	 */
	public void deleteDesign(Design design) {

		SQLiteDatabase db = dbHandler.getWritable();
		
		db.delete(TABLE_DESIGN, KEY_ID + "= ?", new String[] { String.valueOf(design.get_id()) });
        db.close();
	}


	/**
	 * Empties the table; with AUTOINCREMENT, later inserts still receive keys above any used
	 * before.
	 */
	public void deleteAllDesign() {

		SQLiteDatabase db = dbHandler.getWritable();
        db.delete(TABLE_DESIGN, null, null);
        db.close();
	}


}
