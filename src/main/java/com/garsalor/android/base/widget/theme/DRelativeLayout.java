/*
 * A relative layout that fills its background with the reading background color when constructed,
 * mapping the defaultBgColor name from a fresh PageSettingUtil to a color through
 * ThemedViewHelper.
 */
package com.garsalor.android.base.widget.theme;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garsalor.android.base.util.PageSettingUtil;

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
    public View getView() {
        return this;
    }

    @Override
    public void loadTheme(Resources.Theme theme) {
        // A new PageSettingUtil is made on each call, so calling loadTheme again picks up the
        // current setting; an unrecognised name falls back to white.
        PageSettingUtil pageSettingUtil = new PageSettingUtil();
        int bgColor = ThemedViewHelper.getReadBgColorByStrValue(pageSettingUtil.defaultBgColor);
        setBackgroundColor(bgColor);
    }
}
