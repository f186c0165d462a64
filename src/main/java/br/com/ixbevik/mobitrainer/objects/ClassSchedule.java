/*
 * Holds one timetable class as a plain mutable bean: each getter returns the field as last set,
 * with no checks or conversion, and a field never set reads as null for text or 0 for the two ids.
 * Because weekday, init and duration are text, any time arithmetic needs parsing by the caller.
 * For example, init "18:30" with duration "45" gives an end of 19:15 only after both become
 * minutes: 1110 + 45 = 1155.
 */
package br.com.ixbevik.mobitrainer.objects;

/**
 * A class of the gym's timetable (table Classschedule). weekday is a number as text, init a time
 * such as "18:30", duration the minutes as text.
 */
public class ClassSchedule {

    /**
     * Two separate ids are kept, _id and server_id. Both stay 0 until set, so a value of 0 cannot
     * be told apart from an unset id.
     */
    int _id;
    int server_id;
    String weekday;
    String init;
    String duration;
    String name;
    String objective;
    String room;
    String teacher;
    String amount;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getServer_id() {
        return server_id;
    }

    public void setServer_id(int server_id) {
        this.server_id = server_id;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getInit() {
        return init;
    }

    public void setInit(String init) {
        this.init = init;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjective() {
        return objective;
    }

    public void setObjective(String objective) {
        this.objective = objective;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

}
