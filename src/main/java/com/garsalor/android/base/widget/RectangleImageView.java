/*
 * Lets ImageView measure the width as usual, then replaces the height with nine sixteenths of that
 * width, whatever height the parent offered.
 */
package com.garsalor.android.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width at 16:9 (image annotations in the annotation list).
 */
public class RectangleImageView extends ImageView {

    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer arithmetic truncates: width 320 gives 180, and width 100 gives 900 / 16 = 56.
        setMeasuredDimension(width, width * 9 / 16);
    }
}
