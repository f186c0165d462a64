/*
 * Keeps a local SQLite table of Superserie records with the same columns as the Serie table, and
 * maps rows to and from ManagerSuperserie objects. Rows can be added, listed sorted by name,
 * deleted all at once, or looked up by their publickey column. Each method gets its own database
 * from the DatabaseHandler field and closes it before returning. The lookup by publickey never
 * returns null: a missing key yields a ManagerSuperserie with no fields set.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.objects.ManagerSuperserie;

import java.util.ArrayList;
import java.util.List;

public class TableManagerSuperserie {

	public static final String TABLE_SUPERSERIE = "Superserie";

    private static final String KEY_ID = "_id";
    private static final String KEY_SERVERID = "serverid";
    private static final String KEY_PUBLICKEY = "publickey";
    private static final String KEY_NAME = "name";
    private static final String KEY_NIVEL = "nivel";
    private static final String KEY_DESCRIPTION = "description";

    //Criando a tabela Superserie
    public static final String CREATE_TABLE_SUPERSERIE = "CREATE TABLE " + TABLE_SUPERSERIE
            + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_SERVERID + " INTEGER, "
            + KEY_PUBLICKEY + " TEXT, "
            + KEY_NAME + " TEXT, "
            + KEY_NIVEL + " INTEGER, "
            + KEY_DESCRIPTION + " TEXT "
            + ")";

    /**
     * Created once per instance from the Activity; each method gets a database from it and closes
     * that database itself.
     */
    private DatabaseHandler dbHandler;

    public TableManagerSuperserie(Activity activity) {
        dbHandler = new DatabaseHandler(activity);
    }

    /**
     * The caller's _id is not written; the table assigns it through AUTOINCREMENT.
     */
    public long addSuperSerie(ManagerSuperserie superserie){

        long id = 0;
        SQLiteDatabase database = dbHandler.getWritable(); 

        ContentValues values = new ContentValues();
        values.put(KEY_SERVERID, superserie.getServerID());
        values.put(KEY_PUBLICKEY, superserie.getPublickey());
        values.put(KEY_NAME, superserie.getName());
        values.put(KEY_NIVEL, superserie.getNivel());
        values.put(KEY_DESCRIPTION, superserie.getDescription());

        // Returns the generated _id, or -1 when SQLiteDatabase.insert fails.
        id = database.insert(TABLE_SUPERSERIE, null, values);
        database.close();
        return id;
    }

    public List<ManagerSuperserie> getAllSuperseries(){

        List<ManagerSuperserie> superseries = new ArrayList<ManagerSuperserie>(); 
        SQLiteDatabase database = dbHandler.getReadable();
  
        // Sorts by the TEXT column name, so the order is by string comparison, with null names
        // first.
        String selectQuery = "SELECT * FROM "+TABLE_SUPERSERIE +" ORDER BY "+ KEY_NAME + " ASC";

        Cursor cursor = database.rawQuery(selectQuery, null);

        // On an empty table moveToFirst fails, the loop never runs, and the method returns an
        // empty list.
        if (cursor.moveToFirst()) {
            do {
            	ManagerSuperserie Superserie = new ManagerSuperserie();
            	Superserie.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
            	Superserie.setServerID(cursor.getInt(cursor.getColumnIndex(KEY_SERVERID)));
            	Superserie.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
            	Superserie.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
            	Superserie.setNivel(cursor.getInt(cursor.getColumnIndex(KEY_NIVEL)));
            	Superserie.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
            	superseries.add(Superserie);
            } while (cursor.moveToNext());
        }

        cursor.close();
        database.close(); 
        
        return superseries;
    }
	
    public void DeleteAll(){
        SQLiteDatabase database = dbHandler.getWritable();

        // With no where clause every row is removed; AUTOINCREMENT still continues from the
        // highest _id used so far.
        database.delete(TABLE_SUPERSERIE, null, null);

        database.close();
    }
    
    
	/**
	 * Finds the row whose publickey equals the argument and copies its six columns into a new
	 * ManagerSuperserie.
	 */
	public ManagerSuperserie getSuperSerieByPublickey(String publickey) {
		
		SQLiteDatabase database = dbHandler.getReadable(); 

		// The key is passed as a bound argument rather than built into the SQL text, so quotes
		// inside it are matched literally.
		String selection = KEY_PUBLICKEY + "= ?";   
		String[] selectionargs = {publickey};

		Cursor cursor = database.query(TABLE_SUPERSERIE, null, selection, selectionargs, null, null, null, null);
		
		// Built before the query result is checked, so when no row matches, the caller gets this
		// object with its fields unset instead of null.
		ManagerSuperserie Superserie = new ManagerSuperserie();
		// If several rows share the same publickey, only the first row the cursor returns is
		// copied.
		if (cursor.getCount() > 0){
			if (cursor != null) 
				cursor.moveToFirst();
			Superserie.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
        	Superserie.setServerID(cursor.getInt(cursor.getColumnIndex(KEY_SERVERID)));
        	Superserie.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
        	Superserie.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
        	Superserie.setNivel(cursor.getInt(cursor.getColumnIndex(KEY_NIVEL)));
        	Superserie.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
		}
		cursor.close();
		database.close();
		
		return Superserie;
	}
 
}
