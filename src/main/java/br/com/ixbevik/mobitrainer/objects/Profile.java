/*
 * Holds the user's profile as a plain mutable bean; accessors store and return each field
 * unchanged, and unset text reads as null. userId links to User._id, which TableUser.getUser
 * leaves at 0 when no row is found, so a Profile with userId 0 is tied to no stored user.
 */
package br.com.ixbevik.mobitrainer.objects;

/**
 * The user's own profile (table Profile). userId is the local User _id ("AdminId"); height and
 * weight are kept as text, birthday as yyyy-MM-dd.
 */
public class Profile {

    int userId;
    String firstName;
    String lastName;
    String email;
    String birthday;
    /**
     * height and weight are returned as stored, with no unit or format check, so any arithmetic
     * needs the caller to parse them first.
     */
    String height;
    String weight;
    String gender;
    String photo;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

}
