/*
 * Record of one finished training session. It holds the end date, the training id and name, the
 * trainee id, a sync flag, a separate historyId alongside _id, the user's feedback and notes, and
 * a class flag. The flags are plain ints with no range check. logHistory dumps the identifying and
 * status fields to the info log, and the class's status codes are in the 10s.
 */
package br.com.ixbevik.mobitrainer.objects;

import android.util.Log;

public class History {

    int _id;
    /**
     * The end date is kept as text; no format is parsed or checked here.
     */
    String endDate;
    int trainingID;
    String trainingName;
    int traineeId;
    int isSync;
    /**
     * Stored independently of _id; nothing here keeps the two in step.
     */
    int historyId;
    String userFeedback;
    String userNotes;
    int isClass;


    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getTrainingID() {
        return trainingID;
    }

    public void setTrainingID(int trainingID) {
        this.trainingID = trainingID;
    }

    public String getTrainingName() {
        return trainingName;
    }

    public void setTrainingName(String trainingName) {
        this.trainingName = trainingName;
    }

    public int getTraineeId() {
        return traineeId;
    }

    public void setTraineeId(int traineeId) {
        this.traineeId = traineeId;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public int getHistoryId() {
        return historyId;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    public String getUserFeedback() {
        return userFeedback;
    }

    public void setUserFeedback(String userFeedback) {
        this.userFeedback = userFeedback;
    }

    public String getUserNotes() {
        return userNotes;
    }

    public void setUserNotes(String userNotes) {
        this.userNotes = userNotes;
    }

    public int getIsClass() {
        return isClass;
    }

    public void setIsClass(int isClass) {
        this.isClass = isClass;
    }

    /**
     * Logs eight fields; userFeedback and userNotes are left out of the output.
     */
    public void logHistory(String classLog){
            Log.i(classLog, "_id: " + _id);
            Log.i(classLog, "historyId: " + historyId);
            Log.i(classLog, "endDate: " + endDate);
            Log.i(classLog, "trainingId: " + trainingID);
            Log.i(classLog, "trainingName: " + trainingName);
            Log.i(classLog, "traineeId: " + traineeId);
            Log.i(classLog, "isClass: " + isClass);
            Log.i(classLog, "isSync: " + isSync);
    }

    public static final int UPDATE = 10;
    /** tentativa de update concluido com sucesso */
    public static final int UPDATE_SUCCESS = 11;
    /** tentativa de update concluido com erro */
    public static final int UPDATE_ERROR = 13;

}
