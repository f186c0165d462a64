/*
 * Holds one trainee of the trainer as a plain mutable bean. Every accessor stores or returns its
 * field unchanged, and unset fields read as null for text or 0 for numbers. _id, traineeId and
 * trainerId are separate values, and none is derived from another.
 */
package br.com.ixbevik.mobitrainer.objects;

/**
 * A trainee of the logged-in trainer (table PersonalTrainees). traineeId is the server user id,
 * _id the local row id. password is never stored; it is only sent when the trainer adds a trainee.
 */
public class Trainee {

    int _id;
    String email;
    String firstName;
    String lastName;
    int traineeId;
    int trainerId;
    /**
     * unreadMessages is a plain counter with no lower bound; it reads 0 until set.
     */
    int unreadMessages;
    String lastMessageDate;
    /**
     * Both date fields are free text, with no format check here.
     */
    String lastupdateTraining;
    String treineeImage;
    /**
     * getPassword returns the value last set, or null if none was set.
     */
    String password;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getTraineeId() {
        return traineeId;
    }

    public void setTraineeId(int traineeId) {
        this.traineeId = traineeId;
    }

    public int getTrainerId() {
        return trainerId;
    }

    public void setTrainerId(int trainerId) {
        this.trainerId = trainerId;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public String getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(String lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public String getLastupdateTraining() {
        return lastupdateTraining;
    }

    public void setLastupdateTraining(String lastupdateTraining) {
        this.lastupdateTraining = lastupdateTraining;
    }

    public String getTreineeImage() {
        return treineeImage;
    }

    public void setTreineeImage(String treineeImage) {
        this.treineeImage = treineeImage;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
