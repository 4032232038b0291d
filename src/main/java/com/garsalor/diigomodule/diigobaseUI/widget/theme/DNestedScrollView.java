/*
 * A NestedScrollView that also implements IThemedView, so theming code can treat it like the other
 * themed widgets and reach the view itself through getView.
 */
package com.garsalor.diigomodule.diigobaseUI.widget.theme;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class DNestedScrollView extends NestedScrollView implements IThemedView {

    /**
     * Goes straight to the three-argument constructor with no attributes and default style 0.
     */
    public DNestedScrollView(Context context) {
        this(context, null, 0);
    }

    public DNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
