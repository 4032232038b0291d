/*
 * A RelativeLayout that implements IThemedView; every constructor chains down to the
 * three-argument one, which calls loadTheme(null) once the superclass is built.
 */
package com.garsalor.diigomodule.diigobaseUI.widget.theme;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class DRelativeLayout extends RelativeLayout implements IThemedView {

    public DRelativeLayout(Context context) {
        this(context, null);
    }

    public DRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTheme(null);
    }

    @Override
    public void loadTheme(Resources.Theme theme) {

    }

    /**
     * Returns the layout itself, so code holding only an IThemedView gets the View without
     * casting.
     */
    @Override
    public View getView() {
        return this;
    }
}
