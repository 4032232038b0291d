/*
 * Adds no behaviour of its own: each constructor passes straight to AppCompatTextView, so it lays
 * out, measures and draws exactly like that class with the same attributes.
 */
package com.garsalor.android.base.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The title text of a library row.
 */
public class DTextView extends AppCompatTextView {

    public DTextView(Context context) {
        super(context);
    }

    public DTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
