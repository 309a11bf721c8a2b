/*
 * Gives the whole process one shared wrapper over the default SharedPreferences. getInstance
 * creates it on the first call, and the getters and setters read and write string and boolean
 * values by key.
 */
package de.galveno.egmmobil.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Process-wide access to the app's default shared preferences. Writes are applied in memory at
 * once and stored in the background.
 */
public class Preferences {

    private static Preferences instance;

    private final SharedPreferences mPreferences;

    private Preferences(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Synchronized, so two threads calling at once cannot create two instances. Only the first
     * call's context is used: later calls get the same instance whatever context they pass.
     */
    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
