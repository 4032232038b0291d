/*
 * Wraps ImageView so that a delegate hears of each new drawable. Both overrides notify after the
 * super call, so getDrawable already returns the new image; setImageBitmap is covered because
 * ImageView passes it through setImageDrawable.
 */
package com.garsalor.android.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells its delegate whenever its drawable changes (setImageBitmap,
 * setImageResource, setImageDrawable).
 */
public class DImageView extends ImageView {

    public interface Delegate {
        void onDrawableChanged(Drawable drawable);
    }

    /**
     * Only one delegate is held; setDelegate replaces it, and passing null stops notifications.
     */
    private Delegate delegate;

    public DImageView(Context context) {
        super(context);
    }

    public DImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        notifyDrawableChanged();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        notifyDrawableChanged();
    }

    private void notifyDrawableChanged() {
        // Called from the super constructor too, before the delegate exists.
        if (delegate != null) {
            // Passes getDrawable(), which is null when the image was cleared.
            delegate.onDrawableChanged(getDrawable());
        }
    }
}
