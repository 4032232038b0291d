/*
 * A RelativeLayout that records where the most recent touch event landed, both when it intercepts
 * events and when it handles them. It never consumes an event itself, so the default layout
 * behaviour still applies. Other code reads the last position through the two getters.
 */
package com.garsalor.diigomodule.ui.bulletpoint.dragList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * draglist 的父容器，可copy 到其他地方使用
 */

public class DragContentView extends RelativeLayout {

    private float mTouchX;
    private float mTouchY;

    public DragContentView(Context context) {
        super(context);
    }

    public DragContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The recorder returns false, so the result is the default interception and children still
        // get events.
        return handleTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * The coordinates are relative to this view, not the screen.
     */
    private boolean handleTouchEvent(MotionEvent ev) {
        mTouchX = ev.getX();
        mTouchY = ev.getY();
        return false;
    }


    /**
     * This is 0 until the first touch event arrives.
     */
    public float getmTouchY() {
        return mTouchY;
    }

    public float getmTouchX() {
        return mTouchX;
    }

}
