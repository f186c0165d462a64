/*
 * Keeps Featured records in a local SQLite table and converts them to and from Featured objects.
 * Each record is a text last-update value plus two integer values, an image count and a verified
 * value. Each method opens a database through this instance's DatabaseHandler, performs one
 * statement, and closes the cursor and database before returning. Insert returns the new _id, and
 * get, update and delete address a row by that key.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.Featured;

import java.util.ArrayList;
import java.util.List;

public class TableFeatured {


	public static final String TABLE_FEATURED = "Featured";

	private static final String KEY_ID = "_id";
    private static final String KEY_LASTUPDATE = "lastUpdate";
	private static final String KEY_IMAGESCOUNT = "imagesCount";
    private static final String KEY_ISVERIFIED = "isVerified";


    /**
     * imagesCount and isVerified are INTEGER columns, so they are written as the object's values
     * and read back with getInt; lastUpdate stays text.
     */
    public static final String CREATE_TABLE_FEATURED = 

		"CREATE TABLE " +
	    TABLE_FEATURED +
	    "( " +
	    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		KEY_LASTUPDATE + " TEXT, " +
	    KEY_IMAGESCOUNT + " INTEGER, " +
	    KEY_ISVERIFIED + " INTEGER " +
	    ")";


	private DatabaseHandler dbHandler;


	public TableFeatured(Activity activity) {
		dbHandler = new DatabaseHandler(activity);
	}



	/**
	 * Inserts a row from the object's three fields and returns the SQLite-assigned key, or -1 on
	 * failure; the object's _id is not set.
	 */
	public long addFeatured(Featured featured) {

		SQLiteDatabase db = dbHandler.getWritable();
		
		ContentValues values = new ContentValues();
        values.put(KEY_LASTUPDATE, featured.getLastUpdate());
		values.put(KEY_IMAGESCOUNT, featured.getImagesCount());
		values.put(KEY_ISVERIFIED, featured.getIsVerified());

		long id = db.insert(TABLE_FEATURED, null, values);
        db.close();
		
		return id;
	}



	/**
	 * Reads one featured row by local key; an empty Featured when no row has that key.
	 */
	public Featured getFeatured(int _id){

        SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.query(

				TABLE_FEATURED,
				null,
				KEY_ID + "= ?",
				new String[] { String.valueOf(_id) },
				null,
				null,
				null, null);
		
        Featured featured = new Featured();
		if (cursor.moveToFirst()) {
			featured.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
            featured.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
			featured.setImagesCount(cursor.getInt(cursor.getColumnIndex(KEY_IMAGESCOUNT)));
			featured.setIsVerified(cursor.getInt(cursor.getColumnIndex(KEY_ISVERIFIED)));
		}

		cursor.close();
		db.close();
		
		return featured;
		
	}



	/**
	 * All rows in SQLite's order, as no ORDER BY is given; an empty table yields an empty list.
	 */
	public List<Featured> getAllFeatured() {
		List<Featured> featuredList = new ArrayList<>();


		String selectQuery = "SELECT * FROM " + TABLE_FEATURED;

		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) {
			do {

                Featured featured = new Featured();
				featured.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                featured.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
                featured.setImagesCount(cursor.getInt(cursor.getColumnIndex(KEY_IMAGESCOUNT)));
                featured.setIsVerified(cursor.getInt(cursor.getColumnIndex(KEY_ISVERIFIED)));

            featuredList.add(featured);
			} while (cursor.moveToNext());
		}

        cursor.close();
        db.close();

        return featuredList;
	}


	/**
	 * Counts by selecting every row and taking the cursor size, 0 for an empty table.
	 */
	public int getFeaturedCount() {

        SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_FEATURED, null);
		
		int count = cursor.getCount();

        cursor.close();
        db.close();

        return count;
	}


	/**
	 * Rewrites all three data columns of the row keyed by featured.get_id(); returns 1 when that
	 * key exists and 0 otherwise.
	 */
	public int updateFeatured(Featured featured) {

		SQLiteDatabase db = dbHandler.getWritable();
		
		ContentValues values = new ContentValues();
        values.put(KEY_LASTUPDATE, featured.getLastUpdate());
        values.put(KEY_ISVERIFIED, featured.getIsVerified());
        values.put(KEY_IMAGESCOUNT, featured.getImagesCount());

		int result = db.update(TABLE_FEATURED, values, KEY_ID + "= ?", new String[] { String.valueOf(featured.get_id()) });
        db.close();
		
		return result;
	}


	/**
	 * Deletes at most one row, matched by the object's _id; a key with no row changes nothing.
	 */
	public void deleteFeatured(Featured featured) {

		SQLiteDatabase db = dbHandler.getWritable();
		
		db.delete(TABLE_FEATURED, KEY_ID + "= ?", new String[] { String.valueOf(featured.get_id()) });
        db.close();
	}


	/**
	 * A null where clause deletes every row without resetting the AUTOINCREMENT numbering.
	 */
	public void deleteAllFeatured() {

		SQLiteDatabase db = dbHandler.getWritable();
		
		db.delete(TABLE_FEATURED, null, null);
		
		db.close();
	}

}
