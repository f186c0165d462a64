/*
 * Collects the fixed server endpoint URLs as constants, grouped for authentication, update checks,
 * sync uploads, profile and history, training and class schedule, exercise catalogues, trainee
 * management, messages and the training manager's serie edits.
 */
package br.com.ixbevik.mobitrainer;

public class WebService {
    //Authentication
    public static final String URL_LOGIN = "https://coachapp.example/api/authorize";
    public static final String URL_SIGNUP = "https://coachapp.example/api/signup";
    public static final String URL_FORGOT = "https://coachapp.example/api/forgot";
    //Dates
    public static final String URL_DATES = "https://coachapp.example/api/update";
    //Training
    public static final String URL_SYNC_HISTORY = "https://coachapp.example/api/sync/training";

    // FRAGMENT MAIN
    public static final String URL_PROFILE = "https://coachapp.example/api/profile";
    public static final String URL_PROFILE_ID = "https://coachapp.example/api/profile/by_user_id";
    public static final String URL_APPCONFIG = "https://coachapp.example/api/appconfig";
    /**
     * The bare API root, ending in a slash; every other URL here except URL_BLOG starts with it,
     * so a path can be appended to it.
     */
    public static final String URL_BASE = "https://coachapp.example/api/";
    public static final String URL_HISTORY = "https://coachapp.example/api/history";
    /**
     * The by_user_id variants of profile, history and training sit one path segment below their
     * plain endpoint.
     */
    public static final String URL_HISTORY_ID = "https://coachapp.example/api/history/by_user_id";
    public static final String URL_TRAINING_V2 = "https://coachapp.example/api/training_v2";
    /**
     * Despite the bare name, URL_TRAINING and URL_TRAINING_ID target the training_v3 endpoint;
     * only URL_TRAINING_V2 targets training_v2.
     */
    public static final String URL_TRAINING = "https://coachapp.example/api/training_v3";
    public static final String URL_TRAINING_ID = "https://coachapp.example/api/training_v3/by_user_id";
    public static final String URL_CLASSSCHEDULE = "https://coachapp.example/api/classschedule";
    public static final String URL_SYNC_CLASS = "https://coachapp.example/api/sync/classschedule";
    public static final String URL_SYNC_PROFILE = "https://coachapp.example/api/sync/profile";
    /**
     * The blog feed lives on its own host and uses plain http, unlike every other entry.
     */
    public static final String URL_BLOG = "http://blog.coachapp.example/feed";
    public static final String URL_UPLOAD_IMG_PROFILE = "https://coachapp.example/api/sync/upload_image_profile";

    /**
     * Exercises, series and superseries are each fetched per account.
     */
    public static final String URL_EXERCISES = "https://coachapp.example/api/exercise/account";
    public static final String URL_SERIES = "https://coachapp.example/api/serie/account";
    public static final String URL_SUPERSERIES = "https://coachapp.example/api/superserie/account";

    // TREINEE
    public static final String URL_TRAINEE = "https://coachapp.example/api/trainer/trainees";
    /**
     * Adding, deleting and updating a trainee each have their own path under trainee/.
     */
    public static final String URL_ADD_TRAINEE = "https://coachapp.example/api/trainee/add";
    public static final String URL_DEL_TRAINEE = "https://coachapp.example/api/trainee/del";
    public static final String URL_UPD_TRAINEE = "https://coachapp.example/api/trainee/upd";

    // UNREAD MESSAGE
    public static final String URL_UNREADMESSAGE = "https://coachapp.example/api/message/unread";
    public static final String URL_MESSAGE = "https://coachapp.example/api/message";
    public static final String URL_CONFIRMMESSAGE = "https://coachapp.example/api/message/confirm";

    /**
     * Serie edits go to trainingmanager paths; enabling and disabling share one endpoint,
     * URL_DEL_ENABLEDISABLE, despite the DEL in its name.
     */
    public static final String URL_ADD_SERIE = "https://coachapp.example/api/trainingmanager/addserie";
    public static final String URL_ADD_SERIEPRONTA = "https://coachapp.example/api/trainingmanager/addseriepronta";
    public static final String URL_UPD_SERIE = "https://coachapp.example/api/trainingmanager/updserie";
    public static final String URL_DEL_ENABLEDISABLE = "https://coachapp.example/api/trainingmanager/enabledisableserie";
    public static final String URL_DEL_SERIE = "https://coachapp.example/api/trainingmanager/delserie";
    public static final String URL_SAVEEXERCISES = "https://coachapp.example/api/trainingmanager/saveexercisesinserie";
}
