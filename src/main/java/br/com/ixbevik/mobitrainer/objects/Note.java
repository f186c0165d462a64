package br.com.ixbevik.mobitrainer.objects;

/**
 * A trainee's note on one exercise of a training (table Note); userID is the user's server id.
 * A null note means that none has been saved yet.
 */
public class Note {

    /**
     * There is no local _id, so a note is identified only by these ids.
     */
    int exerciseID;
    int trainingID;
    int userID;
    /**
     * Check for null before use, because a note never saved is null.
     */
    String note;

    public int getExerciseID() {
        return exerciseID;
    }

    public void setExerciseID(int exerciseID) {
        this.exerciseID = exerciseID;
    }

    public int getTrainingID() {
        return trainingID;
    }

    public void setTrainingID(int trainingID) {
        this.trainingID = trainingID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
