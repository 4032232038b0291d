package com.garsalor.diigomodule.diigobaseUI.util;

import android.view.View;

public class AnimUtils {

    private static final long SHOW_HIDE_DURATION = 200;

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

    /**
     * Fades the view in (made visible first) or out (gone at the end); a running fade is replaced.
     */
    public static void executeShowOrHideView(final View view, boolean isShown) {
        view.animate().cancel();
        if (isShown) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(SHOW_HIDE_DURATION);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(SHOW_HIDE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
            });
        }
    }
}
