/*
 * Shows short toasts through a context registered once, ideally from the Application. Each toast
 * call first checks that registration happened, then logs rather than rethrows any failure while
 * showing the toast.
 */
package com.garsalor.diigomodule.diigobaseUI.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.garsalor.diigobase.util.LogUtil;

public class ToastUtil {
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    /**
     * 建议在Application 中调用
     */
    public static void register(@NonNull Context context) {
        // Keeping only the application context means the static field never holds an Activity.
        mContext = context.getApplicationContext();
    }

    public static void toast(@NonNull String tip) {
        // Throws a NullPointerException if register has not been called yet.
        check();
        try {
            Toast.makeText(mContext, tip, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception from makeText or show is logged with this fixed message and is not
            // passed to the caller.
            LogUtil.e("Tip Exception", "toast string can not be null");
        }
    }

    public static void toast(@StringRes int tipRes) {
        check();
        try {
            Toast.makeText(mContext, tipRes, Toast.LENGTH_SHORT).show();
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
