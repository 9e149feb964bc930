/*
 * A seek bar that maps a user range [min, max] onto the platform's zero-based range, and on API
 * 21+ draws its own grey track with coloured cue marks. setMin and setMax keep both bounds and set
 * the platform max to max - min. setProgressCompat, getProgressCompat and the wrapped change
 * listener subtract or add min. Cue drawing first needs setCuePoints, which lazily creates the
 * paints and swaps the progress drawable. onDraw then draws the line and cues, and super draws the
 * bar over them.
 */
package co.selrania.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.library.ui.R;

public class NoveSeekBar extends AppCompatSeekBar {
    /**
     * Both bounds are in user units; the platform only ever sees the difference mMaximum -
     * mMinimum.
     */
    private int mMinimum = 0;
    private int mMaximum = 0;
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener;

    //Advanced attrs
    private Integer[] mCuePoints;

    private Paint mPaint;
    private Paint mCuePaint;
    /**
     * This is the cue mark length in pixels, 5dp once initCuePoint has run; mCueMargin is the gap
     * kept on each side of a mark.
     */
    private float mCueWidth;
    private float mCueMargin;

    public NoveSeekBar(Context context) {
        super(context);
        init();
    }

    public NoveSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoveSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The bound is seeded from the platform default, so with min 0 the user max equals the
        // platform max.
        mMaximum = super.getMax();
        // The internal listener goes to super because the overridden setter only stores the outer
        // one. Progress is shifted back to user units: with min 10, platform progress 5 reaches
        // the listener as 15.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onProgressChanged(seekBar, progress + mMinimum, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setProgressBackgroundColor(int color) {
        if (mPaint != null) {
            mPaint.setColor(color);
            invalidate();
        }
    }

    public void setCueColor(int color) {
        if (mCuePaint != null) {
            mCuePaint.setColor(color);
            invalidate();
        }
    }

    public void setCueWidth(float cueWidth) {
        mCueWidth = cueWidth;
        invalidate();
    }

    public void setCueMargins(float cueMargin) {
        mCueMargin = cueMargin;
        invalidate();
    }

    /**
     * Paints are created before the points are stored; passing null clears the cues, and the plain
     * track line still draws once the paints exist.
     */
    public void setCuePoints(@Nullable Integer[] cuePoints) {
        initCuePoint();

        mCuePoints = cuePoints;
        invalidate();
    }

    @TargetApi(21)
    private void initCuePoint() {
        // Below API 21 no paints are created, so the colour setters do nothing and onDraw adds no
        // line.
        if(!isLollipopPlus()) {
            return;
        }

        // A null mPaint marks the first call, so the drawable swap and the 5dp and 2dp defaults
        // happen only once.
        if (mPaint == null) {
            setProgressDrawable(getResources().getDrawable(R.drawable.appstrakt_seekbar, getContext().getTheme()));
            mCueWidth = ScreenUtils.dp2px(getContext(), 5.0F);

            mPaint = new Paint();
            mPaint.setColor(0xFF808080);
            mPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 2.0F));

            mCuePaint = new Paint();
            mCuePaint.setColor(0xFFEAA712);
            mCuePaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 2.0F));
        }
    }

    private boolean isLollipopPlus() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    /**
     * The value is in user units: with min 10, setProgressCompat(15) sets platform progress 5.
     */
    public synchronized void setProgressCompat(int progress) {
        setProgress(progress - mMinimum);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mSeekBarChangeListener = listener;
    }

    @Override
    public synchronized void setMax(int maximum) {
        // This uses the current minimum: with min 10, setMax(110) gives a platform max of 100.
        super.setMax(maximum - mMinimum);
        mMaximum = maximum;
    }

    @Override
    public void setMin(int minimum) {
        mMinimum = minimum;
        super.setMax(mMaximum - mMinimum);
    }

    public int getProgressCompat() {
        return super.getProgress() + mMinimum;
    }

    @Override
    public synchronized int getMax() {
        // Returns the shifted platform value, which the thumb and touch math rely on.
        return super.getMax();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getHeight() / 2;
        float start = getPaddingLeft();

        if (mCuePoints != null && mCuePoints.length > 0) {
            if(isLollipopPlus()) {
                // A cue takes its own width plus a margin on both sides: a 10px width with a 4px
                // margin needs 18px.
                float cueMargins = mCueWidth + mCueMargin * 2;

                // Disabled bars draw at alpha 85 of 255.
                mPaint.setAlpha(isEnabled() ? 255 : 85);
                mCuePaint.setAlpha(isEnabled() ? 255 : 85);

                if (mCuePoints != null) {
                    for (Integer cuePoint : mCuePoints) {
                        // The position is taken within the user range: with min 0, max 100 and cue
                        // 25, the ratio is 0.25, a quarter of the available width.
                        float ratio = ((float) cuePoint.intValue() - mMinimum) / (mMaximum - mMinimum);
                        float part = getPaddingLeft() + (available * ratio);

                        // The grey segment runs from the end of the previous gap to just before
                        // this cue's gap. start then jumps past the gap, and the cue is centred on
                        // its position.
                        float to = part - (cueMargins) / 2;
                        canvas.drawLine(start, top, to, top, mPaint);

                        start = to + cueMargins;
                        to = part - mCueWidth / 2;
                        canvas.drawLine(to, top, to + mCueWidth, top, mCuePaint);
                    }
                }

                // After the last cue, the grey track closes up to the right padding edge.
                canvas.drawLine(start, top, getWidth() - getPaddingRight(), top, mPaint);
            }
        } else if(mPaint != null && isLollipopPlus()){
            canvas.drawLine(start, top, getWidth() - getPaddingRight(), top, mPaint);
        }

        // super draws after the custom lines, so the thumb and progress sit on top of them.
        super.onDraw(canvas);
    }
}
