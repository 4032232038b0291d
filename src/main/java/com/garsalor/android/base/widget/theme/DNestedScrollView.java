/*
 * A nested scroll view that paints its own background with the reading background color as soon as
 * it is built, taking the color name from PageSettingUtil and turning it into a color through
 * ThemedViewHelper.
 */
package com.garsalor.android.base.widget.theme;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import com.garsalor.android.base.util.PageSettingUtil;

public class DNestedScrollView extends NestedScrollView implements IThemedView {

    public DNestedScrollView(Context context) {
        this(context, null);
    }

    public DNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor chains here, so the background is set whichever constructor inflation
        // uses; a later change of the setting shows only after loadTheme runs again.
        loadTheme(null);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void loadTheme(Resources.Theme theme) {
        PageSettingUtil pageSettingUtil = new PageSettingUtil();
        int bgColor = ThemedViewHelper.getReadBgColorByStrValue(pageSettingUtil.defaultBgColor);
        setBackgroundColor(bgColor);
    }
}
