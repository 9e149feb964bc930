/*
 * Image view that combines CheatSheet setup from its content description with measurement that
 * follows an aspect ratio through a FeatureAspectRatio helper. CheatSheet.setup runs only while
 * the view is clickable and its description is non-empty. That pair is rechecked at construction,
 * when the description changes and when clickability changes, so either can be set first.
 * Measurement runs the normal image view pass and then passes the specs to the helper.
 */
package co.selrania.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import co.selrania.android.ui.util.CheatSheet;

/**
 * An image view that sets up a {@link CheatSheet} with its contentDescription when clickable,
 * and supports an aspect ratio.
 */
public class NoveImageView extends AppCompatImageView implements FeatureAspectRatio.AspectRatioView {
    private final FeatureAspectRatio mFeatureAspectRatio;

    public NoveImageView(@NonNull Context context) {
        this(context,null, 0);
    }

    public NoveImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public NoveImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The helper is created right after the superclass constructor, before any measurement can
        // use it, and it reads the same attributes and default style.
        mFeatureAspectRatio = new FeatureAspectRatio(this);
        mFeatureAspectRatio.loadFromAttributes(attrs, defStyleAttr);

        CharSequence contentDescription = getContentDescription();
        if(!TextUtils.isEmpty(contentDescription) && isClickable()) {
            CheatSheet.setup(this, contentDescription);
        }
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        super.setContentDescription(contentDescription);
        if(!TextUtils.isEmpty(contentDescription) && isClickable()) {
            CheatSheet.setup(this, contentDescription);
        }
    }

    /**
     * Making the view clickable after the description was set still triggers setup; passing false
     * makes no call.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        CharSequence contentDescription = getContentDescription();
        if(!TextUtils.isEmpty(contentDescription) && isClickable()) {
            CheatSheet.setup(this, contentDescription);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mFeatureAspectRatio.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Goes straight to the superclass measurement, so a call from the helper does not recurse into
     * the override above.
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
