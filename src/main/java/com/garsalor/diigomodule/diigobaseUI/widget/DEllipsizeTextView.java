/*
 * A TextView that does its own end truncation. It keeps the last externally set text in fullText.
 * On the next draw after the text or line limit changes, it lays that text out with StaticLayout
 * at the view's inner width. When the text needs more than maxLines lines, the shown text is
 * replaced with a shortened version ending in "...". programmaticChange guards its own setText so
 * the shortened text never overwrites fullText, and registered listeners hear when the ellipsized
 * state flips.
 */
package com.garsalor.diigomodule.diigobaseUI.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DEllipsizeTextView extends TextView {

    public static interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private static final String ELLIPSIS = "...";

    private String fontType = "Roboto-Regular";
    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    private boolean isEllipsized;
    private boolean isStale;
    private boolean programmaticChange;
    private String fullText;
    /**
     * -1 means no line limit. init applies that value only if setMaxLines has not already run,
     * which can happen from the superclass constructor because these fields have no initializer.
     */
    private int maxLines;
    private boolean maxLinesSet;
    /**
     * Tracked so createWorkingLayout measures with the same spacing as the view, keeping its line
     * counts in step with what is drawn.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineAdditionalVerticalPadding = 0.0f;

    public DEllipsizeTextView(Context context) {
        super(context);
        init();
    }

    public DEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DEllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }

        ellipsizeListeners.add(listener);
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }

    public boolean isEllipsized() {
        return isEllipsized;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);

        this.maxLines = maxLines;
        maxLinesSet = true;
        isStale = true;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * @param ellipsize Ignored; ellipsizing is done by this view itself
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        // Ellipsize is not supported
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineAdditionalVerticalPadding = add;
        this.lineSpacingMultiplier = mult;

        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (!programmaticChange) {
            fullText = text.toString();
            isStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            // Calls the superclass directly, because this class's setEllipsize ignores its
            // argument; platform ellipsizing is switched off before the text is recomputed.
            super.setEllipsize(null);
            resetText();
        }
        super.onDraw(canvas);
    }

    private void init() {
        if (!maxLinesSet) {
            maxLines = -1;
        }
    }

    private void resetText() {
        int maxLines = getMaxLines();
        String workingText = fullText;
        boolean ellipsized = false;
        if (maxLines != -1) {
            Layout layout = createWorkingLayout(workingText);
            if (layout.getLineCount() > maxLines) {
                // Example: maxLines 2 and text that lays out in 4 lines. Keep up to the end of
                // line index 1, then drop one trailing word at a time until the text plus "..."
                // fits in 2 lines. Text with no space left is kept as is and gets the ellipsis
                // anyway.
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                while (createWorkingLayout(workingText + ELLIPSIS).getLineCount() > maxLines) {
                    int lastSpace = workingText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        break;
                    }
                    workingText = workingText.substring(0, lastSpace);
                }
                workingText = workingText + ELLIPSIS;
                ellipsized = true;
            }
        }
        // setText runs only when the result differs, and the flag is reset in finally even if
        // setText throws.
        if (!workingText.equals(getText())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        isStale = false;
        // Listeners are told only when the state changes, not on every recompute.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    private Layout createWorkingLayout(String workingText) {
        // Width excludes horizontal padding, and includepad is false.
        return new StaticLayout(workingText, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL,
                lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
    }
}
