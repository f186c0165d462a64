/*
 * Stores and reads Training records in one local SQLite table, with one column per Training field.
 * Each public method gets a database from the shared DatabaseHandler, runs a single insert, query,
 * update or delete, and closes the database before returning, so calls need no particular order
 * and no connection stays open between them. Read methods copy every column of each matched row
 * into a new Training. List queries filter by trainee, history flag or status, and the status
 * filters sort by mOrder. Updates and one delete find rows by the seriePublickey text, while the
 * other deletes use _id, traineeId or isHistory.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.objects.Training;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Data-access helper for the Training table; every read and write goes through the column
 * constants below, so the schema and the queries stay in step.
 */
public class TableTraining {
	
	//Database table Training
	public static final String TABLE_TRAINING = "Training";
	
	//Table Training  column names
	private static final String KEY_ID = "_id";
	/**
	 * Column keys: the same constants build CREATE_TABLE_TRAINING, the ContentValues in the
	 * writers and the getColumnIndex lookups in the readers, so renaming one changes all three
	 * together.
	 */
	private static final String KEY_EXPIREDATE = "expireDate";
	private static final String KEY_FULLDESCRIPTION = "fullDescription";
	private static final String KEY_LASTUPDATE = "lastUpdate";
	private static final String KEY_NAME = "mName";
	private static final String KEY_ORDER = "mOrder";
	private static final String KEY_DIFFICULTY = "difficulty";
	private static final String KEY_TRAININGID = "trainingId";
	private static final String KEY_TRAINEEID = "traineeId";
	/**
	 * Stored as INTEGER; the boolean-taking methods match it with 1 for true and 0 for false.
	 */
	private static final String KEY_ISHISTORY = "isHistory";
	/**
	 * The two serie dates are text that getAllTrainingByTraineeIdEnabledBetweenDate parses with
	 * the pattern yyyy-MM-dd; a start date that is SQL NULL or the text "null" means no date
	 * range.
	 */
	private static final String KEY_SERIEDATEINIT = "serieDateInit";
	private static final String KEY_SERIEDATEEND = "serieDateEnd";
	/**
	 * Text key that updates and deleteTrainingByPublickey use to find rows; the schema has no
	 * UNIQUE constraint on it, so every row sharing a key is affected.
	 */
	private static final String KEY_PUBLICKEY = "seriePublickey";
	/**
	 * Compared against Config.SERIE_ENABLED and Config.SERIE_DISABLED in the status queries and
	 * the max-order queries.
	 */
	private static final String KEY_STATUS = "serieStatus";
	
	// sql to create table Training
	public static final String CREATE_TABLE_TRAINING = "CREATE TABLE " + TABLE_TRAINING 
			+ "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_EXPIREDATE + " TEXT, "
			+ KEY_FULLDESCRIPTION + " TEXT, "
			+ KEY_LASTUPDATE + " TEXT, "
			+ KEY_NAME + " TEXT, "
			+ KEY_ORDER + " INTEGER, "
			+ KEY_DIFFICULTY + " INTEGER, "
			+ KEY_TRAINEEID + " INTEGER, "	
			+ KEY_ISHISTORY + " INTEGER, "
			+ KEY_SERIEDATEINIT + " TEXT, "
			+ KEY_SERIEDATEEND + " TEXT, "
			+ KEY_TRAININGID + " INTEGER, "
			+ KEY_PUBLICKEY + " TEXT, "
			+ KEY_STATUS + " INTEGER"
			+ " )";
	
	//Database
	private DatabaseHandler dbHandler;
	
	/**
	 * TableTraining Constructor 
	 */
	public TableTraining(Activity activity) {
		// Only the Activity is handed on. Each method asks this handler for a readable or writable
		// database and closes that database itself before it returns.
		dbHandler = new DatabaseHandler(activity);
	}
	
	
	//Insert class Training to data base
	
