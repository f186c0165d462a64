/*
 * Wraps one SharedPreferences file chosen at construction, the default library file or a named
 * one. Reads take a fallback, and writes use apply(). String arrays are encoded as one JSON string
 * under a single key.
 */
package br.com.ixbevik.mobitrainer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import br.com.ixbevik.mobitrainer.prefs.PrefTrainer;

/**
 * Reads and writes the app's shared preferences: the file PrefTrainer.LIB_NAME, or a named one.
 */
public class SharedUtils {

    private final SharedPreferences prefs;

    public SharedUtils(Context context) {
        // Every instance built this way shares the same file, so the flags other classes read,
        // such as isUpdating, are visible through it.
        this(context, PrefTrainer.LIB_NAME);
    }

    public SharedUtils(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public boolean getBooleanFromShared(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getIntFromShared(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return prefs.getInt(key, 0);
    }

    public String getStringFromShared(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    /**
     * The array is kept in order as a JSON array string.
     */
    public String[] getStringArrayFromShared(String key, String[] defValue) {
        String stored = prefs.getString(key, null);
        // A key that was never saved gives defValue. A text that isn't a JSON array also gives
        // defValue, through the catch.
        if (stored == null) return defValue;
        try {
            JSONArray array = new JSONArray(stored);
            String[] values = new String[array.length()];
            for (int i = 0; i < values.length; i++) values[i] = array.optString(i);
            return values;
        } catch (JSONException e) {
            return defValue;
        }
    }

    public void saveBooleanToShared(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void saveIntToShared(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void saveStringToShared(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void saveStringArrayToShared(String key, String[] values) {
        JSONArray array = new JSONArray();
        // For example {"a", "b"} is stored as the text ["a","b"] and read back as the same two
        // elements, in order.
        for (String value : values) array.put(value);
        prefs.edit().putString(key, array.toString()).apply();
    }
}
