/*
 * Holds app-wide constants: cache folder names, the update interval, activity request codes, user
 * level numbers, serie state strings and fragment tags.
 */
package br.com.ixbevik.mobitrainer;

public class Config {
    public static final boolean DEBUG = false;
    public static final String APP_DEFAULT_AVATAR="https://coachapp.example/image/download/80/80/assets/images/pixel-admin/avatar.png";

    public static final boolean HISTORY_MODE =  true;
    public static final boolean NO_HISTORY_MODE= false;

    public static final String APP_ID = "YOUR_APP_ID";

    public static final String POSTER_FOLDER = "/exercises_cache";
    public static final String POSTER_FOLDER_YOUTUBE = "/youtube_cache";
    public static final String POSTER_FOLDER_TREINEE = "/treinee_cache";
    public static final String POSTER_FOLDER_PROFILE = "/profile_cache";
    public static final String KEY_FPATH = "foto_path";
    public static final int SEC = 1000;
    /**
     * SEC is milliseconds per second, so this is 1 * 60 * 1000 = 60000 ms, the wait between
     * MainActivity's sync passes.
     */
    public static final int UPDATE_CHECK_TIME = 1 * 60 * SEC;

    public static final int LOADER_ID_BLOG = 1;

    // INICIALIZA RECEBIMENTO DE CHAMADA DE ONACTIVITYRESULT
    public static final int FROM_OR_TO_ACTIVITY_TRAINEE = 11;
    public static final int FROM_OR_TO_ACTIVITY_HISTORY = 22;
    public static final int FROM_OR_TO_ACTIVITY_MESSAGE = 33;




    //********* USUARIO ******************
    public static final int USER_LEVEL_ADMINISTRATOR = 1;
    /**
     * MainActivity treats levels 2 and 3 as trainers, choosing the trainer home and the trainee
     * sync task; any other level gets the trainee path.
     */
    public static final int USER_LEVEL_MASTERTRAINER = 2;
    public static final int USER_LEVEL_TRAINER       = 3;
    public static final int USER_LEVEL_TRAINEE       = 4;
    public static final int USER_LEVEL_OPERATOR      = 5;

    /**
     * Serie states are strings, so compare them with equals, not ==.
     */
    public static final String SERIE_ENABLED        = "1";
    public static final String SERIE_DISABLED        = "2";

    // ******* TAGS ********+
    public static final String TAG_FRAGMENT_LOGIN = "FRAGMENT_LOGIN" ;
    public static final String TAG_FRAGMENT_SIGNUP = "FRAGMENT_SIGNUP" ;
    /**
     * MainActivity adds the two home fragments under these tags and finds them again by tag to
     * refresh them after a sync.
     */
    public static final String TAG_FRAGMENT_MAIN = "FRAGMENT_MAIN" ;
    public static final String TAG_FRAGMENT_MAIN_TRAINER = "FRAGMENT_MAIN_TRAINER" ;
    public static final String TAG_FRAGMENT_MAIS = "FRAGMENT_MAIS" ;
    public static final String TAG_FRAGMENT_MESSAGES = "FRAGMENT_MESSAGES" ;
}
