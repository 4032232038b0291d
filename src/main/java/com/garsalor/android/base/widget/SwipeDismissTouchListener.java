/*
 * Turns a mostly horizontal drag on one view into a dismiss gesture. ACTION_DOWN records the start
 * point and begins velocity tracking only if the callbacks allow dismissing the token. ACTION_MOVE
 * claims the gesture once it passes the touch slop mostly sideways, then moves and fades the view.
 * ACTION_UP chooses between sliding the view out and springing it back, and ACTION_CANCEL springs
 * it back. The velocity tracker doubles as the gesture-in-progress flag, and reset clears it
 * between gestures.
 */
package com.garsalor.android.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the user swipe a view sideways to dismiss it. A drag past half the view's width, or a
 * sideways fling, slides it out and calls onDismiss; a shorter drag springs it back. Taps are left
 * to the view's own click listener.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked once per touch-down, and false makes the listener ignore the rest of
     * that gesture. onDismiss runs only after the slide-out animation ends, with the view still
     * translated off to the side and fully transparent.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The fling threshold is sixteen times the platform minimum, so only a fast flick counts
        // as a dismiss fling.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Used as the duration of both the slide-out and the spring-back animations.
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Clamped to 1 so the alpha formula and the half-width test have a positive width before
        // the view has been laid out.
        int width = Math.max(mView.getWidth(), 1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                if (mCallbacks.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // Returning false on down leaves the touch to the view, so its own click handling
                // still gets the gesture.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // A swipe starts only when horizontal travel passes the slop and vertical travel
                // stays under half of it. With slop 24, dx 40 and dy 15 starts a swipe; dx 40 and
                // dy 25 does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    if (mView.getParent() != null) {
                        // Keeps a scrolling parent, such as a list, from intercepting the rest of
                        // the gesture.
                        mView.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The view must not take the swipe for a click.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    // Alpha falls linearly and reaches 0 at half the width. With width 600 and dx
                    // 150 it is 1 - 300 / 600 = 0.5, and any drag beyond 300 stays at 0.
                    mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
                    // Consuming moves while swiping keeps the view itself from scrolling or
                    // showing a pressed state.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                // 1000 gives velocities in pixels per second, the same unit as the fling limits
                // read from ViewConfiguration.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // A drag past half the width dismisses toward the drag direction whatever the
                // speed; with width 600 this needs |dx| > 300.
                if (Math.abs(deltaX) > width / 2 && mSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (mSwiping && mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
                    // A fling counts only while swiping, within both speed limits, more sideways
                    // than vertical, and in the same direction as the drag so far. A fling back
                    // toward the start therefore springs the view back.
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }
                // Captured because reset below clears mSwiping before the return value is chosen.
                boolean wasSwiping = mSwiping;
                if (dismiss) {
                    // Slides a full width toward the chosen side while fading out. The end
                    // listener removes itself so later animations on the same view do not call
                    // onDismiss again.
                    mView.animate().translationX(dismissRight ? width : -width).alpha(0).setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mView.animate().setListener(null);
                                    mCallbacks.onDismiss(mView, mToken);
                                }
                            });
                } else if (mSwiping) {
                    springBack();
                }
                // Runs at once, before the animation finishes; the end callback reads only final
                // fields, so it is unaffected.
                reset();
                if (wasSwiping) {
                    // A completed swipe consumes the up so the view does not treat it as a click;
                    // a touch that never became a swipe falls through.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }
                // A cancelled gesture always animates back, even when it had not started swiping.
                springBack();
                reset();
                break;
            }
        }
        return false;
    }

    private void springBack() {
        mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
    }

    /**
     * Recycles the tracker and nulls it; that null is what later MOVE, UP and CANCEL events test
     * to ignore the gesture.
     */
    private void reset() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownX = 0;
        mDownY = 0;
        mSwiping = false;
    }
}
