/*
 * A PopupWindow that also takes on the IView role, so a popup can serve as the view side of a
 * presenter. Every IView method here has an empty body, so toast and activity-launch requests sent
 * to a plain instance take no action unless a subclass overrides them.
 */
package com.garsalor.android.ui.share.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.PopupWindow;

import com.garsalor.diigobase.common.mvp.IView;

public class BasePopWindow extends PopupWindow implements IView{
    /**
     * Passes all three arguments straight to PopupWindow's constructor.
     */
    public BasePopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toast(@Nullable String text) {

    }

    @Override
    public void toast(@StringRes int msgId) {

    }

    @Override
    public void startActivity(Intent intent, Class activityClass, boolean isFinish) {

    }

    @Override
    public void startActivity(Class activityClass, boolean isFinish) {

    }

    @Override
    public void startActivityForResult(int requestCode, Intent intent, Class activityClass) {

    }

    @Override
    public void startActivityForResult(int requestCode, Class activityClass) {

    }
}
