/*
 * A FrameLayout that keeps views in an inner container and moves each one around its own center on
 * a circle. Each orbiting view carries a tag with its orbit radius, a random start angle and a
 * random speed factor; start() recomputes these tags for every view and then starts a linear
 * animator whose updates place each view on its circle. An optional pulse animator scales the
 * views and the background between 0.8 and 1, and its latest value also shrinks the orbit radius.
 * Both animators are cancelled when the view leaves the window.
 */
package com.briterio.intake.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.base.R;

import java.util.Random;

/**
 * Shows a rotating galaxy
 */
public class GalaxyLayout extends FrameLayout {

    private ValueAnimator mRotatingAnimator;
    private ValueAnimator mScaleAnimator;
    /**
     * Latest pulse value, between 0.8 and 1; it multiplies every orbit radius and stays 1 until
     * pulsing first runs.
     */
    private float mCurrentScale = 1;
    private FrameLayout mChildLayout;

    private View mBackground;
    private boolean mShouldPulse;

    /**
     * Gap in pixels (20dp) added to every computed orbit radius.
     */
    private float mMinPadding;

    public GalaxyLayout(Context context) {
        super(context);
        mMinPadding = ScreenUtils.dp2px(getContext(), 20);
        init(context, null);
    }

    public GalaxyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinPadding = ScreenUtils.dp2px(getContext(), 20);
        init(context, attrs);
    }

    public GalaxyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMinPadding = ScreenUtils.dp2px(getContext(), 20);
        init(context, attrs);
    }

    @TargetApi(21)
    public GalaxyLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mMinPadding = ScreenUtils.dp2px(getContext(), 20);
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Moving the background to index 0 makes it draw first, beneath the orbit container that
        // init already added.
        mBackground = findViewById(R.id.rotatinglayout_background);
        if (mBackground != null) {
            removeView(mBackground);
            addView(mBackground, 0);
        }
    }

    /**
     * init the view. This creates the child container and the animators
     *
     * @param context the context to be used
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Container for the orbiting views; it is added during construction, so it comes before
        // any children added by inflation.
        mChildLayout = new FrameLayout(context);
        mChildLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mChildLayout);

        // Goes 0.8 to 1 and back, 1.5 seconds each way, without end.
        mScaleAnimator = ValueAnimator.ofFloat(0.8f, 1f);
        mScaleAnimator.setDuration(1500);
        mScaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mScaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentScale = (float) animation.getAnimatedValue();

                for (int i = 0; i < mChildLayout.getChildCount(); i++) {
                    View view = mChildLayout.getChildAt(i);

                    view.setScaleX((float) animation.getAnimatedValue());
                    view.setScaleY((float) animation.getAnimatedValue());
                }
                mBackground.setScaleX((float) animation.getAnimatedValue());
                mBackground.setScaleY((float) animation.getAnimatedValue());
            }
        });

        // One sweep of 0 to 360 takes 1000*60*24 = 1,440,000 ms, which is 24 minutes; the linear
        // interpolator keeps the rate even.
        mRotatingAnimator = ValueAnimator.ofFloat(0f, 360f);
        mRotatingAnimator.setDuration(1000 * 60 * 24);
        mRotatingAnimator.setRepeatCount(ValueAnimator.RESTART);
        mRotatingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRotatingAnimator.setInterpolator(new LinearInterpolator());
        mRotatingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onDegreesUpdated((float) animation.getAnimatedValue());
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the update listeners from moving views once this layout is off screen.
        if (mRotatingAnimator.isStarted()) {
            mRotatingAnimator.cancel();
        }
        if (mScaleAnimator.isStarted()) {
            mScaleAnimator.cancel();
        }
    }

    /**
     * Method called whenever the rotating animation is making progress
     */
    private void onDegreesUpdated(float degrees) {
        for (int i = 0; i < mChildLayout.getChildCount(); i++) {
            View view = mChildLayout.getChildAt(i);
            AsteroidInfo info = (AsteroidInfo) view.getTag();

            // The sweep value is used directly as radians, scaled by the view's speed factor.
            // Example: degrees 90, offset 10, fraction 1.0 gives 100 rad. A full sweep of 360
            // therefore moves a view about 57 turns times its fraction.
            double rad = (degrees + info.offset) * info.fraction;
            double cosX = Math.cos(rad);
            double sinY = Math.sin(rad);

            // Centers the view vertically (half the height less the top padding, minus half the
            // view height) and then shifts it by radius * sin * pulse scale; the next line does
            // the same horizontally with cos.
            view.setY((float) (((getMeasuredHeight() - getPaddingTop()) / 2f - view.getMeasuredHeight() / 2) + (info.radius * sinY * mCurrentScale)));
            view.setX((float) (((getMeasuredWidth() - getPaddingLeft()) / 2f - view.getMeasuredWidth() / 2) + (info.radius * cosX * mCurrentScale)));
        }
    }

    /**
     * Start the rotating animation!
     */
    public void start() {
        // Each start gives every view a new tag. Passing index i makes the radius the view's own
        // width plus the widths of the views before it, so the orbits stack outward.
        Random random = new Random();

        for (int i = 0; i < mChildLayout.getChildCount(); i++) {
            View view = mChildLayout.getChildAt(i);
            AsteroidInfo info = new AsteroidInfo();
            info.radius = calculateRadius(view, i);
            // Start offset is 0 to 359; the speed factor lies in [0.5, 1.5).
            info.offset = random.nextInt(360);
            info.fraction = 0.5f + random.nextFloat();

            view.setTag(info);
        }

        if (mShouldPulse) {
            mScaleAnimator.start();
        }

        mRotatingAnimator.start();
    }

    /**
     * Pulsing starts at once only while the rotation runs; otherwise start() picks up the flag
     * later.
     */
    public void setPulsing(boolean pulsing){
        mShouldPulse = pulsing;

        if (pulsing && mRotatingAnimator.isStarted()) {
            mScaleAnimator.start();
        } else if (!pulsing) {
            mScaleAnimator.cancel();
        }
    }

    /**
     * Animator.pause and resume need API 19, hence the annotation on both methods.
     */
    @TargetApi(19)
    public void pause() {
        if (mShouldPulse) {
            mScaleAnimator.pause();
        }
        mRotatingAnimator.pause();
    }

    @TargetApi(19)
    public void resume() {
        if (mShouldPulse) {
            mScaleAnimator.resume();
        }
        mRotatingAnimator.resume();
    }

    public void cancel(){
        if (mShouldPulse) {
            mScaleAnimator.cancel();
        }
        mRotatingAnimator.cancel();
    }

    /**
     * Add an asteroid to the animation
     *
     * @param asteroid the child view.
     */
    public void addAsteroid(@NonNull View asteroid) {
        addChildView(asteroid);
    }

    /**
     * Add an asteroid to the animation
     *
     * @param childView the child view.
     */
    public void addChildView(@NonNull View childView) {
        if (mChildLayout != null) {
            Random random = new Random();
            AsteroidInfo info = new AsteroidInfo();
            // Passing count + 1 lets the loop in calculateRadius add every existing view. Example:
            // existing widths 40 and 60 and a new width of 50 give 150 plus the minimum padding.
            info.radius = calculateRadius(childView, mChildLayout.getChildCount() + 1);
            info.offset = random.nextInt(360);
            info.fraction = 0.5f + random.nextFloat();

            childView.setTag(info);

            mChildLayout.addView(childView);
        }
    }

    /**
     * Sums the new view's width and the widths of the first childrenToMeasure container children,
     * then adds mMinPadding. Example: widths 30, 40, 50 with index 2 give 50 + 30 + 40 = 120 plus
     * the padding.
     */
    private float calculateRadius(View newView, int childrenToMeasure) {
        int radius;
        if(newView.getMeasuredWidth() == 0){
            // A view that was never measured reports width 0, so it is measured with unspecified
            // specs (0, 0) to get its natural width.
            newView.measure(0,0);
        }
        radius = newView.getMeasuredWidth();
        for (int i = 0; i < mChildLayout.getChildCount(); i++) {
            if(i<childrenToMeasure){
                radius += mChildLayout.getChildAt(i).getMeasuredWidth();
            }else{
                return mMinPadding + radius;
            }
        }
        return mMinPadding + radius;
    }

    /**
     * Delete all views added to this layout.
     */
    public void removeAllChildViews() {
        if (mChildLayout != null) {
            mChildLayout.removeAllViews();
        }
    }

    /**
     * Delete all views added to this layout.
     */
    public void removeAllAsteroids() {
        removeAllChildViews();
    }

    /**
     * Get the child frame layout of this view
     */
    public FrameLayout getChildContainer(){
        return mChildLayout;
    }

    /**
     * A class to store info about the asteroids (views)
     */
    private class AsteroidInfo {
        /**
         * Start angle added to the sweep value; radius is in pixels; fraction is the speed factor.
         */
        public int offset;
        public float radius;
        public float fraction;
    }
}
