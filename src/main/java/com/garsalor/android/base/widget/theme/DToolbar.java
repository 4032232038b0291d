/*
 * A support toolbar that sets its background to the reading background color on construction, so
 * it matches the other themed views built from the same PageSettingUtil setting.
 */
package com.garsalor.android.base.widget.theme;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.garsalor.android.base.util.PageSettingUtil;

public class DToolbar extends Toolbar implements IThemedView {

    public DToolbar(Context context) {
        this(context, null);
    }

    public DToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTheme(null);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void loadTheme(Resources.Theme theme) {
        // Unlike the other themed views, the settings object here is built from this view's
        // context; the chosen name then goes through ThemedViewHelper, which falls back to white.
        PageSettingUtil pageSettingUtil = new PageSettingUtil(getContext());
        int bgColor = ThemedViewHelper.getReadBgColorByStrValue(pageSettingUtil.defaultBgColor);
        setBackgroundColor(bgColor);
    }

}