	public long addTraining(Training training) {
		// _id is left out of the values so AUTOINCREMENT assigns a new one. insert returns that
		// new row id, or -1 if the insert fails. The id is not written back into the Training
		// object, so callers must use the return value.
		SQLiteDatabase db = dbHandler.getWritable();
		
		ContentValues values = new ContentValues();	
		
		values.put(KEY_EXPIREDATE, training.getExpireDate());
		values.put(KEY_FULLDESCRIPTION, training.getFullDescription());
		values.put(KEY_LASTUPDATE, training.getLastUpdate());
		values.put(KEY_NAME, training.getName());
		values.put(KEY_ORDER, training.getOrder());
		values.put(KEY_DIFFICULTY, training.getDifficulty());
		values.put(KEY_TRAININGID, training.getTrainingId());
		values.put(KEY_TRAINEEID, training.getTraineeId());
		values.put(KEY_ISHISTORY, training.getIsHistory());
		values.put(KEY_SERIEDATEINIT, training.getSerieDateInit());
		values.put(KEY_SERIEDATEEND, training.getSerieDateEnd());
		values.put(KEY_PUBLICKEY, training.getPublickey());
		values.put(KEY_STATUS, training.getStatus());
		
		// Inserting Row
		long result = db.insert(TABLE_TRAINING, null, values);
		db.close();
		return result;
	}
	
	
	/*
	 * Get one training by id from  data base
	 */

