/*
 * Wraps one SharedPreferences file, either the app default or a named private file, with typed get
 * and save helpers. The context comes from the service singleton. Each save opens its own editor
 * and commits with apply(). Each getter without a default parameter falls back to false, 0 or "".
 */
package com.garsalor.diigomodule.diigobaseUI.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

public class PreferencesUtil {
    public final static String KEY_DOWNLOAD_SERVICE = "KEY_DOWNLOAD_SERVICE";

    /**
     * Field initializers run before either constructor body, so the service singleton must already
     * hold a context before any instance is created.
     */
    private Context mContext = GarsalorServiceimpl.getInstance().getContext();
    private SharedPreferences mSharedPreferences;

    public PreferencesUtil() {
        // Uses the package-wide default preferences file.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public PreferencesUtil(String Name) {
        // Name selects a separate file; MODE_PRIVATE keeps it readable only by this app.
        mSharedPreferences = mContext.getSharedPreferences(Name, Context.MODE_PRIVATE);
    }

    public void saveBoolean(int id, Boolean flag) {
        // The resource id is resolved to its string and used as the key, so it matches the
        // int-based getBoolean below.
        saveBoolean(mContext.getString(id), flag);
    }

    public void saveBoolean(String key, Boolean flag) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, flag);
        // apply() updates memory at once and writes to disk in the background, so a getter called
        // right after sees the new value.
        editor.apply();
    }

    //这里可以把key对应的value作为返回值设置为T
    public Boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public Boolean getBoolean(String key, boolean value) {
        return mSharedPreferences.getBoolean(key, value);
    }

    public Boolean getBoolean(int id, boolean value) {
        String key = mContext.getString(id);
        return mSharedPreferences.getBoolean(key, value);
    }

    public int getInt(String key, int value) {
        return mSharedPreferences.getInt(key, value);
    }

    public int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public long getLong(String key) {
        return mSharedPreferences.getLong(key, 0l);
    }

    public void saveLong(String key, long value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void clear() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Removes every key in this one file only; other preference files are untouched.
        editor.clear();
        editor.apply();
    }
}
