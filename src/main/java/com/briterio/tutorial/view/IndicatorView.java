/*
 * Draws a row of equal dots centred in the view, one per page, with the dot at the selected index
 * in opaque white and the rest in translucent white. Callers pass the page count and the selection
 * through init(int, int). That call stores them, hides the view when there are fewer than two
 * pages, and asks for a new measure and draw. onMeasure and onDraw compute the row width with the
 * same formula, so the drawn row matches the measured size.
 */
package com.briterio.tutorial.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.application.util.ScreenUtils;

/**
 * A row of page dots: one per page, the selected one filled, the others faded.
 */
public class IndicatorView extends View {

    private int mCount;
    private int mSelectedPosition;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDotRadius;
    private float mDotSpacing;

    public IndicatorView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public IndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        mDotRadius = ScreenUtils.dp2px(context, 3f);
        mDotSpacing = ScreenUtils.dp2px(context, 8f);
    }

    /**
     * @param count            number of pages
     * @param selectedPosition index of the current page
     */
    public void init(int count, int selectedPosition) {
        mCount = count;
        mSelectedPosition = selectedPosition;
        // A single page needs no indicator.
        setVisibility(count > 1 ? VISIBLE : INVISIBLE);
        // INVISIBLE, unlike GONE, keeps the measured space. requestLayout is needed because the
        // width depends on the count, and invalidate because the selection can change while the
        // size stays the same.
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return mCount;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is count diameters plus one gap between each pair of dots. For 3 dots of radius
        // 3 px and gaps of 8 px that is 18 + 16 = 34 px before padding; a count of 0 gives the
        // padding alone.
        int width = (int) (mCount * 2 * mDotRadius + Math.max(0, mCount - 1) * mDotSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mDotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = mCount * 2 * mDotRadius + Math.max(0, mCount - 1) * mDotSpacing;
        // The row is centred across the full width, with no padding subtracted, and x starts at
        // the first dot's centre, one radius in. Each step moves one diameter plus one gap. A
        // selected index outside 0..count-1 leaves every dot faded.
        float x = (getWidth() - rowWidth) / 2f + mDotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelectedPosition ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x, y, mDotRadius, mPaint);
            x += 2 * mDotRadius + mDotSpacing;
        }
    }
}
