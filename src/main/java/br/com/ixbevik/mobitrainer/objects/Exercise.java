/*
 * Carries one exercise of a training as a plain mutable bean whose accessors store and return each
 * field as given, with no checks, copying or derived values. Circuit structure is only data:
 * nothing here ties isCircuit, circuitId and totalInCircuit together, so a caller that adds or
 * moves a child row must also update the circuit's totalInCircuit itself. Fields never set read as
 * null for text and 0 for numbers. For isDone, 0 means pending; for isCircuit, 0 means a row that
 * is not a circuit.
 */
package br.com.ixbevik.mobitrainer.objects;

/**
 * One exercise of a training (table Exercise). A circuit has isCircuit 1; its children are rows
 * with isCircuit 0 and circuitId set to the circuit's exerciseID. isDone is 0 pending, 1 done.
 * totalInCircuit is not stored: it is the number of children of a circuit row.
 */
public class Exercise {

    int _id;
    /**
     * Children of a circuit match on exerciseID, not on _id. Changing a circuit's exerciseID
     * without rewriting its children's circuitId leaves those children pointing at no circuit.
     */
    int exerciseID;
    String fullInstruction;
    String fullDescription;
    String execution;
    String icon;
    /**
     * The flags are ints, not booleans, and the setters accept any value. A check such as
     * isCircuit == 1 therefore treats a stray 2 the same as 0.
     */
    int isCircuit;
    int circuitId;
    int isDone;
    String muscle;
    String name;
    /**
     * order is a plain int. Setting it changes no other exercise, so any renumbering of sibling
     * exercises is up to callers.
     */
    int order;
    int trainingId;
    int traineeId;
    String type;
    String image1;
    String image2;
    /**
     * load, rest, serie and repeat are kept as text and returned unparsed, so any numeric use
     * needs parsing by the caller.
     */
    String load;
    String rest;
    String serie;
    String repeat;
    int isHistory;
    String video;
    /**
     * Whoever counts a circuit's children sets this field; a circuit with three child rows gets 3.
     * It reads 0 on any Exercise where it was never set, including child rows.
     */
    int totalInCircuit;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getExerciseID() {
        return exerciseID;
    }

    public void setExerciseID(int exerciseID) {
        this.exerciseID = exerciseID;
    }

    public String getFullInstruction() {
        return fullInstruction;
    }

    public void setFullInstruction(String fullInstruction) {
        this.fullInstruction = fullInstruction;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public String getExecution() {
        return execution;
    }

    public void setExecution(String execution) {
        this.execution = execution;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIsCircuit() {
        return isCircuit;
    }

    public void setIsCircuit(int isCircuit) {
        this.isCircuit = isCircuit;
    }

    public int getCircuitId() {
        return circuitId;
    }

    public void setCircuitId(int circuitId) {
        this.circuitId = circuitId;
    }

    public int getIsDone() {
        return isDone;
    }

    public void setIsDone(int isDone) {
        this.isDone = isDone;
    }

    public String getMuscle() {
        return muscle;
    }

    public void setMuscle(String muscle) {
        this.muscle = muscle;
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

    public void setTrainingId(int trainingId) {
        this.trainingId = trainingId;
    }

    public int getTraineeId() {
        return traineeId;
    }

    public void setTraineeId(int traineeId) {
        this.traineeId = traineeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getLoad() {
        return load;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public int getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(int isHistory) {
        this.isHistory = isHistory;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getTotalInCircuit() {
        return totalInCircuit;
    }

    public void setTotalInCircuit(int totalInCircuit) {
        this.totalInCircuit = totalInCircuit;
    }

}
