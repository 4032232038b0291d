/*
 * Contract for views that can expose themselves and reapply a theme.
 */
package com.garsalor.android.base.widget.theme;

import android.content.res.Resources;
import android.view.View;

public interface IThemedView {
    View getView();
    void loadTheme(Resources.Theme theme);
}
