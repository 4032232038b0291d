/*
 * A support-library Toolbar that implements IThemedView; constructors chain from one argument to
 * three, and the last calls loadTheme(null) after the Toolbar's own setup.
 */
package com.garsalor.diigomodule.diigobaseUI.widget.theme;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

public class DToolbar extends Toolbar implements IThemedView {

    public DToolbar(Context context) {
        this(context, null);
    }

    public DToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set may be null, as the shorter constructors pass it; loadTheme runs only
     * after super has read it.
     */
    public DToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTheme(null);
    }

    @Override
    public void loadTheme(Resources.Theme theme) {

    }

    @Override
    public View getView() {
        return this;
    }
}
