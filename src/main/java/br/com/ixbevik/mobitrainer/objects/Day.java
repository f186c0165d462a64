/*
 * Mutable holder for one calendar day: its day, month and year numbers, display names for the
 * weekday and month, and four state flags (outMonth, marked, selected, today). Nothing is derived
 * or checked here. Every value is stored exactly as passed to a constructor or setter, and the
 * boolean getters use the getX form rather than isX. logDay writes every field to the Android info
 * log.
 */
package br.com.ixbevik.mobitrainer.objects;

import android.util.Log;

public class Day {

    private int day;
    private String weekDay;
    private int month;
    private String monthName;
    private boolean outMonth;
    private int year;
    private boolean marked;
    private boolean selected;
    private boolean today;


    /**
     * Leaves the numbers at 0, the names null and all flags false until setters fill them.
     */
    public Day(){

    }

    /**
     * Sets only the date and marked; weekDay and monthName stay null, and outMonth, selected and
     * today stay false.
     */
    public Day(int day, int month, int year, boolean marked){
        this.day = day;
        this.month = month;
        this.year = year;
        this.marked = marked;
    }

    /**
     * Sets all nine fields at once, in declaration order.
     */
    public Day(int day, String weekDay, int month, String monthName, boolean outMonth, int year, boolean marked, boolean selected, boolean today){
        this.day = day;
        this.weekDay = weekDay;
        this.month = month;
        this.monthName = monthName;
        this.outMonth = outMonth;
        this.year = year;
        this.marked = marked;
        this.selected = selected;
        this.today = today;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonth() {
        return month;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setOutMonth(boolean outMonth) {
        this.outMonth = outMonth;
    }

    public boolean getOutMonth() {
        return outMonth;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean getMarked() {
        return marked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean getToday() {
        return today;
    }

    /**
     * Writes nine separate info lines under the caller's tag, one per field, with unset names
     * shown as "null".
     */
    public void logDay(String classLog){
            Log.i(classLog, "day: " + day);
            Log.i(classLog, "weekDay: " + weekDay);
            Log.i(classLog, "month: " + month);
            Log.i(classLog, "monthName: " + monthName);
            Log.i(classLog, "outMonth: " + outMonth);
            Log.i(classLog, "year: " + year);
            Log.i(classLog, "marked: " + marked);
            Log.i(classLog, "selected: " + selected);
            Log.i(classLog, "today: " + today);
    }

}