	public Training getTrainingBy_id(int _id) {
		// Matched on the primary key, so at most one row can come back.
		SQLiteDatabase db = dbHandler.getReadable();
		
		Cursor cursor = db.query(TABLE_TRAINING, 
				null, KEY_ID + "= ?", 
				new String[] { String.valueOf(_id) }, null, 
				null, null, null);
		
		// When no row matches, the cursor is empty and an empty Training is returned.
		Training training = new Training();
		if(cursor.moveToFirst()){
			// Each line copies one column into the Training; getColumnIndex looks columns up by
			// name, so the column order in the table does not matter.
			training.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			training.setExpireDate(cursor.getString(cursor.getColumnIndex(KEY_EXPIREDATE)));
			training.setFullDescription(cursor.getString(cursor.getColumnIndex(KEY_FULLDESCRIPTION)));
			training.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
			training.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
			training.setOrder(cursor.getInt(cursor.getColumnIndex(KEY_ORDER)));
			training.setDifficulty(cursor.getInt(cursor.getColumnIndex(KEY_DIFFICULTY)));
			training.setTrainingId(cursor.getInt(cursor.getColumnIndex(KEY_TRAININGID)));
			training.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
			training.setIsHistory(cursor.getInt(cursor.getColumnIndex(KEY_ISHISTORY)));
			training.setSerieDateInit(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEINIT)));
			training.setSerieDateEnd(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEEND)));
			training.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
			training.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
		}
		cursor.close();
		db.close();
		
		return training;
	}
	
	
	// Get one training by its trainingId
	 

	public Training getTrainingById(int id) {
		// trainingId is its own INTEGER column, separate from the _id primary key that
		// getTrainingBy_id uses.
		SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.query(TABLE_TRAINING, 
				null, KEY_TRAININGID + "= ?", 
				new String[] { String.valueOf(id) }, null, 
				null, null, null);
		
		// When no row has this trainingId, an empty Training is returned. When several rows share
		// the trainingId, only the first one returned is used, since the column is not unique.
		Training training = new Training();
		if(cursor.moveToFirst()){
			training.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			training.setExpireDate(cursor.getString(cursor.getColumnIndex(KEY_EXPIREDATE)));
			training.setFullDescription(cursor.getString(cursor.getColumnIndex(KEY_FULLDESCRIPTION)));
			training.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
			training.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
			training.setOrder(cursor.getInt(cursor.getColumnIndex(KEY_ORDER)));
			training.setDifficulty(cursor.getInt(cursor.getColumnIndex(KEY_DIFFICULTY)));
			training.setTrainingId(cursor.getInt(cursor.getColumnIndex(KEY_TRAININGID)));
			training.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
			training.setIsHistory(cursor.getInt(cursor.getColumnIndex(KEY_ISHISTORY)));
			training.setSerieDateInit(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEINIT)));
			training.setSerieDateEnd(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEEND)));
			training.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
			training.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
		}
		cursor.close();
		db.close();
		
		return training;
	}
	
	/**
	 * Gets all training from database
	 * @return a list of all {@link Training}
	 */
	
	public List<Training> getAllTraining() {
		List<Training> mTrainingList = new ArrayList<Training>();
		
		SQLiteDatabase db = dbHandler.getReadable();

		// There is no WHERE or ORDER BY, so every row is returned in whatever order SQLite yields.
		String query = "SELECT * FROM " + TABLE_TRAINING;
		
		Cursor cursor = db.rawQuery(query, null);
		
		// Logs the whole result set. The dump walks every row, and the moveToFirst below starts
		// mapping from the first row anyway.
		UtilLog.LOGD("DUMP", DatabaseUtils.dumpCursorToString(cursor));
		
		// moveToFirst is false on an empty result, so the do/while is skipped and an empty list is
		// returned, never null.
		if(cursor.moveToFirst()){
			do {
				Training training = new Training();
				training.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				training.setExpireDate(cursor.getString(cursor.getColumnIndex(KEY_EXPIREDATE)));
				training.setFullDescription(cursor.getString(cursor.getColumnIndex(KEY_FULLDESCRIPTION)));
				training.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
				training.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
				training.setOrder(cursor.getInt(cursor.getColumnIndex(KEY_ORDER)));
				training.setDifficulty(cursor.getInt(cursor.getColumnIndex(KEY_DIFFICULTY)));
				training.setTrainingId(cursor.getInt(cursor.getColumnIndex(KEY_TRAININGID)));
				training.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
				training.setIsHistory(cursor.getInt(cursor.getColumnIndex(KEY_ISHISTORY)));
				training.setSerieDateInit(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEINIT)));
				training.setSerieDateEnd(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEEND)));
				training.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
				training.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
				mTrainingList.add(training);
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return mTrainingList;
	}
	
	/**
	 * Gets all history or active training from database
	 * @return a list of all {@link Training}
	 */
	public List<Training> getAllTrainingByHistory(boolean isHistory) {
		List<Training> mTrainingList = new ArrayList<Training>();
		
		SQLiteDatabase db = dbHandler.getReadable();

		Cursor cursor = db.query(TABLE_TRAINING, 
				null, KEY_ISHISTORY + "= ?", 
				new String[] { String.valueOf(isHistory ? 1 : 0) }, null, 
				null, null, null);
		
		if(cursor.moveToFirst()){
			do {
				Training training = new Training();
				training.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				training.setExpireDate(cursor.getString(cursor.getColumnIndex(KEY_EXPIREDATE)));
				training.setFullDescription(cursor.getString(cursor.getColumnIndex(KEY_FULLDESCRIPTION)));
				training.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
				training.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
				training.setOrder(cursor.getInt(cursor.getColumnIndex(KEY_ORDER)));
				training.setDifficulty(cursor.getInt(cursor.getColumnIndex(KEY_DIFFICULTY)));
				training.setTrainingId(cursor.getInt(cursor.getColumnIndex(KEY_TRAININGID)));
				training.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
				training.setIsHistory(cursor.getInt(cursor.getColumnIndex(KEY_ISHISTORY)));
				training.setSerieDateInit(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEINIT)));
				training.setSerieDateEnd(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEEND)));
				training.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
				training.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
				mTrainingList.add(training);
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return mTrainingList;

	}
	
	/**
	 * Gets all training by Trainee Id from database
	 * @return a list of all {@link Training}
	 */
	
	public List<Training> getAllTrainingByTraineeId(int traineeId) {
		List<Training> mTrainingList = new ArrayList<Training>();

		SQLiteDatabase db = dbHandler.getReadable();
		
		// Unlike the status filters, this query has no ORDER BY, so the list is unordered.
		Cursor cursor = db.query(TABLE_TRAINING, 
				null, KEY_TRAINEEID + "= ?", 
				new String[] { String.valueOf(traineeId) }, null, 
				null, null, null);
		
		UtilLog.LOGD("DUMP", DatabaseUtils.dumpCursorToString(cursor));
		
		if(cursor.moveToFirst()){
			do {
				Training training = new Training();
				training.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				training.setExpireDate(cursor.getString(cursor.getColumnIndex(KEY_EXPIREDATE)));
				training.setFullDescription(cursor.getString(cursor.getColumnIndex(KEY_FULLDESCRIPTION)));
				training.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
				training.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
				training.setOrder(cursor.getInt(cursor.getColumnIndex(KEY_ORDER)));
				training.setDifficulty(cursor.getInt(cursor.getColumnIndex(KEY_DIFFICULTY)));
				training.setTrainingId(cursor.getInt(cursor.getColumnIndex(KEY_TRAININGID)));
				training.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
				training.setIsHistory(cursor.getInt(cursor.getColumnIndex(KEY_ISHISTORY)));
				training.setSerieDateInit(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEINIT)));
				training.setSerieDateEnd(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEEND)));
				training.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
				training.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
				mTrainingList.add(training);
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return mTrainingList;

	}
	
	/**
	 * Gets all training by Trainee Id from database (Status 1 - Ativo)
	 * @return a list of all {@link Training} having status 1
	 */
 
	public List<Training> getAllTrainingByTraineeIdEnabled(int traineeId) {
		List<Training> mTrainingList = new ArrayList<Training>();

		SQLiteDatabase db = dbHandler.getReadable();
		
		// Both arguments are bound as text. Because the column is declared INTEGER, SQLite
		// converts a numeric string before comparing, so a stored number matches its numeric
		// string. Results are sorted by mOrder ascending, the position that updateTrainingOrder
		// sets.
		Cursor cursor = db.query(TABLE_TRAINING, 
				null, KEY_TRAINEEID + "= ? AND " + KEY_STATUS + "=?", 
				new String[] { String.valueOf(traineeId), Config.SERIE_ENABLED }, null, 
				null, KEY_ORDER + " ASC", null);

		
		UtilLog.LOGD("DUMP", DatabaseUtils.dumpCursorToString(cursor));
		
		if(cursor.moveToFirst()){
			do {
				Training training = new Training();
				training.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				training.setExpireDate(cursor.getString(cursor.getColumnIndex(KEY_EXPIREDATE)));
				training.setFullDescription(cursor.getString(cursor.getColumnIndex(KEY_FULLDESCRIPTION)));
				training.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
				training.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
				training.setOrder(cursor.getInt(cursor.getColumnIndex(KEY_ORDER)));
				training.setDifficulty(cursor.getInt(cursor.getColumnIndex(KEY_DIFFICULTY)));
				training.setTrainingId(cursor.getInt(cursor.getColumnIndex(KEY_TRAININGID)));
				training.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
				training.setIsHistory(cursor.getInt(cursor.getColumnIndex(KEY_ISHISTORY)));
				training.setSerieDateInit(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEINIT)));
				training.setSerieDateEnd(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEEND)));
				training.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
				training.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
				mTrainingList.add(training);
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return mTrainingList;

	}
	
	/**
	 * Gets enabled training of a trainee whose date range includes today
	 * (training without an init date is always included)
	 */
