/*
 * Calls onDoubleClick when two clicks come less than 300 ms apart; each click restarts the window,
 * so three quick clicks fire it twice.
 */
package com.garsalor.android.base.widget;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener{
    private static final long TIME_DELTA = 300;
    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        if(clickTime - lastClickTime < TIME_DELTA){
            onDoubleClick(v);
        }

        lastClickTime = clickTime;
    }

    public abstract void onDoubleClick(View v);
}
