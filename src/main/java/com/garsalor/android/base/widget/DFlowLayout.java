package com.garsalor.android.base.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wrapping row of tag chips used by the tag editor and the note screen.
 */
public class DFlowLayout extends FlowLayout {

    public DFlowLayout(Context context) {
        super(context);
    }

    public DFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