public List<Training> getAllTrainingByTraineeIdEnabledBetweenDate(int traineeId) {
		
		List<Training> mTrainingList = new ArrayList<Training>();

		SQLiteDatabase db = dbHandler.getReadable();
		
		// Same query as getAllTrainingByTraineeIdEnabled. The date check happens in Java below,
		// row by row, so rows that pass keep their mOrder ASC order.
		Cursor cursor = db.query(TABLE_TRAINING, 
				null, KEY_TRAINEEID + "= ? AND " + KEY_STATUS + "=?", 
				new String[] { String.valueOf(traineeId), Config.SERIE_ENABLED}, null, 
				null, KEY_ORDER + " ASC", null);

		
		UtilLog.LOGD("DUMP", DatabaseUtils.dumpCursorToString(cursor));
		
		if(cursor.moveToFirst()){
			do {
				Training training = new Training();
				training.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				training.setExpireDate(cursor.getString(cursor.getColumnIndex(KEY_EXPIREDATE)));
				training.setFullDescription(cursor.getString(cursor.getColumnIndex(KEY_FULLDESCRIPTION)));
				training.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
				training.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
				training.setOrder(cursor.getInt(cursor.getColumnIndex(KEY_ORDER)));
				training.setDifficulty(cursor.getInt(cursor.getColumnIndex(KEY_DIFFICULTY)));
				training.setTrainingId(cursor.getInt(cursor.getColumnIndex(KEY_TRAININGID)));
				training.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
				training.setIsHistory(cursor.getInt(cursor.getColumnIndex(KEY_ISHISTORY)));
				training.setSerieDateInit(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEINIT)));
				training.setSerieDateEnd(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEEND)));
				training.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
				training.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));	
				
				// The dates are read again as raw strings for the check; the Training already
				// holds the same values.
				String date_init = cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEINIT));
				String date_end = cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEEND));
				// Today is formatted with the same pattern used to parse the stored dates, so all
				// three strings share one format. It is recomputed for each row.
				String date_now = AndroidUtils.getCurrentDateFormated("yyyy-MM-dd");
				
				
				// A missing start date, whether SQL NULL or the literal text "null", skips the
				// check and the row is always listed. Otherwise date_end is passed on as read,
				// even when null, and dateIsBetweenOrEqualDates alone decides whether the row is
				// kept.
				if (date_init!= null && ! date_init.equals("null")){

					boolean isActive = AndroidUtils.dateIsBetweenOrEqualDates(date_init, date_end , date_now, "yyyy-MM-dd");
				
					if (isActive) {
						mTrainingList.add(training);
					}
					// Debug trace of each dated row's comparison. It is written whether or not the
					// row was kept.
					UtilLog.LOGD("Tabletraining", "date_init: "+date_init);
					UtilLog.LOGD("Tabletraining", "date_end: "+date_end);
					UtilLog.LOGD("Tabletraining", "date_now: "+date_now);
					UtilLog.LOGD("Tabletraining", "isActive: "+isActive);
					UtilLog.LOGD("Tabletraining", "----------");
				}else {
					mTrainingList.add(training);
					
				}
			
				
			} while(cursor.moveToNext());
		}
		
		
		
		cursor.close();
		db.close();
		
		return mTrainingList;

	}
	
	
	/**
	 * Gets all training by Trainee Id from database (Status 2 - Desativado)
	 * @return a list of all {@link Training} having status 2
	 */
	public List<Training> getAllTrainingByTraineeIdDisabled(int traineeId) {
		List<Training> mTrainingList = new ArrayList<Training>();

		SQLiteDatabase db = dbHandler.getReadable();
		
		// Same as the enabled query but filtered on Config.SERIE_DISABLED, and also ordered by
		// mOrder ascending.
		Cursor cursor = db.query(TABLE_TRAINING, 
				null, KEY_TRAINEEID + "= ? AND " + KEY_STATUS + "=?", 
				new String[] { String.valueOf(traineeId), Config.SERIE_DISABLED }, null, 
				null, KEY_ORDER + " ASC", null);

		UtilLog.LOGD("DUMP", DatabaseUtils.dumpCursorToString(cursor));
		
		if(cursor.moveToFirst()){
			do {
				Training training = new Training();
				training.set_id(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				training.setExpireDate(cursor.getString(cursor.getColumnIndex(KEY_EXPIREDATE)));
				training.setFullDescription(cursor.getString(cursor.getColumnIndex(KEY_FULLDESCRIPTION)));
				training.setLastUpdate(cursor.getString(cursor.getColumnIndex(KEY_LASTUPDATE)));
				training.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
				training.setOrder(cursor.getInt(cursor.getColumnIndex(KEY_ORDER)));
				training.setDifficulty(cursor.getInt(cursor.getColumnIndex(KEY_DIFFICULTY)));
				training.setTrainingId(cursor.getInt(cursor.getColumnIndex(KEY_TRAININGID)));
				training.setTraineeId(cursor.getInt(cursor.getColumnIndex(KEY_TRAINEEID)));
				training.setIsHistory(cursor.getInt(cursor.getColumnIndex(KEY_ISHISTORY)));
				training.setSerieDateInit(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEINIT)));
				training.setSerieDateEnd(cursor.getString(cursor.getColumnIndex(KEY_SERIEDATEEND)));
				training.setPublickey(cursor.getString(cursor.getColumnIndex(KEY_PUBLICKEY)));
				training.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
				mTrainingList.add(training);
			} while(cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return mTrainingList;

	}
	
	/*
	 * Getting count of training list
	 */
	public int getTrainingCount() {
		  
	    // Counts rows by fetching them all and reading getCount, rather than running COUNT(*). An
	    // empty table gives 0.
	    String countQuery = "SELECT * FROM " + TABLE_TRAINING;
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(countQuery, null);
	    int count = cursor.getCount();
	    cursor.close();
	    db.close();
	    return count;
	    
	}
	
	/*
	 * Getting count of training list by Trainee id
	 */
	public int getTrainingCountByTraineeId(int traineeId) {
		  
		// get the number of  series of a specific trainee
		
	    String countQuery = "SELECT * FROM " + TABLE_TRAINING + " WHERE " + KEY_TRAINEEID + "= " + traineeId;
		// traineeId is an int and goes straight into the SQL text rather than being bound. A
		// trainee with no rows gives 0.
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(countQuery, null);
	    int count = cursor.getCount();
	    cursor.close();
	    db.close();
	    return count;
	    
	}
	
	/*
	 * Updating a training
	 */
	public int updateTraining(Training training) {
		SQLiteDatabase db = dbHandler.getWritable();
		 
	    // Only name, difficulty, description, the two serie dates and lastUpdate are written.
	    // Order, status, trainingId, traineeId, isHistory and the key itself keep their stored
	    // values.
	    ContentValues values = new ContentValues();
	    values.put(KEY_NAME, training.getName());	    
	    values.put(KEY_DIFFICULTY, training.getDifficulty());
	    values.put(KEY_FULLDESCRIPTION, training.getFullDescription());
	    values.put(KEY_SERIEDATEINIT, training.getSerieDateInit());
	    values.put(KEY_SERIEDATEEND, training.getSerieDateEnd());
	    values.put(KEY_LASTUPDATE, training.getLastUpdate());
	 
	    // updating row
	    int result = db.update(TABLE_TRAINING, values, KEY_PUBLICKEY + "= ?",
	            new String[] { String.valueOf(training.getPublickey()) });
	    
	    db.close();
	    
	    // result is the number of rows changed: 0 when no row has this key, and more than 1 when
	    // several rows share it. String.valueOf turns a null key into the text "null", which
	    // matches only rows storing that text, not SQL NULL.
	    return result;
	}
	
	/*
	 * Updating a training status
	 */
	public int updateTrainingStatus(String training_Publickey, String status) {
		SQLiteDatabase db = dbHandler.getWritable();
		 
	    ContentValues values = new ContentValues();
	    // status arrives as a String and is put as text. The INTEGER affinity of serieStatus
	    // stores a numeric string as a number, so the status queries still match it.
	    values.put(KEY_STATUS, status);		    
	 
	    // updating row returning the number of rows affected
	    int result = db.update(TABLE_TRAINING, values, KEY_PUBLICKEY + "= ?",
	            new String[] { training_Publickey});
	    
	    db.close();
	    
	    // Number of rows changed; 0 when the key is unknown.
	    return result;
	}
	
	/*
	 * Updating a training order
	 */
	public int updateTrainingOrder(String training_Publickey, int order) {
		SQLiteDatabase db = dbHandler.getWritable();
		 
	    ContentValues values = new ContentValues();
	    // The new position decides where this series appears in the mOrder ASC lists and what
	    // getMaxOrderSerieDisabled and getMaxOrderSerieenabled return.
	    values.put(KEY_ORDER, order);		    
	 
	    // updating row
	    int result = db.update(TABLE_TRAINING, values, KEY_PUBLICKEY + "= ?",
	            new String[] { training_Publickey });
	    
	    db.close();
	    
	    return result;
	}
	
	
	/*
	 * Getting the highest order of disabled series (order of the last disabled series)
	 */
	public int getMaxOrderSerieDisabled(String traineetId) {
		// Returned unchanged only if no result row can be read.
		int maxOrder = 0;
		
		// The trainee id is bound as text through the ?, while the status constant is written into
		// the SQL text. With stored orders 1, 3 and 2, MAX gives 3. When no row matches, MAX still
		// yields one row holding NULL, so the branch below runs and the value comes from getInt on
		// that NULL.
		String query = "SELECT MAX(" + KEY_ORDER + ") FROM " + TABLE_TRAINING + " WHERE " + KEY_TRAINEEID + " == ? AND " + KEY_STATUS + " = " + Config.SERIE_DISABLED;
		
		UtilLog.LOGD("DB", "SELECT: " + query);
		
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(traineetId) });
		
		UtilLog.LOGD("DUMP", DatabaseUtils.dumpCursorToString(cursor));
		
		if (cursor != null && cursor.moveToFirst()) {
		    // Column 0 is the query's only column, the MAX result.
		    maxOrder = cursor.getInt(0);
		}
		
		db.close();
		
		return maxOrder;
	}
	
	/*
	 * Getting the highest order of enabled series (order of the last enabled series)
	 */
	public int getMaxOrderSerieenabled(String traineetId) {
		int maxOrder = 0;

		// Mirror of getMaxOrderSerieDisabled over enabled series, built the same way with
		// Config.SERIE_ENABLED.
		String query = "SELECT MAX(" + KEY_ORDER + ") FROM " + TABLE_TRAINING + " WHERE " + KEY_TRAINEEID + " == ? AND " + KEY_STATUS + " = " + Config.SERIE_ENABLED;
		
		UtilLog.LOGD("DB", "SELECT: " + query);
		
		SQLiteDatabase db = dbHandler.getReadable();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(traineetId) });
		
		UtilLog.LOGD("DUMP", DatabaseUtils.dumpCursorToString(cursor));
		
		if (cursor != null && cursor.moveToFirst()) {
		    // Reads the single MAX column, as in the disabled variant.
		    maxOrder = cursor.getInt(0);
		}
		
		db.close();
	
		return maxOrder;
	}
	
	/**
	 * Deletes a training from database
	 * @param training the {@link Training} to be deleted
	 */

	public void deleteTraining(Training training) {
		  
		SQLiteDatabase db = dbHandler.getWritable();
	
		// Only get_id is used, and the object's other fields are ignored. The count returned by
		// delete is discarded, so deleting an id that does not exist changes nothing and reports
		// nothing.
		db.delete(TABLE_TRAINING, KEY_ID + "= ?", new String[] { String.valueOf(training.get_id()) });
	   
		db.close();
	    
	}
	
	
	/**
	 * Deletes a training from database by public key
	 * @param publickey the publickey 
	 */

	public void deleteTrainingByPublickey(String publickey) {
		  
		SQLiteDatabase db = dbHandler.getWritable();
	
		// Removes every row carrying this key, since the key is not unique.
		db.delete(TABLE_TRAINING, KEY_PUBLICKEY + "= ?", new String[] { publickey });
	   
		db.close();
	    
	}
	
	

	/**
	 * Deletes a training from database by trainee id
	 * @param traineeId trainee id
	 */

	public void deleteAllTrainingByTraineeId(int traineeId) {
		  
		SQLiteDatabase db = dbHandler.getWritable();
	
		// Removes all of the trainee's series in one statement, whatever their status or history
		// flag.
		db.delete(TABLE_TRAINING, KEY_TRAINEEID + "= ?", new String[] { String.valueOf(traineeId) });
	   
		db.close();
	    
	}
	
	/**
	 * Deletes all training by history or not
	 * @param isHistory whether to delete history or active training
	 */

	public void deleteAllTrainingByIsHistory(boolean isHistory) {
		  
		SQLiteDatabase db = dbHandler.getWritable();
	
		// Uses the same true-to-1, false-to-0 mapping as getAllTrainingByHistory.
		db.delete(TABLE_TRAINING, KEY_ISHISTORY + "= ?", new String[] { String.valueOf(isHistory ? 1 : 0) });
	   
		db.close();
	    
	}
	
	
	/**
	 * Deletes all training from database
	 */

	public void deleteAllTraining() {
		  
		SQLiteDatabase db = dbHandler.getWritable();
	
		// A null where clause deletes every row. The table itself remains, and SQLite's
		// AUTOINCREMENT counter is not reset, so new _id values keep rising.
		db.delete(TABLE_TRAINING, null, null);
	   
		db.close();
	    
	}

}
