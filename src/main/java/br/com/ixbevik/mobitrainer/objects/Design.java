/*
 * Holder for app appearance settings: the app name, navigation colors and tint, a status bar
 * setting and a last-update value, all kept as strings, plus an integer _id.
 */
package br.com.ixbevik.mobitrainer.objects;

public class Design {

    int _id;
    String appName;
    String navColor;
    String navTint;
    String navTitleColor;
    /**
     * Kept as a string rather than a boolean; no parsing happens here.
     */
    String blackStatusBar;
    String lastUpdate;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getBlackStatusBar() {
        return blackStatusBar;
    }

    public void setBlackStatusBar(String blackStatusBar) {
        this.blackStatusBar = blackStatusBar;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getNavColor() {
        return navColor;
    }

    public void setNavColor(String navColor) {
        this.navColor = navColor;
    }

    public String getNavTint() {
        return navTint;
    }

    public void setNavTint(String navTint) {
        this.navTint = navTint;
    }

    public String getNavTitleColor() {
        return navTitleColor;
    }

    public void setNavTitleColor(String navTitleColor) {
        this.navTitleColor = navTitleColor;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Update codes here use the 30s, while History, Training, Blog and Featured use the 10s, 20s,
     * 40s and 50s, so no code value is shared between these classes.
     */
    public static final int UPDATE = 30;
    /** tentativa de update concluido com sucesso */
    public static final int UPDATE_SUCCESS = 31;
    /** tentativa de update concluido com erro */
    public static final int UPDATE_ERROR = 33;

}
