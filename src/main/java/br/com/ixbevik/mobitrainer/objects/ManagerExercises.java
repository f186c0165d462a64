/*
 * Holds one library exercise as a plain mutable bean. Every accessor stores or returns its field
 * unchanged, and unset fields read as null, or 0 for the two ids. Exercise carries fields of the
 * same names and String type (name, image1, image2, type, video, muscle, icon), so these values
 * pass between the two classes without conversion. The fields description, instruction, equipment,
 * publickey and owner have no counterpart there.
 */
package br.com.ixbevik.mobitrainer.objects;

/**
 * An exercise of the trainer's library (table Managerexercise). type, icon and owner are kept
 * as text.
 */
public class ManagerExercises {

    int _id;
    /**
     * The server id is spelt serverId here but serverID in ManagerSerie, so code that handles both
     * types must call the matching getter.
     */
    int serverId;
    /**
     * publickey is kept as opaque text and never checked; null means it was never set.
     */
    String publickey;
    String name;
    String image1;
    String image2;
    String type;
    String video;
    String description;
    String muscle;
    String instruction;
    String equipment;
    String icon;
    String owner;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMuscle() {
        return muscle;
    }

    public void setMuscle(String muscle) {
        this.muscle = muscle;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

}
