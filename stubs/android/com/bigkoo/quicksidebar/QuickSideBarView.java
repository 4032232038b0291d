/*
 * Stand-in for the QuickSideBar library (com.bigkoo:quicksidebar), which no package registry
 * serves: a vertical strip of index letters; touching or sliding over it reports the letter under
 * the finger. Sizes and colors are set in code (the layout gives no attributes).
 */
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickSideBarView extends View {

    private static final int TEXT_COLOR = Color.GRAY;
    private static final int TEXT_COLOR_CHOSEN = Color.rgb(0x21, 0x96, 0xF3);

    private List<String> mLetters = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"));
    private OnQuickSideBarTouchListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    private final float mTextSize;
    private final float mTextSizeChosen;
    private int mChoose = -1;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs is passed to View but not read, so sizes and colors stay fixed; the library's view
     * takes them from its styled layout attributes.
     */
    public QuickSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
        mTextSizeChosen = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        mListener = listener;
    }

    public void setLetters(List<String> letters) {
        mLetters = letters != null ? letters : new ArrayList<String>();
        mChoose = -1;
        invalidate();
    }

    /**
     * Letters are as tall as the default item height, or less if they do not all fit.
     */
    private float itemHeight() {
        int count = mLetters.size();
        if (count == 0) {
            return mItemHeight;
        }
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(mItemHeight, available / count);
    }

    /**
     * Top of the first letter; the column is centered vertically.
     */
    private float columnTop() {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (available - itemHeight() * mLetters.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float top = columnTop();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < mLetters.size(); i++) {
            boolean chosen = i == mChoose;
            mPaint.setColor(chosen ? TEXT_COLOR_CHOSEN : TEXT_COLOR);
            mPaint.setTextSize(chosen ? mTextSizeChosen : mTextSize);
            mPaint.setFakeBoldText(chosen);
            float centerY = top + itemHeight * i + itemHeight / 2;
            float baseline = centerY - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(mLetters.get(i), x, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = mLetters.size();
        if (count == 0) {
            return super.onTouchEvent(event);
        }
        float itemHeight = itemHeight();
        float top = columnTop();
        int index = (int) Math.floor((event.getY() - top) / itemHeight);
        index = Math.max(0, Math.min(count - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onLetterTouching(true);
                }
                choose(index, top, itemHeight);
                return true;
            case MotionEvent.ACTION_MOVE:
                choose(index, top, itemHeight);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onLetterTouching(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void choose(int index, float top, float itemHeight) {
        if (index == mChoose) {
            return;
        }
        mChoose = index;
        invalidate();
        if (mListener != null) {
            mListener.onLetterChanged(mLetters.get(index), index, top + itemHeight * index + itemHeight / 2);
        }
    }
}
