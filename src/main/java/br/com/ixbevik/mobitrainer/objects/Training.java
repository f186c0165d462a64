/*
 * Holder for one training plan. It keeps ids for the row, the training and the trainee, plus a
 * name, a description and a difficulty. It also keeps expiry and last-update text, series start
 * and end dates, a key string, a status, an order and a history flag. Dates stay as strings, and
 * nothing is parsed or validated. The class also defines update status codes in the 20s and three
 * difficulty levels, numbered 1 to 3.
 */
package br.com.ixbevik.mobitrainer.objects;

public class Training {

    int _id;
    int trainingId;
    int traineeId;
    String fullDescription;
    String name;
    /**
     * Paired with the DIFFICULTY constants below (1 beginner, 2 intermediate, 3 advanced);
     * setDifficulty stores any int without checking that range.
     */
    int difficulty;
    String expireDate;
    String lastUpdate;
    /**
     * The series start and end dates are independent strings; no check keeps the start before the
     * end.
     */
    String serieDateInit;
    String serieDateEnd;
    String publickey;
    int status;
    /**
     * A plain int that defaults to 0; nothing here sorts by it.
     */
    int order;
    /**
     * An int flag rather than a boolean; getIsHistory returns whatever was last set, or 0 by
     * default.
     */
    int isHistory;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getTrainingId() {
        return trainingId;
    }

    public int getTraineeId() {
        return traineeId;
    }

    public void setTraineeId(int traineeId) {
        this.traineeId = traineeId;
    }

    public void setTrainingId(int trainingId) {
        this.trainingId = trainingId;
    }

    public void setDifficulty(int difficulty){
        this.difficulty = difficulty;
    }

    public int getDifficulty(){
        return this.difficulty;
    }

    public int getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(int isHistory) {
        this.isHistory = isHistory;
    }

    public String getSerieDateInit() {
        return serieDateInit;
    }

    public void setSerieDateInit(String serieDateInit) {
        this.serieDateInit = serieDateInit;
    }

    public String getSerieDateEnd() {
        return serieDateEnd;
    }

    public void setSerieDateEnd(String serieDateEnd) {
        this.serieDateEnd = serieDateEnd;
    }

    /**
     * Success is 21 and error is 23, following the x1/x3 pattern used by the other model classes.
     */
    public static final int UPDATE = 20;
    /** tentativa de update concluido com sucesso */
    public static final int UPDATE_SUCCESS = 21;
    /** tentativa de update concluido com erro */
    public static final int UPDATE_ERROR = 23;
    /** Dificuldades */
    public static final int DIFFICULTY_BEGINNER = 1;
    public static final int DIFFICULTY_INTERMEDIATE = 2;
    public static final int DIFFICULTY_ADVANCED = 3;

}
