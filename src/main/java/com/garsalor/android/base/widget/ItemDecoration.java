/*
 * Divider decoration for lists that only overrides the divider tint, returning the line_clr color
 * for every divider.
 */
package com.garsalor.android.base.widget;

import android.content.Context;

import com.garsalor.android.R;
import com.garsalor.android.base.util.ColorUtil;
import com.garsalor.diigobase.widget.recyclerview.DividerItemDecoration;

public class ItemDecoration extends DividerItemDecoration{
    public ItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public int onTintDivider() {
        return ColorUtil.getColor(R.color.line_clr);
    }
}
