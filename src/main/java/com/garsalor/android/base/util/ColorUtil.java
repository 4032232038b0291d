/*
 * Maps highlight pen names to color resource IDs, and resolves those IDs to color values through
 * an application context stored by init().
 */
package com.garsalor.android.base.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garsalor.android.R;

public class ColorUtil {
    public static Context mContext;
    public static void init(@NonNull Context context) {
        // Keeps the application context from the first call only.
        if (mContext==null) {
            mContext=context.getApplicationContext();
        }
    }
    public static int getHighlightColor(String pen){
        int color;
        // Returns a resource ID, not a color: "green" gives R.color.highlight_green, which
        // getColor() turns into the actual value. Unknown names give black_clr, and a null pen
        // throws NullPointerException.
        switch (pen){
            case "yellow":
                color= R.color.highlight_yellow;
                break;
            case "green":
                color= R.color.highlight_green;
                break;
            case "pink":
                color= R.color.highlight_pink;
                break;
            case "blue":
                color= R.color.highlight_blue;
                break;
            default:
                color= R.color.black_clr;
                break;
        }
        return color;
    }

    public static int getColor(int color) {
        return mContext.getResources().getColor(color);
    }
}
