/*
 * Maps a reading background name to a color value by pairing each known name with its color
 * resource.
 */
package com.garsalor.android.base.widget.theme;

import android.support.annotation.NonNull;

import com.garsalor.android.R;
import com.garsalor.android.base.util.ColorUtil;

public class ThemedViewHelper {

    public static int getReadBgColorByStrValue(@NonNull String bgColor) {
        int res;
        // A switch on a null String throws NullPointerException, so callers must pass a value; for
        // example "green" picks R.color.read_bg_green, while an unrecognised name such as "blue"
        // gets the white resource.
        switch (bgColor) {
            case "white":
                res = R.color.read_bg_white;
                break;
            case "black":
                res = R.color.read_bg_black;
                break;
            case "green":
                res = R.color.read_bg_green;
                break;
            case "yellow":
                res = R.color.read_bg_yellow;
                break;
            default:
                res = R.color.read_bg_white;
        }

        return ColorUtil.getColor(res);
    }
}
