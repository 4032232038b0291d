/*
 * Holds the reader page settings (font, font size, background color and highlight color) loaded
 * from the "pageSetting" preferences file. Each setter updates its field and writes the same key
 * back, so a later instance reads the change.
 */
package com.garsalor.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garsalor.android.Garsalor;

public class PageSettingUtil {
    public String defaultFont;
    public Integer fontSize;
    public String defaultBgColor;
    public String defaultHighLightColor;

    private SharedPreferences sharePf;

    public PageSettingUtil() {
        this(Garsalor.getInstance());
    }

    /**
     * Reads the same "pageSetting" preferences through the given context, for views that also
     * run outside the app's Application (the browser module).
     */
    public PageSettingUtil(Context context) {
        sharePf = context.getSharedPreferences("pageSetting", Context.MODE_PRIVATE);
        String defaultFont = sharePf.getString("defaultFont", "");
        // A missing key gives 18 for the size and "yellow" for the highlight color; empty font and
        // background strings become "Sans-serif" and "white" below.
        Integer fontSize = sharePf.getInt("fontSize", 18);
        String defaultBgColor = sharePf.getString("defaultBgColor", "");
        String mBgColor = sharePf.getString("defaultHighLightColor", "yellow");
        // These fallbacks fill only the fields, not the stored values, so an empty stored value
        // keeps resolving to them.
        if (TextUtils.isEmpty(defaultBgColor)) {
            defaultBgColor = "white";
        }
        if (TextUtils.isEmpty(defaultFont)) {
            defaultFont = "Sans-serif";
        }
        this.defaultFont = defaultFont;
        this.fontSize = fontSize;
        this.defaultBgColor = defaultBgColor;
        defaultHighLightColor = mBgColor;
    }

    /**
     * Takes the three values as given and reads no preferences, so sharePf and
     * defaultHighLightColor stay null.
     */
    public PageSettingUtil(Integer fontSize, String backgroundColor, String defaultFont) {
        this.defaultBgColor = backgroundColor;
        this.defaultFont = defaultFont;
        this.fontSize = fontSize;
    }


    public void setFontSize(Integer fontSize) {
        // Clamps the size to 14..22 before storing: 25 becomes 22, 10 becomes 14, and 18 stays 18.
        if (fontSize >= 22)
            fontSize = 22;
        else if (fontSize <= 14) {
            fontSize = 14;
        }
        this.fontSize = fontSize;
        SharedPreferences.Editor editor = sharePf.edit();
        editor.putInt("fontSize", this.fontSize);
        editor.apply();
    }

    public void setDefaultFont(String defaultFont) {
        this.defaultFont = defaultFont;
        SharedPreferences.Editor editor = sharePf.edit();
        editor.putString("defaultFont", this.defaultFont);
        editor.apply();
    }

    public void setDefaultBgColor(String backgroundColor) {
        this.defaultBgColor = backgroundColor;
        SharedPreferences.Editor editor = sharePf.edit();
        editor.putString("defaultBgColor", this.defaultBgColor);
        editor.apply();
    }

    public void setDefaultHighLightColor(String s) {
        defaultHighLightColor = s;
        SharedPreferences.Editor editor = sharePf.edit();
        editor.putString("defaultHighLightColor", s);
        editor.apply();
    }

    public static void resetDefaultSetting() {
        SharedPreferences sharePf = Garsalor.getInstance().getSharedPreferences("pageSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePf.edit();
        // The stored blanks resolve to "white" and "Sans-serif" on the next construction; the
        // highlight color key is left as it is.
        editor.putString("defaultBgColor", "");
        editor.putString("defaultFont", "");
        editor.putInt("fontSize", 18);
        editor.apply();
    }


    public static void clear() {
        SharedPreferences sharePf = Garsalor.getInstance().getSharedPreferences("pageSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePf.edit();
        // Unlike resetDefaultSetting, removes every key, including the highlight color, which then
        // reads back as "yellow".
        editor.clear();
        editor.apply();
    }
}
