/*
 * Wraps android.util.Log behind one static switch, so verbose, debug and error messages are
 * written only while logging is turned on.
 */
package com.garsalor.diigobase.util;

import android.util.Log;

/**
 * 日志输出类
 */
public class LogUtil {
    /**
     * Off by default, so nothing is logged until setLogStatus(true) is called.
     */
    private static boolean isOpenFlag = false;

    public static void setLogStatus(boolean isOpen) {
        isOpenFlag = isOpen;
    }

    public static void v(String tag, Object log) {
        if (isOpenFlag) {
            // The tag is framed with dashes, and the message goes through String.valueOf, so a
            // null object logs as the text "null".
            Log.v(String.format("------- %s -------", tag), String.valueOf(log));
        }
    }

    public static void d(String tag, Object log) {
        if (isOpenFlag) {
            Log.d(String.format("------- %s -------", tag), String.valueOf(log));
        }
    }

    public static void e(String tag, Object log) {
        if (isOpenFlag) {
            Log.e(String.format("------- %s -------", tag), String.valueOf(log));
        }
    }
}
