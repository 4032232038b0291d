/*
 * Process-wide crash logger. init stores the application context and installs the shared instance
 * as the default handler, keeping the previous one. Each uncaught exception is logged with its
 * thread name, package and stack trace, then passed on.
 */
package com.garsalor.diigobase.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs any uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashUtil implements Thread.UncaughtExceptionHandler {

    private static CrashUtil instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashUtil() {
    }

    public static synchronized CrashUtil getInstance() {
        if (instance == null) {
            instance = new CrashUtil();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the handler does not hold an Activity.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not chain this handler to itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtil.e("CrashUtil", "crash in " + thread.getName() + " (" + mContext.getPackageName() + ")\n"
                + Log.getStackTraceString(throwable));
        // When there was no earlier handler, nothing runs after the log line.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
