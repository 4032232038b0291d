/*
 * Turns a reading-background name into a resolved color.
 */
package com.garsalor.diigomodule.diigobaseUI.widget.theme;

import android.support.annotation.NonNull;

import com.garsalor.diigomodule.R;
import com.garsalor.android.base.util.ColorUtil;

public class ThemedViewHelper {

    /**
     * Matching is exact and case-sensitive: "black" gives read_bg_black, while "Black" or any
     * unknown name keeps the white default; a null value throws NullPointerException at the string
     * switch.
     */
    public static int getReadBgColorByStrValue(@NonNull String value) {
        int colorRes = R.color.read_bg_white;
        switch (value) {
            case "white":
                colorRes = R.color.read_bg_white;
                break;
            case "black":
                colorRes = R.color.read_bg_black;
                break;
            case "yellow":
                colorRes = R.color.read_bg_yellow;
                break;
            case "green":
                colorRes = R.color.read_bg_green;
                break;
        }
        return ColorUtil.getColor(colorRes);
    }
}
