package com.garsalor.diigomodule.diigobaseUI.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * The background of a bullet point row: one thin vertical guide line per indent level, each in the
 * middle of its 24dp indent step, drawn beneath any child views. The lines are hidden while
 * setShowLevel(false) (e.g. during a drag).
 */
public class BulletPointLevelView extends FrameLayout {

    private static final int LEVEL_STEP_DP = 24;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float levelStep;
    private int count;
    private boolean showLevel = true;

    public BulletPointLevelView(Context context) {
        this(context, null);
    }

    public BulletPointLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletPointLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        levelStep = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LEVEL_STEP_DP, getResources().getDisplayMetrics());
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /**
     * Number of indent levels (guide lines) to draw; 0 draws none.
     */
    public void setCount(int count) {
        if (this.count != count) {
            this.count = count;
            invalidate();
        }
    }

    public void setShowLevel(boolean showLevel) {
        if (this.showLevel != showLevel) {
            this.showLevel = showLevel;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showLevel) {
            return;
        }
        float height = getHeight();
        for (int i = 0; i < count; i++) {
            float x = getPaddingLeft() + levelStep * i + levelStep / 2f;
            canvas.drawLine(x, 0, x, height, linePaint);
        }
    }
}
