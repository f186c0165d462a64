/*
 * Holds the logged-in account as a plain mutable bean filled by TableUser. addUser writes every
 * field except _id, then sets _id from the insert result; getUser fills all nine fields from one
 * row.
 */
package br.com.ixbevik.mobitrainer.objects;

/**
 * The logged-in account (table User). _id is the local row id kept as "AdminId"; serverid
 * is the account id on the server. A User that was not found keeps _id 0.
 */
public class User {

    /**
     * addUser casts the insert result to int, and SQLiteDatabase returns -1 when an insert fails.
     * So _id is -1 after a failed insert, and 0 on a User that was never stored or was not found.
     */
    int _id;
    String apiKey;
    String createdAt;
    String email;
    String firstName;
    String lastName;
    int level;
    int serverid;
    /**
     * updateTrainer rewrites only this column in storage. A User already in memory keeps its old
     * trainerid until it is set again or read back.
     */
    int trainerid;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public int getTrainerid() {
        return trainerid;
    }

    public void setTrainerid(int trainerid) {
        this.trainerid = trainerid;
    }

}
