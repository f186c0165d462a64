/*
 * Holder for an _id, a last-update string, an image count and a verification value, with status
 * codes in the 50s.
 */
package br.com.ixbevik.mobitrainer.objects;

public class Featured {

    int _id;
    String lastUpdate;
    int imagesCount;
    int isVerified;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getImagesCount() {
        return imagesCount;
    }

    public void setImagesCount(int imagesCount) {
        this.imagesCount = imagesCount;
    }

    /**
     * isVerified is a plain int with no range enforced, so any value that is set comes back
     * unchanged.
     */
    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public static final int UPDATE = 50;
    /** tentativa de update concluido com sucesso */
    public static final int UPDATE_SUCCESS = 51;
    /** tentativa de update concluido com erro */
    public static final int UPDATE_ERROR = 53;

}
