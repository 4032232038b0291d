/*
 * Contract for widgets that accept a theme and expose their own View.
 */
package com.garsalor.diigomodule.diigobaseUI.widget.theme;

import android.content.res.Resources;
import android.view.View;

public interface IThemedView {
    void loadTheme(Resources.Theme theme);
    View getView();
}
