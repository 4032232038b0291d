package com.garsalor.android.base.util;

import android.view.View;

public class AnimUtils {

    /**
     * A short press feedback: the view grows to 120% and springs back to its own size.
     */
    public static void scaleView(final View view) {
        view.animate().cancel();
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100);
            }
        });
    }
}
