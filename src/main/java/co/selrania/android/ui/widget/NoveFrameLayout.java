/*
 * Frame layout whose size can follow an aspect ratio, with the work delegated to a
 * FeatureAspectRatio helper. The constructors chain to the three-argument one, which creates the
 * helper after the superclass and loads its settings from the same attributes and default style.
 * Measurement runs the normal frame pass first and then passes the specs to the helper. The
 * getters and setters only forward to that helper.
 */
package co.selrania.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NoveFrameLayout extends FrameLayout implements FeatureAspectRatio.AspectRatioView {
    /* Core attributes */
    private final FeatureAspectRatio mFeatureAspectRatio;

    public NoveFrameLayout(@NonNull Context context) {
        this(context,null);
    }

    public NoveFrameLayout(@NonNull Context context,
                           @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public NoveFrameLayout(@NonNull Context context,
                           @Nullable AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
        // The helper is created before any measure pass can reach onMeasure, which dereferences
        // it.
        mFeatureAspectRatio = new FeatureAspectRatio(this);
        mFeatureAspectRatio.loadFromAttributes(attrs, defStyle);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mFeatureAspectRatio.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Calls the FrameLayout implementation directly, so a call from the helper does not recurse
     * into the onMeasure override above. The lint warning for calling onMeasure outside the
     * framework is suppressed for that reason.
     */
    @Override
    @SuppressLint("WrongCall")
    public void onCallOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //region Input/output

    /**
     * @return the desired aspect ratio as float
     */
    public float getAspectRatio() {
        return mFeatureAspectRatio.getAspectRatio();
    }

    /**
     * @param aspectRatio the desired aspect ratio as float
     */
    public void setAspectRatio(float aspectRatio) {
        mFeatureAspectRatio.setAspectRatio(aspectRatio);
    }

    /**
     * @return the dominant measurement
     */
    public int getDominantMeasurement() {
        return mFeatureAspectRatio.getDominantMeasurement();
    }

    /**
     * @param dominantMeasurement the desired dominant measurement
     */
    public void setDominantMeasurement(int dominantMeasurement) {
        mFeatureAspectRatio.setDominantMeasurement(dominantMeasurement);
    }

    //endregion
}
