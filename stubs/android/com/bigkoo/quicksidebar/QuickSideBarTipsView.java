/*
 * Stand-in for the QuickSideBar library (com.bigkoo:quicksidebar), which no package registry
 * serves: the bubble that shows the letter being touched on QuickSideBarView, drawn at the height
 * the side bar reports.
 */
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class QuickSideBarTipsView extends View {

    private static final int BUBBLE_COLOR = Color.rgb(0x61, 0x61, 0x61);
    private static final int TEXT_COLOR = Color.WHITE;

    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBubbleSize;
    private String mText = "";
    private float mTop;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBubbleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        mBubblePaint.setColor(BUBBLE_COLOR);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, getResources().getDisplayMetrics()));
    }

    /**
     * Shows text in the bubble with the bubble's top at y (kept inside the view).
     */
    public void setText(String text, int position, float y) {
        mText = text != null ? text : "";
        mTop = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText.length() == 0) {
            return;
        }
        float top = Math.max(0, Math.min(getHeight() - mBubbleSize, mTop));
        float radius = mBubbleSize / 2;
        float cx = getWidth() / 2f;
        float cy = top + radius;
        canvas.drawCircle(cx, cy, radius, mBubblePaint);
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, cx, baseline, mTextPaint);
    }
}
