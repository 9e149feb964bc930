/*
 * Animates a view's layout width and height from start values to end values, writing linearly
 * blended sizes into its layout params on each animator frame. A ValueAnimator supplies the
 * progress fraction. Each update applies the sizes, requests a layout and passes the truncated
 * integers to an optional listener. Duration defaults to 300 ms.
 */
package com.briterio.intake.util;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ResizeAnimation {

    private final ValueAnimator mAnimator;
    private float mToHeight;
    private float mToWidth;
    private float mFromHeight;
    private float mFromWidth;
    private View mView;
    private UpdateListener mUpdateListener;

    public interface UpdateListener {
        void onAnimationUpdate(int width, int height);
    }

    /**
     * Values are written straight into layout params, so they act as pixels.
     */
    public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight) {
        mToHeight = toHeight;
        mToWidth = toWidth;
        mFromHeight = fromHeight;
        mFromWidth = fromWidth;
        mView = v;

        // Only the animated fraction is read below, so the single target value just gives the
        // animator something to run.
        mAnimator = ValueAnimator.ofFloat(1f);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With the default interpolator this runs from 0 to 1; other interpolators may
                // reshape or overshoot it.
                float interpolatedTime = animation.getAnimatedFraction();
                // Example: from 100 to 300 at fraction 0.25 gives (300 - 100) * 0.25 + 100 = 150.
                float height = (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
                float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
                // The view must already have layout params, or the writes below fail.
                ViewGroup.LayoutParams p = mView.getLayoutParams();
                // Casting truncates toward zero, so 150.9 becomes 150.
                p.height = (int) height;
                p.width = (int) width;
                // Needed so the changed params are measured and laid out again.
                mView.requestLayout();
                if (mUpdateListener != null) {
                    // The listener receives the integer sizes actually applied, not the float
                    // values.
                    mUpdateListener.onAnimationUpdate(p.width, p.height);
                }
            }
        });
    }

    public void setDuration(int duration) {
        mAnimator.setDuration(duration);
    }

    public void start() {
        mAnimator.start();
    }

    public void setInterpolator(@NonNull TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void setUpdateListener(@Nullable UpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

}
