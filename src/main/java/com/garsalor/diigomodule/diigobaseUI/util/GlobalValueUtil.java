package com.garsalor.diigomodule.diigobaseUI.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsalor.diigomodule.diigoservice.GarsalorServiceimpl;

/**
 * The save settings of the module: all flags live in the "save_mode" preferences file, so clear()
 * resets them all to their defaults. The service must hold its context before any call.
 */
public class GlobalValueUtil {

    public static final String SP_NAME_SAVE_MODE = "save_mode";
    public static final String KEY_IS_PRIVATE = "is_private";
    public static final String KEY_IS_TEXT_READ_MODE = "is_text_read_mode";
    public static final String KEY_IS_READ_LATER = "is_read_later";
    public static final String KEY_IS_SCROLL_MODE = "is_scroll_mode";

    private static SharedPreferences getPreferences() {
        return GarsalorServiceimpl.getInstance().getContext().getSharedPreferences(SP_NAME_SAVE_MODE, Context.MODE_PRIVATE);
    }

    private static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Whether new bookmarks are saved private.
     */
    public static void setSaveMode(boolean isPrivate) {
        putBoolean(KEY_IS_PRIVATE, isPrivate);
    }

    public static boolean getSaveMode() {
        // Saves are private until the user chooses otherwise.
        return getPreferences().getBoolean(KEY_IS_PRIVATE, true);
    }

    /**
     * Whether pages open in the text (readability) view.
     */
    public static void setReadMode(boolean isTextMode) {
        putBoolean(KEY_IS_TEXT_READ_MODE, isTextMode);
    }

    public static boolean getReadMode() {
        return getPreferences().getBoolean(KEY_IS_TEXT_READ_MODE, true);
    }

    /**
     * Whether new bookmarks are saved as read later (unread).
     */
    public static void setReadlaterMode(boolean isReadLater) {
        putBoolean(KEY_IS_READ_LATER, isReadLater);
    }

    public static boolean getReadlaterMode() {
        return getPreferences().getBoolean(KEY_IS_READ_LATER, false);
    }

    /**
     * Whether the volume keys scroll the library; off unless stored.
     */
    public static boolean getScrollMode() {
        return getPreferences().getBoolean(KEY_IS_SCROLL_MODE, false);
    }

    public static void clear() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.clear();
        editor.apply();
    }
}
