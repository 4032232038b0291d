/*
 * Makes an ImageView square, with its height set by its measured width.
 */
package com.garsalor.android.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as tall as it is wide (grid cells of the image list).
 */
public class DSquareImageView extends ImageView {

    public DSquareImageView(Context context) {
        super(context);
    }

    public DSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the normal measure pass and the height spec is ignored, so a cell
        // 120 px wide is measured as 120 by 120.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
