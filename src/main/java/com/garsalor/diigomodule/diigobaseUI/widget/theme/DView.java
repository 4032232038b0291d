/*
 * A plain View that implements IThemedView, chaining every constructor into the three-argument
 * form, which calls loadTheme(null) after the View is built.
 */
package com.garsalor.diigomodule.diigobaseUI.widget.theme;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

public class DView extends View implements IThemedView {

    public DView(Context context) {
        this(context, null);
    }

    public DView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTheme(null);
    }

    @Override
    public void loadTheme(Resources.Theme theme) {

    }

    /**
     * Returns this View so IThemedView callers need no cast.
     */
    @Override
    public View getView() {
        return this;
    }
}
