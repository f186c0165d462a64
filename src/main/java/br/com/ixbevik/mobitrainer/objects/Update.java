/*
 * Holds one last-update timestamp string per content section: design, blog, chat, featured,
 * trainer info, training, trainee, profile and class schedule, plus an integer _id. Passing true
 * to the constructor fills all nine sections with the Unix epoch, written as "1970-01-01
 * 00:00:00". The no-arg constructor, or passing false, leaves them null. logUpdate prints every
 * field to the info log.
 */
package br.com.ixbevik.mobitrainer.objects;

import android.util.Log;

public class Update {

    /**
     * Neither constructor sets this, so it stays 0 until set_id is called.
     */
    int _id;
    String design;
    String blog;
    String chat;
    String featured;
    String trainerInfo;
    String training;
    String trainee;
    String profile;
    String classschedule;
    /**
     * The Unix epoch as text; every section starts with this value when the true constructor is
     * used.
     */
    private final static String initDate = "1970-01-01 00:00:00";

    public Update(){

    }

    /**
     * With false this behaves like the no-arg constructor: all nine strings stay null and _id
     * stays 0.
     */
    public Update(boolean setInitDate){
        if(setInitDate){
            design = initDate;
            blog = initDate;
            chat = initDate;
            featured = initDate;
            trainerInfo = initDate;
            training = initDate;
            trainee = initDate;
            profile = initDate;
            classschedule = initDate;
        }
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getDesign() {
        return design;
    }

    public void setDesign(String design) {
        this.design = design;
    }

    public String getBlog() {
        return blog;
    }

    public void setBlog(String blog) {
        this.blog = blog;
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public String getTrainerInfo() {
        return trainerInfo;
    }

    public void setTrainerInfo(String trainerInfo) {
        this.trainerInfo = trainerInfo;
    }

    public String getTraining() {
        return training;
    }

    public void setTraining(String training) {
        this.training = training;
    }

    public String getTrainee() {
        return trainee;
    }

    public void setTrainee(String trainee) {
        this.trainee = trainee;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getClassschedule() {
        return classschedule;
    }

    public void setClassschedule(String classschedule) {
        this.classschedule = classschedule;
    }

    /**
     * Writes ten info lines under the caller's tag: _id first, then each section in declaration
     * order.
     */
    public void logUpdate(String classLog){
        Log.i(classLog, "_id: " + _id);
        Log.i(classLog, "design: " + design);
        Log.i(classLog, "blog: " + blog);
        Log.i(classLog, "chat: " + chat);
        Log.i(classLog, "featured: " + featured);
        Log.i(classLog, "trainerInfo: " + trainerInfo);
        Log.i(classLog, "training: " + training);
        Log.i(classLog, "trainee: " + trainee);
        Log.i(classLog, "profile: " + profile);
        Log.i(classLog, "classschedule: " + classschedule);
    }
}
