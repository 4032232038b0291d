/*
 * Shows short toasts from anywhere using the one context stored by register. Both toast methods
 * first check that register ran, throwing if it did not, then create and show the toast, logging
 * rather than throwing if that step fails.
 */
package com.garsalor.diigobase.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Tip message tool
 */
public class ToastUtil {

    private static Context mContext;

    public static void register(@NonNull Context context) {
        // Keeps the application context, which outlives any single activity passed in.
        mContext = context.getApplicationContext();
    }

    public static void toast(@NonNull String str) {
        // check runs outside the try, so its NullPointerException reaches the caller instead of
        // being logged.
        check();

        try {
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtil.e("Tip Exception", "toast string can not be null");
        }
    }

    public static void toast(@StringRes int res) {
        check();

        try {
            // A resource id that cannot be resolved makes makeText throw; the catch below handles
            // it, and the message is logged only when LogUtil is on.
            Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtil.e("Tip Exception", "toast string resource is illegal");
        }
    }

    private static void check() {
        if (mContext == null) {
            throw new NullPointerException("Must initial call ToastUtil.init(Context context) in your <? extends Application class>");
        }
    }
}
