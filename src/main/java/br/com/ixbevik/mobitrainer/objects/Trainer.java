/*
 * Holds the trainer's public details as a plain mutable bean made only of String fields. There is
 * no id, so one Trainer stands for a whole row, and every accessor stores or returns its value
 * unchanged. A field never set reads as null, so code that shows the social links or the phone
 * gets null, not "", for a missing value.
 */
package br.com.ixbevik.mobitrainer.objects;

/**
 * The personal trainer's public details (table TrainerInfo), shown on the about screen.
 */
public class Trainer {

    String biography;
    /**
     * birthday has no format rule here, unlike Profile, whose birthday is yyyy-MM-dd.
     */
    String birthday;
    String email;
    String facebook;
    String firstName;
    String gender;
    String image;
    String lastName;
    /**
     * lastUpdate is text with no format check. It is separate from the trainerInfo stamp that
     * TableUpdate keeps in the Dates table, and nothing here keeps the two in step.
     */
    String lastUpdate;
    String phone;
    String twitter;
    String website;

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

}
