package com.garsalor.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes strings in the app's default preference file.
 */
public class PreferencesLoader {

    private SharedPreferences mSharedPreferences;

    public PreferencesLoader(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing key reads as "".
     */
    public String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
