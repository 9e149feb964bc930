/*
 * Adjusts a view's measured size to a ratio after its normal measure pass. The host view creates
 * this object with itself, forwards its attributes to loadFromAttributes, and calls onMeasure
 * after its own measurement. onMeasure works out the missing dimension and runs the host's parent
 * measure again through onCallOnMeasure, with exact specs. The setters ask for a new layout only
 * when the value actually changes.
 */
package co.selrania.android.ui.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import co.selrania.android.library.ui.R;

/**
 * Keeps a view at a fixed aspect ratio (height / width). With the width dominant the height follows
 * the measured width; with the height dominant the width follows the measured height.
 * A ratio of 0 or less leaves the view's own measurement alone.
 */
public class FeatureAspectRatio {
    public static final int DOMINANT_MEASUREMENT_WIDTH = 0;
    public static final int DOMINANT_MEASUREMENT_HEIGHT = 1;

    /**
     * Implemented by the views using this feature, to let it run their parent measure pass.
     */
    public interface AspectRatioView {
        void onCallOnMeasure(int widthMeasureSpec, int heightMeasureSpec);
    }

    private final View mView;
    private float mAspectRatio = 0;
    private int mDominantMeasurement = DOMINANT_MEASUREMENT_WIDTH;

    /**
     * The intersection bound makes sure the view implements AspectRatioView, so the later cast in
     * onMeasure succeeds.
     */
    public <V extends View & AspectRatioView> FeatureAspectRatio(V view) {
        mView = view;
    }

    public void loadFromAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs, R.styleable.FeatureAspectRatio, defStyleAttr, 0);
        try {
            // Missing attributes keep the current values, which are 0 and width-dominant by
            // default.
            mAspectRatio = a.getFloat(R.styleable.FeatureAspectRatio_aspectRatio, mAspectRatio);
            mDominantMeasurement = a.getInt(R.styleable.FeatureAspectRatio_dominantMeasurement, mDominantMeasurement);
        } finally {
            a.recycle();
        }
    }

    /**
     * To be called after the view's own measure pass.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio <= 0) {
            return;
        }
        // These are the values the host's own pass just produced, which is why onMeasure must run
        // after that pass.
        int width = mView.getMeasuredWidth();
        int height = mView.getMeasuredHeight();
        // Any value other than HEIGHT falls to the width branch. With ratio 0.5625 and width 1080,
        // height is round(607.5) = 608; with height dominant, ratio 0.75 and height 600, width is
        // 800.
        if (mDominantMeasurement == DOMINANT_MEASUREMENT_HEIGHT) {
            width = Math.round(height / mAspectRatio);
        } else {
            height = Math.round(width * mAspectRatio);
        }
        ((AspectRatioView) mView).onCallOnMeasure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            mView.requestLayout();
        }
    }

    public int getDominantMeasurement() {
        return mDominantMeasurement;
    }

    public void setDominantMeasurement(int dominantMeasurement) {
        if (mDominantMeasurement != dominantMeasurement) {
            mDominantMeasurement = dominantMeasurement;
            mView.requestLayout();
        }
    }
}
