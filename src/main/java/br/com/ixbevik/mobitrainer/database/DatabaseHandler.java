/*
 * Defines the app's on-device SQLite schema and moves an existing database up to version 11. The
 * Android helper runs onCreate once when no database file exists; it creates seventeen tables. It
 * runs onUpgrade when the stored version is lower than DATABASE_VERSION, which the helper passes
 * in as newVersion. onUpgrade picks one branch by the exact pair of versions. Single-step pairs
 * drop and recreate the tables that step touches, the 10-to-11 step alters History in place, and
 * any other pair clears two preference values, drops every table and calls onCreate again. Callers
 * reach the database through getWritable or getReadable, and the first such call triggers the
 * create or the upgrade.
 */
package br.com.ixbevik.mobitrainer.database;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

/**
 * Opens the database file named by DATABASE_NAME and keeps its schema at DATABASE_VERSION. The
 * helper caches the database it opens, so later calls on the same instance return that same object
 * instead of reopening the file.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Tag passed to UtilLog for every log line written by onCreate and onUpgrade, so filtering on
     * it shows which upgrade branch ran.
     */
    private static final String TAG = "DatabaseHandler";

    // atividade usada para armazenar valores no SharedPreferences
    private Activity mActivity;

    // Database Version
    private static final int DATABASE_VERSION = 11;

    // Database Name
    private static final String DATABASE_NAME = "Trainer";

    /**
     * Only this constructor fills mActivity. onUpgrade hands that field to SharedUtils in the
     * 2-to-3, 3-to-4, 4-to-5, 5-to-6 and 6-to-7 branches and in the final else branch.
     */
    public DatabaseHandler(Activity mActivity) {
        // The null factory selects the default cursor factory. Passing the version here lets the
        // framework compare it with the version stored in the file and choose between onCreate and
        // onUpgrade.
        super(mActivity, DATABASE_NAME, null, DATABASE_VERSION);
        // Stored after super, which only records its arguments; the file itself is not opened
        // until getWritable or getReadable is called.
        this.mActivity = mActivity;
    }

    /**
     * Used with a plain Context, as ProviderBlog does. mActivity stays null with this constructor,
     * so any onUpgrade branch that builds SharedUtils passes it null.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, or when the else branch of onUpgrade
     * calls it after dropping every table. The framework wraps it in a transaction, so an
     * exception from any statement leaves no partial schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Logs the version constant, which is also the version the framework writes into the file
        // once this method returns without error.
        UtilLog.LOGI(TAG, "===== Create tables ===== Version: " + DATABASE_VERSION);

        // email is UNIQUE NOT NULL, so an insert fails the constraint if it repeats an existing
        // email or has no email. AUTOINCREMENT keeps _id values from being reused after rows are
        // deleted.
        String CREATE_USER_TABLE = "CREATE TABLE User(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " apiKey TEXT," +
                " createdAt TEXT," +
                " email TEXT UNIQUE NOT NULL," +
                " firstName TEXT," +
                " lastName TEXT," +
                " level INTEGER," +
                " serverid INTEGER," +
                " trainerid INTEGER )";
        // Each statement is a plain CREATE TABLE without IF NOT EXISTS, so this method assumes
        // none of these tables exist yet. That is why the else branch of onUpgrade drops every one
        // of them before calling it.
        db.execSQL(CREATE_USER_TABLE);

        // The 7-to-8 branch of onUpgrade recreates History from its own copy of this statement, so
        // both copies must list the same columns. Otherwise a fresh install and an upgraded
        // install end up with different History tables.
        String CREATE_HISTORY_TABLE = "CREATE TABLE History(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " endDate TEXT," +
                " isSync INTEGER," +
                " historyId INTEGER," +
                " trainingId INTEGER," +
                " trainingName TEXT," +
                " userDescription TEXT," +
                " userNotes TEXT," +
                " isClass INTEGER," +
                " traineeId INTEGER )";
        db.execSQL(CREATE_HISTORY_TABLE);

        // Every Design column besides _id is TEXT. Only the 9-to-10 branch and the else branch of
        // onUpgrade rebuild this table.
        String CREATE_DESIGN_TABLE = "CREATE TABLE Design(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " lastUpdate TEXT," +
                " blackStatusBar TEXT," +
                " appName TEXT," +
                " navColor TEXT," +
                " navTint TEXT," +
                " navTitleColor TEXT )";
        db.execSQL(CREATE_DESIGN_TABLE);

        // Training is rebuilt with identical text in the 2-to-3, 6-to-7 and 8-to-9 branches, and
        // each rebuild discards the rows already stored.
        String CREATE_TRAINING_TABLE = "CREATE TABLE Training(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " expireDate TEXT," +
                " fullDescription TEXT," +
                " lastUpdate TEXT," +
                " mName TEXT," +
                " mOrder INTEGER," +
                " difficulty INTEGER," +
                " traineeId INTEGER," +
                " isHistory INTEGER," +
                " serieDateInit TEXT," +
                " serieDateEnd TEXT," +
                " trainingId INTEGER," +
                " seriePublickey TEXT," +
                " serieStatus INTEGER )";
        db.execSQL(CREATE_TRAINING_TABLE);

        // Exercise has twenty-three columns and is rebuilt in the 2-to-3, 5-to-6 and 6-to-7
        // branches. A column added here must also be added to those three copies.
        String CREATE_EXERCISE_TABLE = "CREATE TABLE Exercise(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " instruction TEXT," +
                " exerciseId INTEGER," +
                " fullDescription TEXT," +
                " fullExecution TEXT," +
                " icon TEXT," +
                " isCircuit INTEGER," +
                " circuitId INTEGER," +
                " isDone INTEGER," +
                " muscle TEXT," +
                " mName TEXT," +
                " mOrder INTEGER," +
                " trainingId INTEGER," +
                " traineeId INTEGER," +
                " type TEXT," +
                " image1 TEXT," +
                " image2 TEXT," +
                " load TEXT," +
                " rest TEXT," +
                " serie TEXT," +
                " repeat TEXT," +
                " isHistory INTEGER," +
                " video TEXT )";
        // load, rest, serie and repeat are TEXT, so ORDER BY or comparisons on them work on
        // strings, where '10' sorts before '9'.
        db.execSQL(CREATE_EXERCISE_TABLE);

        // Featured, TrainerInfo and FeedBlog are created only here, because no single-step branch
        // touches them. A change to their columns reaches an upgraded device only through the else
        // branch.
        String CREATE_FEATURED_TABLE = "CREATE TABLE Featured(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " lastUpdate TEXT," +
                " imagesCount INTEGER," +
                " isVerified INTEGER )";
        db.execSQL(CREATE_FEATURED_TABLE);

        // Queries must use these column names exactly as they are spelled here, including
        // lasMessageDate, lastupdaetraining and treineeImage. The 2-to-3, 3-to-4 and 4-to-5
        // branches all rebuild this table with the same text.
        String CREATE_PERSONAL_TRAINEES_TABLE = "CREATE TABLE PersonalTrainees(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " email TEXT," +
                " firstName TEXT," +
                " lastName TEXT," +
                " traineeId INTEGER," +
                " trainerId INTEGER," +
                " unreadMessages INTEGER," +
                " lasMessageDate TEXT," +
                " lastupdaetraining TEXT," +
                " treineeImage TEXT )";
        db.execSQL(CREATE_PERSONAL_TRAINEES_TABLE);

        // Every TrainerInfo column besides _id is TEXT, including birthday and lastUpdate, so date
        // handling is left to the code that reads them.
        String CREATE_TRAINER_INFO_TABLE = "CREATE TABLE TrainerInfo(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " biography TEXT," +
                " birthday TEXT," +
                " email TEXT," +
                " facebook TEXT," +
                " firstName TEXT," +
                " gender TEXT," +
                " image TEXT," +
                " lastName TEXT," +
                " lastUpdate TEXT," +
                " phone TEXT," +
                " twitter TEXT," +
                " website TEXT )";
        db.execSQL(CREATE_TRAINER_INFO_TABLE);

        // The 1-to-2, 2-to-3, 7-to-8 and 9-to-10 branches each drop and recreate Dates empty. Any
        // values stored in it before those steps are lost.
        String CREATE_DATES_TABLE = "CREATE TABLE Dates(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " desing TEXT," +
                " blog TEXT," +
                " chat TEXT," +
                " featured TEXT," +
                " trainerInfo TEXT," +
                " training TEXT," +
                " trainee TEXT," +
                " profile TEXT," +
                " classschedule TEXT )";
        db.execSQL(CREATE_DATES_TABLE);

        // FeedBlog is the table ProviderBlog reads and writes. Its only unique constraint is _id,
        // so the CONFLICT_REPLACE in ProviderBlog.bulkInsert replaces a row only when a value set
        // carries an _id that already exists.
        String CREATE_FEED_BLOG_TABLE = "CREATE TABLE FeedBlog(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " blog_data TEXT," +
                " blog_titulo TEXT," +
                " blog_descricao TEXT," +
                " blog_conteudo TEXT," +
                " blog_link TEXT )";
        db.execSQL(CREATE_FEED_BLOG_TABLE);

        // Profile has the same UNIQUE NOT NULL email rule as User. It is rebuilt only by the
        // 1-to-2 branch and the else branch.
        String CREATE_PROFILE_TABLE = "CREATE TABLE Profile(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " userId_fk INTEGER," +
                " firstName TEXT," +
                " lastName TEXT," +
                " email TEXT UNIQUE NOT NULL," +
                " birthday TEXT," +
                " height TEXT," +
                " weight TEXT," +
                " gender TEXT," +
                " photo TEXT )";
        db.execSQL(CREATE_PROFILE_TABLE);

        // read and status are stored as INTEGER. Message is rebuilt only by the 2-to-3 branch and
        // the else branch.
        String CREATE_MESSAGE_TABLE = "CREATE TABLE Message(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " message_id INTEGER," +
                " sender_id INTEGER," +
                " recipient_id INTEGER," +
                " created TEXT," +
                " text TEXT," +
                " confirmed INTEGER," +
                " read INTEGER," +
                " status INTEGER )";
        db.execSQL(CREATE_MESSAGE_TABLE);

        // SQLite matches column names without regard to case, so exerciseID here and exerciseId in
        // Exercise name the same column in a query that joins the two tables.
        String CREATE_NOTE_TABLE = "CREATE TABLE Note(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " exerciseID INTEGER," +
                " trainingID INTEGER," +
                " userID INTEGER," +
                " note TEXT )";
        db.execSQL(CREATE_NOTE_TABLE);

        // Every Classschedule column except _id and serverid is TEXT, including amount and
        // duration. The table is rebuilt in the 7-to-8 branch.
        String CREATE_CLASSSCHEDULE_TABLE = "CREATE TABLE Classschedule(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " weekday TEXT," +
                " serverid INTEGER," +
                " init TEXT," +
                " duration TEXT," +
                " name TEXT," +
                " objective TEXT," +
                " room TEXT," +
                " teacher TEXT," +
                " amount TEXT )";
        db.execSQL(CREATE_CLASSSCHEDULE_TABLE);

        // Here icon is INTEGER, while Exercise stores icon as TEXT. The column is also serverId
        // here but serverid in the other tables, a difference that SQLite ignores because it
        // matches names without regard to case.
        String CREATE_MANAGEREXERCISE_TABLE = "CREATE TABLE Managerexercise(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " serverId INTEGER," +
                " publickey TEXT," +
                " name TEXT," +
                " image1 TEXT," +
                " image2 TEXT," +
                " type INTEGER," +
                " video TEXT," +
                " description TEXT," +
                " muscle TEXT," +
                " instruction TEXT," +
                " equipment TEXT," +
                " icon INTEGER," +
                " owner INTEGER )";
        db.execSQL(CREATE_MANAGEREXERCISE_TABLE);

        // Superserie and Serie share the same six-column layout and are both introduced by the
        // 8-to-9 branch.
        String CREATE_SUPERSERIE_TABLE = "CREATE TABLE Superserie(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " serverid INTEGER," +
                " publickey TEXT," +
                " name TEXT," +
                " nivel INTEGER," +
                " description TEXT )";
        db.execSQL(CREATE_SUPERSERIE_TABLE);

        String CREATE_SERIE_TABLE = "CREATE TABLE Serie(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " serverid INTEGER," +
                " publickey TEXT," +
                " name TEXT," +
                " nivel INTEGER," +
                " description TEXT )";
        // The last of the seventeen CREATE statements. The drop list in the else branch of
        // onUpgrade has to keep naming exactly these tables.
        db.execSQL(CREATE_SERIE_TABLE);
    }

    /**
     * Called by the framework only when the stored version is lower than DATABASE_VERSION, with
     * newVersion equal to that constant. Each branch tests an exact pair. A device stored at 8
     * that opens with 11 therefore matches no single-step branch, takes the else branch and loses
     * every table. Only a device stored at 10 takes the in-place 10-to-11 step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logging both versions lets the log show which branch below is taken.
        UtilLog.LOGI(TAG, "Upgrade database");
        UtilLog.LOGI(TAG, "oldVersion = " + oldVersion);
        UtilLog.LOGI(TAG, "newVersion = " + newVersion);

        // Each drop-then-create below discards the existing rows of the rebuilt table. DROP TABLE
        // IF EXISTS keeps a step from failing when that table is absent.
        if(oldVersion == 1 && newVersion == 2) {
            /*
            *  Recria a tabela de perfil
            *  */
            UtilLog.LOGI(TAG, "===== Cria tabela profile =================");

            db.execSQL("DROP TABLE IF EXISTS Profile");
            // This is the same statement as in onCreate, so a change to one copy must be made to
            // the other as well.
            String CREATE_PROFILE_TABLE = "CREATE TABLE Profile(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " userId_fk INTEGER," +
                    " firstName TEXT," +
                    " lastName TEXT," +
                    " email TEXT UNIQUE NOT NULL," +
                    " birthday TEXT," +
                    " height TEXT," +
                    " weight TEXT," +
                    " gender TEXT," +
                    " photo TEXT )";
            db.execSQL(CREATE_PROFILE_TABLE);
            /*
            *  Deleta a tabela de updates
            *  */
            UtilLog.LOGI(TAG, "===== Deleta tabela de updates ============");

            // Dates is dropped and then created again below with the same column list onCreate
            // uses.
            db.execSQL("DROP TABLE IF EXISTS Dates");

            UtilLog.LOGI(TAG, "===== Re-cria tabela de updates ===========");
            /*
            *  Recria a tabela de updates com o campo profile
            *  */
            String CREATE_DATES_TABLE = "CREATE TABLE Dates(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " desing TEXT," +
                    " blog TEXT," +
                    " chat TEXT," +
                    " featured TEXT," +
                    " trainerInfo TEXT," +
                    " training TEXT," +
                    " trainee TEXT," +
                    " profile TEXT," +
                    " classschedule TEXT )";
            db.execSQL(CREATE_DATES_TABLE);

        } else if(oldVersion == 2 && newVersion == 3) {

            /*
            * Limpa o registration_id e força um novo login
            *  */
            SharedUtils sharedUtils = new SharedUtils(mActivity);
            // These preference writes are not part of the database transaction. They stay in
            // effect even if a later execSQL in this branch throws and the schema changes roll
            // back.
            sharedUtils.saveStringToShared("registration_id", "");
            sharedUtils.saveBooleanToShared("Login", false);

            UtilLog.LOGI(TAG, "===== Cria tabela mensagens =================");

            // Message is dropped and created again, so any stored messages are lost when this step
            // runs.
            db.execSQL("DROP TABLE IF EXISTS Message");
            String CREATE_MESSAGE_TABLE = "CREATE TABLE Message(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " message_id INTEGER," +
                    " sender_id INTEGER," +
                    " recipient_id INTEGER," +
                    " created TEXT," +
                    " text TEXT," +
                    " confirmed INTEGER," +
                    " read INTEGER," +
                    " status INTEGER )";
            db.execSQL(CREATE_MESSAGE_TABLE);
            /*
          *  Deleta e recria a tabela de updates
          *  */
            UtilLog.LOGI(TAG, "===== Deleta e recria a tabela de updates ============");

            // In this branch, Dates is rebuilt before User, Training, Exercise and
            // PersonalTrainees. The order does not matter, because none of these tables declares a
            // reference to another.
            db.execSQL("DROP TABLE IF EXISTS Dates");
            String CREATE_DATES_TABLE = "CREATE TABLE Dates(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " desing TEXT," +
                    " blog TEXT," +
                    " chat TEXT," +
                    " featured TEXT," +
                    " trainerInfo TEXT," +
                    " training TEXT," +
                    " trainee TEXT," +
                    " profile TEXT," +
                    " classschedule TEXT )";
            db.execSQL(CREATE_DATES_TABLE);
            /*
            * Deleta e recria a tabela de usuário
            *  */
            UtilLog.LOGI(TAG, "===== Deleta e recria a tabela de updates ============");

            // Dropping User also removes the stored apiKey rows, together with the login
            // preference cleared above.
            db.execSQL("DROP TABLE IF EXISTS User");
            String CREATE_USER_TABLE = "CREATE TABLE User(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " apiKey TEXT," +
                    " createdAt TEXT," +
                    " email TEXT UNIQUE NOT NULL," +
                    " firstName TEXT," +
                    " lastName TEXT," +
                    " level INTEGER," +
                    " serverid INTEGER," +
                    " trainerid INTEGER )";
            db.execSQL(CREATE_USER_TABLE);
            /*
            *  Deleta e recria a tabela de training
            *  */
            UtilLog.LOGI(TAG, "===== Deleta e recria a tabela de training ============");

            // Training and Exercise are rebuilt together here, so training rows and their exercise
            // rows are emptied in the same step.
            db.execSQL("DROP TABLE IF EXISTS Training");
            String CREATE_TRAINING_TABLE = "CREATE TABLE Training(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " expireDate TEXT," +
                    " fullDescription TEXT," +
                    " lastUpdate TEXT," +
                    " mName TEXT," +
                    " mOrder INTEGER," +
                    " difficulty INTEGER," +
                    " traineeId INTEGER," +
                    " isHistory INTEGER," +
                    " serieDateInit TEXT," +
                    " serieDateEnd TEXT," +
                    " trainingId INTEGER," +
                    " seriePublickey TEXT," +
                    " serieStatus INTEGER )";
            db.execSQL(CREATE_TRAINING_TABLE);
            /*
            *  Deleta e recria a tabela de exercise
            *  */
            UtilLog.LOGI(TAG, "===== Deleta e recria a tabela de exercicio ============");

            db.execSQL("DROP TABLE IF EXISTS Exercise");
            String CREATE_EXERCISE_TABLE = "CREATE TABLE Exercise(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " instruction TEXT," +
                    " exerciseId INTEGER," +
                    " fullDescription TEXT," +
                    " fullExecution TEXT," +
                    " icon TEXT," +
                    " isCircuit INTEGER," +
                    " circuitId INTEGER," +
                    " isDone INTEGER," +
                    " muscle TEXT," +
                    " mName TEXT," +
                    " mOrder INTEGER," +
                    " trainingId INTEGER," +
                    " traineeId INTEGER," +
                    " type TEXT," +
                    " image1 TEXT," +
                    " image2 TEXT," +
                    " load TEXT," +
                    " rest TEXT," +
                    " serie TEXT," +
                    " repeat TEXT," +
                    " isHistory INTEGER," +
                    " video TEXT )";
            db.execSQL(CREATE_EXERCISE_TABLE);
            /*
            *  Deleta e recria a tabela tranee
            * */
            UtilLog.LOGI(TAG, "===== Deleta e recria a tabela tranee ============");

            // PersonalTrainees is rebuilt in this step and again in the 3-to-4 and 4-to-5 steps,
            // always from the same statement.
            db.execSQL("DROP TABLE IF EXISTS PersonalTrainees");
            String CREATE_PERSONAL_TRAINEES_TABLE = "CREATE TABLE PersonalTrainees(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " email TEXT," +
                    " firstName TEXT," +
                    " lastName TEXT," +
                    " traineeId INTEGER," +
                    " trainerId INTEGER," +
                    " unreadMessages INTEGER," +
                    " lasMessageDate TEXT," +
                    " lastupdaetraining TEXT," +
                    " treineeImage TEXT )";
            db.execSQL(CREATE_PERSONAL_TRAINEES_TABLE);

        }else if(oldVersion == 3 && newVersion == 4){

            /*
            * Limpa o registration_id e força um novo login
            *  */
            SharedUtils sharedUtils = new SharedUtils(mActivity);
            // This repeats the preference clearing from the 2-to-3 branch, because a device
            // reaches this branch only from stored version 3.
            sharedUtils.saveStringToShared("registration_id", "");
            sharedUtils.saveBooleanToShared("Login", false);

            /*
            *  Deleta e recria a tabela tranee
            * */
            UtilLog.LOGI(TAG, "===== Deleta e recria a tabela tranee ============");

            // This is the only table change in the 3-to-4 step. The 4-to-5 branch below does the
            // same work.
            db.execSQL("DROP TABLE IF EXISTS PersonalTrainees");
            String CREATE_PERSONAL_TRAINEES_TABLE = "CREATE TABLE PersonalTrainees(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " email TEXT," +
                    " firstName TEXT," +
                    " lastName TEXT," +
                    " traineeId INTEGER," +
                    " trainerId INTEGER," +
                    " unreadMessages INTEGER," +
                    " lasMessageDate TEXT," +
                    " lastupdaetraining TEXT," +
                    " treineeImage TEXT )";
            db.execSQL(CREATE_PERSONAL_TRAINEES_TABLE);

        }else if(oldVersion == 4 && newVersion == 5){

            /*
            * Limpa o registration_id e força um novo login
            *  */
            SharedUtils sharedUtils = new SharedUtils(mActivity);
            sharedUtils.saveStringToShared("registration_id", "");
            sharedUtils.saveBooleanToShared("Login", false);

            /*
            *  Deleta e recria a tabela tranee
            * */
            UtilLog.LOGI(TAG, "===== Deleta e recria a tabela tranee ============");

            db.execSQL("DROP TABLE IF EXISTS PersonalTrainees");
            // Same PersonalTrainees statement as in onCreate and in the two earlier branches.
            String CREATE_PERSONAL_TRAINEES_TABLE = "CREATE TABLE PersonalTrainees(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " email TEXT," +
                    " firstName TEXT," +
                    " lastName TEXT," +
                    " traineeId INTEGER," +
                    " trainerId INTEGER," +
                    " unreadMessages INTEGER," +
                    " lasMessageDate TEXT," +
                    " lastupdaetraining TEXT," +
                    " treineeImage TEXT )";
            db.execSQL(CREATE_PERSONAL_TRAINEES_TABLE);

        }else if(oldVersion == 5 && newVersion == 6){

            /*
            * Limpa o registration_id e força um novo login
            *  */
            SharedUtils sharedUtils = new SharedUtils(mActivity);
            // The preference reset happens before Exercise is rebuilt.
            sharedUtils.saveStringToShared("registration_id", "");
            sharedUtils.saveBooleanToShared("Login", false);

            /*
            *  Deleta e recria a tabela de exercise
            *  */
            db.execSQL("DROP TABLE IF EXISTS Exercise");
            // Exercise is the only table rebuilt in the 5-to-6 step.
            String CREATE_EXERCISE_TABLE = "CREATE TABLE Exercise(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " instruction TEXT," +
                    " exerciseId INTEGER," +
                    " fullDescription TEXT," +
                    " fullExecution TEXT," +
                    " icon TEXT," +
                    " isCircuit INTEGER," +
                    " circuitId INTEGER," +
                    " isDone INTEGER," +
                    " muscle TEXT," +
                    " mName TEXT," +
                    " mOrder INTEGER," +
                    " trainingId INTEGER," +
                    " traineeId INTEGER," +
                    " type TEXT," +
                    " image1 TEXT," +
                    " image2 TEXT," +
                    " load TEXT," +
                    " rest TEXT," +
                    " serie TEXT," +
                    " repeat TEXT," +
                    " isHistory INTEGER," +
                    " video TEXT )";
            db.execSQL(CREATE_EXERCISE_TABLE);

        }else if(oldVersion == 6 && newVersion == 7){

            /*
            * Limpa o registration_id e força um novo login
            *  */
            SharedUtils sharedUtils = new SharedUtils(mActivity);
            // In this branch the preference reset is followed by rebuilding three tables:
            // Exercise, Training and Note.
            sharedUtils.saveStringToShared("registration_id", "");
            sharedUtils.saveBooleanToShared("Login", false);

            /*
            *  Deleta e recria a tabela de exercise
            *  */

            db.execSQL("DROP TABLE IF EXISTS Exercise");
            String CREATE_EXERCISE_TABLE = "CREATE TABLE Exercise(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " instruction TEXT," +
                    " exerciseId INTEGER," +
                    " fullDescription TEXT," +
                    " fullExecution TEXT," +
                    " icon TEXT," +
                    " isCircuit INTEGER," +
                    " circuitId INTEGER," +
                    " isDone INTEGER," +
                    " muscle TEXT," +
                    " mName TEXT," +
                    " mOrder INTEGER," +
                    " trainingId INTEGER," +
                    " traineeId INTEGER," +
                    " type TEXT," +
                    " image1 TEXT," +
                    " image2 TEXT," +
                    " load TEXT," +
                    " rest TEXT," +
                    " serie TEXT," +
                    " repeat TEXT," +
                    " isHistory INTEGER," +
                    " video TEXT )";
            db.execSQL(CREATE_EXERCISE_TABLE);

            /*
            *  Deleta e recria a tabela de training
            *  */
            db.execSQL("DROP TABLE IF EXISTS Training");
            // Same Training statement as in onCreate. The 8-to-9 branch rebuilds it once more.
            String CREATE_TRAINING_TABLE = "CREATE TABLE Training(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " expireDate TEXT," +
                    " fullDescription TEXT," +
                    " lastUpdate TEXT," +
                    " mName TEXT," +
                    " mOrder INTEGER," +
                    " difficulty INTEGER," +
                    " traineeId INTEGER," +
                    " isHistory INTEGER," +
                    " serieDateInit TEXT," +
                    " serieDateEnd TEXT," +
                    " trainingId INTEGER," +
                    " seriePublickey TEXT," +
                    " serieStatus INTEGER )";
            db.execSQL(CREATE_TRAINING_TABLE);

            /*
            *  Atualiza a tabela note
            *  */
            db.execSQL("DROP TABLE IF EXISTS Note");
            // Note is rebuilt empty, so notes saved before this step are lost.
            String CREATE_NOTE_TABLE = "CREATE TABLE Note(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " exerciseID INTEGER," +
                    " trainingID INTEGER," +
                    " userID INTEGER," +
                    " note TEXT )";
            db.execSQL(CREATE_NOTE_TABLE);

        }else if(oldVersion == 7 && newVersion == 8){

            /*
            *  Deleta e recria a tabela de classschedule
            *  */
            db.execSQL("DROP TABLE IF EXISTS Classschedule");
            // The 7-to-8 step changes no preferences. It only rebuilds Classschedule, History and
            // Dates.
            String CREATE_CLASSSCHEDULE_TABLE = "CREATE TABLE Classschedule(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " weekday TEXT," +
                    " serverid INTEGER," +
                    " init TEXT," +
                    " duration TEXT," +
                    " name TEXT," +
                    " objective TEXT," +
                    " room TEXT," +
                    " teacher TEXT," +
                    " amount TEXT )";
            db.execSQL(CREATE_CLASSSCHEDULE_TABLE);

            /*
            *  Deleta e recria a tabela de history
            *  */
            db.execSQL("DROP TABLE IF EXISTS History");
            // This copy already includes userNotes among the History columns.
            String CREATE_HISTORY_TABLE = "CREATE TABLE History(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " endDate TEXT," +
                    " isSync INTEGER," +
                    " historyId INTEGER," +
                    " trainingId INTEGER," +
                    " trainingName TEXT," +
                    " userDescription TEXT," +
                    " userNotes TEXT," +
                    " isClass INTEGER," +
                    " traineeId INTEGER )";
            db.execSQL(CREATE_HISTORY_TABLE);

            /*
            *  Deleta e recria a tabela de updates
            *  */
            db.execSQL("DROP TABLE IF EXISTS Dates");
            // Dates is rebuilt again, as in the 1-to-2 and 2-to-3 branches.
            String CREATE_DATES_TABLE = "CREATE TABLE Dates(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " desing TEXT," +
                    " blog TEXT," +
                    " chat TEXT," +
                    " featured TEXT," +
                    " trainerInfo TEXT," +
                    " training TEXT," +
                    " trainee TEXT," +
                    " profile TEXT," +
                    " classschedule TEXT )";
            db.execSQL(CREATE_DATES_TABLE);

        }else if(oldVersion == 8 && newVersion == 9){

            /*
            *  Deleta e recria a tabela de training
            *  */
            db.execSQL("DROP TABLE IF EXISTS Training");
            // The 8-to-9 step rebuilds Training and introduces the three tables Managerexercise,
            // Superserie and Serie.
            String CREATE_TRAINING_TABLE = "CREATE TABLE Training(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " expireDate TEXT," +
                    " fullDescription TEXT," +
                    " lastUpdate TEXT," +
                    " mName TEXT," +
                    " mOrder INTEGER," +
                    " difficulty INTEGER," +
                    " traineeId INTEGER," +
                    " isHistory INTEGER," +
                    " serieDateInit TEXT," +
                    " serieDateEnd TEXT," +
                    " trainingId INTEGER," +
                    " seriePublickey TEXT," +
                    " serieStatus INTEGER )";
            db.execSQL(CREATE_TRAINING_TABLE);

            /*
            * criando tabela para manager exercise
            * */
            db.execSQL("DROP TABLE IF EXISTS Managerexercise");
            // Same Managerexercise statement as in onCreate, so fresh and upgraded databases get
            // the same columns.
            String CREATE_MANAGEREXERCISE_TABLE = "CREATE TABLE Managerexercise(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " serverId INTEGER," +
                    " publickey TEXT," +
                    " name TEXT," +
                    " image1 TEXT," +
                    " image2 TEXT," +
                    " type INTEGER," +
                    " video TEXT," +
                    " description TEXT," +
                    " muscle TEXT," +
                    " instruction TEXT," +
                    " equipment TEXT," +
                    " icon INTEGER," +
                    " owner INTEGER )";
            db.execSQL(CREATE_MANAGEREXERCISE_TABLE);

            /*
            * criando tabela para super serie
            * */
            db.execSQL("DROP TABLE IF EXISTS Superserie");
            // Superserie and Serie are created from identical column lists, here and in onCreate.
            String CREATE_SUPERSERIE_TABLE = "CREATE TABLE Superserie(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " serverid INTEGER," +
                    " publickey TEXT," +
                    " name TEXT," +
                    " nivel INTEGER," +
                    " description TEXT )";
            db.execSQL(CREATE_SUPERSERIE_TABLE);


            /*
            * criando tabela para serie
            * */
            db.execSQL("DROP TABLE IF EXISTS Serie");
            String CREATE_SERIE_TABLE = "CREATE TABLE Serie(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " serverid INTEGER," +
                    " publickey TEXT," +
                    " name TEXT," +
                    " nivel INTEGER," +
                    " description TEXT )";
            db.execSQL(CREATE_SERIE_TABLE);

        }else if(oldVersion == 9 && newVersion == 10){
            /*
            *  criando tabela para design
            *  */
            db.execSQL("DROP TABLE IF EXISTS Design");
            // The 9-to-10 step creates Design and resets Dates. No preferences are cleared.
            String CREATE_DESIGN_TABLE = "CREATE TABLE Design(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " lastUpdate TEXT," +
                    " blackStatusBar TEXT," +
                    " appName TEXT," +
                    " navColor TEXT," +
                    " navTint TEXT," +
                    " navTitleColor TEXT )";
            db.execSQL(CREATE_DESIGN_TABLE);

            /*
            *  Deleta e recria a tabela de updates
            *  */
            db.execSQL("DROP TABLE IF EXISTS Dates");
            // Same Dates statement as in onCreate and the other branches.
            String CREATE_DATES_TABLE = "CREATE TABLE Dates(" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " desing TEXT," +
                    " blog TEXT," +
                    " chat TEXT," +
                    " featured TEXT," +
                    " trainerInfo TEXT," +
                    " training TEXT," +
                    " trainee TEXT," +
                    " profile TEXT," +
                    " classschedule TEXT )";
            db.execSQL(CREATE_DATES_TABLE);

        }else if(oldVersion == 10 && newVersion == 11){

            // Written at debug level, while the other branches log at info level.
            UtilLog.LOGD(TAG, "######## ADICIONOU ADD_COLLUM_USERNOTES");

            // Adds the column with ALTER TABLE instead of dropping and recreating the table, so
            // rows already in History are kept and read NULL for userNotes.
            String ADD_COLLUM_USERNOTES = "ALTER TABLE History ADD COLUMN userNotes TEXT";
            db.execSQL(ADD_COLLUM_USERNOTES);
        }else{
            /*
            *  Se não atender a nenhuma condição, faz um drop de todas
            *  as tabelas e as recria.
            *  */
            UtilLog.LOGI(TAG, "===== Nesse caso deletou todas as tabelas ");
            /*
            * Limpa o registration_id, força um novo login e apaga todas as tabelas
            *  */
            SharedUtils sharedUtils = new SharedUtils(mActivity);
            // Reached for any pair not listed above, including multi-step jumps such as 3 to 11.
            // Preference values are cleared first, as in the single-step branches.
            sharedUtils.saveStringToShared("registration_id", "");
            // Setting the Login key to false here goes with the User table being emptied by the
            // drops below.
            sharedUtils.saveBooleanToShared("Login", false);

            // This drop list names the same seventeen tables that onCreate creates. A table added
            // to onCreate but left out here would still exist when onCreate runs again, and its
            // CREATE TABLE would fail.
            db.execSQL("DROP TABLE IF EXISTS User");
            db.execSQL("DROP TABLE IF EXISTS History");
            db.execSQL("DROP TABLE IF EXISTS Design");
            db.execSQL("DROP TABLE IF EXISTS Training");
            db.execSQL("DROP TABLE IF EXISTS Exercise");
            db.execSQL("DROP TABLE IF EXISTS Featured");
            db.execSQL("DROP TABLE IF EXISTS PersonalTrainees");
            db.execSQL("DROP TABLE IF EXISTS TrainerInfo");
            db.execSQL("DROP TABLE IF EXISTS Dates");
            db.execSQL("DROP TABLE IF EXISTS FeedBlog");
            db.execSQL("DROP TABLE IF EXISTS Profile");
            db.execSQL("DROP TABLE IF EXISTS Message");
            db.execSQL("DROP TABLE IF EXISTS Note");
            db.execSQL("DROP TABLE IF EXISTS Classschedule");
            db.execSQL("DROP TABLE IF EXISTS Managerexercise");
            db.execSQL("DROP TABLE IF EXISTS Superserie");
            // Serie is the last table dropped, and onCreate is called only after every drop has
            // run, because its CREATE statements expect an empty schema.
            db.execSQL("DROP TABLE IF EXISTS Serie");

            // Create tables again
            onCreate(db);
        }
    }

    /**
     * getWritableDatabase opens the file on its first call and runs onCreate or onUpgrade inside
     * that call, then returns the cached database. It can throw SQLiteException when the database
     * cannot be opened for writing.
     */
    public SQLiteDatabase getWritable(){
        return this.getWritableDatabase();
    }

    /**
     * getReadableDatabase normally returns the same writable database. It falls back to a
     * read-only open only when the database cannot be opened for writing.
     */
    public SQLiteDatabase getReadable(){
        return this.getReadableDatabase();
    }
}
