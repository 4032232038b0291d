/*
 * Stores two app-wide boolean modes, private saving and text reading, in the "save_mode"
 * preferences file; each defaults to true when unset.
 */
package com.garsalor.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsalor.android.Garsalor;

public class GlobalValueUtil {

    public static final String SP_NAME_SAVE_MODE = "save_mode";
    public static final String KEY_IS_PRIVATE = "is_private";
    public static final String KEY_IS_TEXT_READ_MODE = "is_text_read_mode";

    public static void setSaveMode(boolean isPrivate) {
        SharedPreferences sp = Garsalor.getInstance().getSharedPreferences(SP_NAME_SAVE_MODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_PRIVATE, isPrivate);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getSaveMode() already sees the new value.
        editor.apply();
    }

    public static boolean getSaveMode() {
        // An unset key returns true, so saves are private until setSaveMode(false) is called.
        return Garsalor.getInstance().getSharedPreferences(SP_NAME_SAVE_MODE, Context.MODE_PRIVATE).getBoolean(KEY_IS_PRIVATE, true);
    }

    public static void setReadMode(boolean isTextMode) {
        SharedPreferences sp = Garsalor.getInstance().getSharedPreferences(SP_NAME_SAVE_MODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_IS_TEXT_READ_MODE, isTextMode);
        editor.apply();
    }

    public static boolean getReadMode() {
        return Garsalor.getInstance().getSharedPreferences(SP_NAME_SAVE_MODE, Context.MODE_PRIVATE).getBoolean(KEY_IS_TEXT_READ_MODE, true);
    }

    public static void clear() {
        SharedPreferences sharePf = Garsalor.getInstance().getSharedPreferences(SP_NAME_SAVE_MODE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePf.edit();
        // Removes both keys at once, so both getters fall back to true afterwards.
        editor.clear();
        editor.apply();
    }
}
