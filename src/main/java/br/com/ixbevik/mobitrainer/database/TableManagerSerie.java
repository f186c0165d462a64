/*
 * Keeps a local SQLite table of Serie records and maps them to and from ManagerSerie objects.
 * CREATE_TABLE_SERIE defines the columns that addSerie writes and getAllSeries reads back, and
 * DeleteAll empties the table. Each method gets its own database from the DatabaseHandler field
 * and closes it before returning, so no connection stays open between calls.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.ManagerSerie;

import java.util.ArrayList;
import java.util.List;

public class TableManagerSerie {

	public static final String TABLE_SERIE = "Serie";

    private static final String KEY_ID = "_id";
    private static final String KEY_SERVERID = "serverid";
    private static final String KEY_PUBLICKEY = "publickey";
    private static final String KEY_NAME = "name";
    private static final String KEY_NIVEL = "nivel";
    private static final String KEY_DESCRIPTION = "description";

    //Criando a tabela Serie
    public static final String CREATE_TABLE_SERIE = "CREATE TABLE " + TABLE_SERIE
            + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_SERVERID + " INTEGER, "
            + KEY_PUBLICKEY + " TEXT, "
            + KEY_NAME + " TEXT, "
            + KEY_NIVEL + " INTEGER, "
            + KEY_DESCRIPTION + " TEXT "
            + ")";

    /**
     * Created once per instance from the Activity; each method asks it for a database and closes
     * what it gets.
     */
    private DatabaseHandler dbHandler;

    public TableManagerSerie(Activity activity) {
        dbHandler = new DatabaseHandler(activity);
    }

    /**
     * Only the five data columns are written; _id comes from AUTOINCREMENT, so any id already set
     * on Serie is ignored.
     */
    public long addSerie(ManagerSerie Serie){

        long id = 0;
        SQLiteDatabase database = dbHandler.getWritable();

        ContentValues values = new ContentValues();
        values.put(KEY_SERVERID, Serie.getServerID());
        values.put(KEY_PUBLICKEY, Serie.getPublickey());
        values.put(KEY_NAME, Serie.getName());
        values.put(KEY_NIVEL, Serie.getNivel());
        values.put(KEY_DESCRIPTION, Serie.getDescription());

        // SQLiteDatabase.insert returns the new row's _id, or -1 if the insert fails; the initial
        // 0 is always overwritten.
        id = database.insert(TABLE_SERIE, null, values);

        database.close();
        return id;
    }

    public List<ManagerSerie> getAllSeries(){
        List<ManagerSerie> series = new ArrayList<ManagerSerie>();
        SQLiteDatabase database = dbHandler.getReadable();

        // name is a TEXT column, so rows are sorted by string comparison, and SQLite places rows
        // with a null name first.
        String selectQuery = "SELECT * FROM "+TABLE_SERIE +" ORDER BY "+ KEY_NAME + " ASC";

        Cursor cursor = database.rawQuery(selectQuery, null);

        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
            	ManagerSerie Serie = new ManagerSerie();
            	Serie.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
            	Serie.setServerID(cursor.getInt(cursor.getColumnIndex(KEY_SERVERID)));
            	Serie.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
            	Serie.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
            	Serie.setNivel(cursor.getInt(cursor.getColumnIndex(KEY_NIVEL)));
            	Serie.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
            	series.add(Serie);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close();

        return series;
    }

    public void DeleteAll(){
        SQLiteDatabase database = dbHandler.getWritable();

        // A null where clause removes every row, but AUTOINCREMENT does not reuse old ids, so new
        // rows keep counting up from the last _id.
        database.delete(TABLE_SERIE, null, null);

        database.close();
    }
 
}
