package com.garsalor.android.base.widget;

import android.graphics.RectF;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A PhotoViewAttacher that can open a long image filling the view's width at its top edge
 * (top crop) instead of fitting the whole image in the view.
 */
public class DPhotoViewAttacher extends PhotoViewAttacher {

    private final WeakReference<ImageView> imageViewRef;
    private boolean isSetTopCrop;
    private int lastWidth;
    private int lastHeight;

    public DPhotoViewAttacher(ImageView imageView) {
        super(imageView);
        imageViewRef = new WeakReference<>(imageView);
    }

    public void setIsSetTopCrop(boolean isSetTopCrop) {
        this.isSetTopCrop = isSetTopCrop;
    }

    /**
     * Rebuilds the base matrix for the current drawable (zoom reset) and applies the top crop if set.
     */
    public void setUpdateBaseMatrix() {
        update();
        if (isSetTopCrop) {
            cropToTop();
        }
    }

    @Override
    public void onGlobalLayout() {
        ImageView imageView = imageViewRef.get();
        boolean sizeChanged = imageView != null
                && (imageView.getWidth() != lastWidth || imageView.getHeight() != lastHeight);
        // On a size change the base matrix is rebuilt, which drops the crop, so it is applied again.
        super.onGlobalLayout();
        if (sizeChanged) {
            lastWidth = imageView.getWidth();
            lastHeight = imageView.getHeight();
            if (isSetTopCrop) {
                cropToTop();
            }
        }
    }

    private void cropToTop() {
        ImageView imageView = imageViewRef.get();
        RectF rect = getDisplayRect();
        if (imageView == null || rect == null || rect.width() <= 0) {
            return;
        }
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        if (viewWidth <= 0) {
            return;
        }
        float scale = viewWidth / rect.width();
        if (scale <= 1f) {
            return;
        }
        if (scale > getMaximumScale()) {
            setMaximumScale(scale);
        }
        // Zooming about the image's top center keeps its top edge at the top of the view.
        setScale(scale, rect.centerX(), rect.top, false);
    }
}
