/*
 * A text view that adds a custom typeface, underline and all-caps through a
 * SpannableStringBuilder, HTML text, outlined text, an anti-alias draw filter, animated text
 * colour, visibility rules for empty text, and focus scaling. Custom attributes are read at
 * construction and on each setTextAppearance. After that, the appearance's line spacing is
 * applied, but only if the view's spacing is still the default. onDraw can draw a stroke pass in
 * the stroke colour, restore the colours, then draw the normal fill unless stroke-only is set.
 */
package co.selrania.android.ui.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.library.ui.R;
import co.selrania.android.ui.text.SpannableStringBuilder;

public class NoveTextView extends AppCompatTextView {

    // custom attrs
    private Boolean mAllCaps           = false;
    private boolean mUnderline         = false;
    private boolean mAntiAlias         = false;
    /**
     * A width of -1 (or any value up to 0) means no outline, because onDraw strokes only above 0.
     * The colour -1 is 0xFFFFFFFF, opaque white.
     */
    private int     mStrokeWidth       = -1;
    private int     mStrokeColor       = -1;
    /**
     * This holds one of the JOIN_ constants below; any other value is drawn as a miter join.
     */
    private int     mStrokeJoin        = 0;
    private boolean mStrokeOnly        = false;

    public static final int JOIN_MITER = 0;
    public static final int JOIN_ROUND = 1;
    public static final int JOIN_BEVEL = 2;

    // animation
    private ObjectAnimator mColorAnimator;

    /**
     * This is a one-element array, so the textAppearance resource id is read at index 0.
     */
    public static final int[] ANDROID_ATTR_TEXT_APPEARANCE = new int[] {
            android.R.attr.textAppearance
    };

    /**
     * Indices 0 and 1 are the ones the switch in applyTextAppearance(int) matches.
     */
    static final int[] EXTRA_TEXT_APPEARANCE = new int[] {
            android.R.attr.lineSpacingExtra,
            android.R.attr.lineSpacingMultiplier,
    };

    public NoveTextView(Context context) {
        super(context);
        construct(context, null, 0);
    }

    public NoveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context, attrs, 0);
    }

    public NoveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context, attrs, defStyle);
    }

    private void construct(Context context, AttributeSet attrs, int defStyleAttr) {
        // In the first pass the custom attributes come from the XML and the style, and
        // applyTextAppearance recycles the array.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NoveTextView, 0, defStyleAttr);
        applyTextAppearance(a);

        int appearanceId = -1;
        // The second pass only looks up the textAppearance id, -1 when absent. If reading it
        // throws, construction returns without applying line spacing.
        a = context.obtainStyledAttributes(attrs, ANDROID_ATTR_TEXT_APPEARANCE);
        if (a != null) {
            try {
                appearanceId = a.getResourceId(0 /* android.R.attr.textAppearance */, -1);
            } catch (Exception e) {
                return;
            } finally {
                a.recycle();
            }
        }
        applyTextAppearance(appearanceId);
    }

    private void applyTextAppearance(TypedArray a) {
        try {
            // Stroke attributes default to their current values, so a later appearance without
            // them keeps them. Underline and all-caps default to false, so such an appearance
            // turns them off.
            if (!isInEditMode()) {
                String typeface = a.getString(R.styleable.NoveTextView_typeface);
                if (typeface != null) {
                    setTypeface(TypefaceUtils.load(getContext(), typeface));
                }
            }

            mUnderline   = a.getBoolean(R.styleable.NoveTextView_underline, false);
            String html  = a.getString(R.styleable.NoveTextView_html);
            mAllCaps     = a.getBoolean(R.styleable.NoveTextView_textAllCapsCompat, false);
            mAntiAlias   = a.getBoolean(R.styleable.NoveTextView_antiAlias, false);
            mStrokeColor = a.getColor(R.styleable.NoveTextView_strokeColor, mStrokeColor);
            mStrokeWidth = a.getDimensionPixelSize(R.styleable.NoveTextView_strokeWidth, mStrokeWidth);
            mStrokeOnly  = a.getBoolean(R.styleable.NoveTextView_strokeOnly, mStrokeOnly);
            mStrokeJoin  = a.getInt(R.styleable.NoveTextView_strokeJoin, mStrokeJoin);

            if (mUnderline || mAllCaps) {
                // The current text is rewrapped so the new underline or caps flags reach text that
                // was set before these attributes were read.
                SpannableString spannableString = new SpannableString(getText());
                setTextCompat(spannableString);
            }

            // HTML is applied after the rewrap, so it replaces the text; it is uppercased when
            // all-caps is on.
            if (html != null) {
                setHtml(html);
            }

            // Run through the setters so the view redraws; a stroke width given here also updates
            // the shadow layer, and without one a shadow declared in XML stays.
            setStrokeOnly(mStrokeOnly);
            setStrokeColor(mStrokeColor);
            if (a.hasValue(R.styleable.NoveTextView_strokeWidth)) {
                setStrokeWidth(mStrokeWidth);
            }
        } finally {
            a.recycle();
        }
    }

    private void applyTextAppearance(@StyleRes int resId) {
        // Only line spacing is read from the appearance style, because the platform call does not
        // take line spacing from a text appearance.
        TypedArray a = getContext().obtainStyledAttributes(resId, EXTRA_TEXT_APPEARANCE);
        if (a != null) {
            int lineSpacingExtra = 0;
            float lineSpacingMultiplier = 1.0f;
            // Only the attributes the style actually defines are visited, so an absent one keeps 0
            // or 1.0.
            for (int i = 0; i < a.getIndexCount(); i++) {
                int j = a.getIndex(i);
                switch (j) {
                    case 0: // android.R.attr.lineSpacingExtra
                        lineSpacingExtra = a.getDimensionPixelSize(j, lineSpacingExtra);
                        break;
                    case 1: // android.R.attr.lineSpacingMultiplier:
                        lineSpacingMultiplier = a.getFloat(j, lineSpacingMultiplier);
                        break;
                }
            }
            a.recycle();

            // Only apply the appearance's line spacing when the view still has the default spacing
            if (Build.VERSION.SDK_INT >= 16) {
                float lineSpacingExtraCompat = getLineSpacingExtra();
                float lineSpacingMultiplierCompat = getLineSpacingMultiplier();

                // For example, a view at extra 0 and multiplier 1 with an appearance giving 4px
                // and 1.2 takes 4px and 1.2. A view already at 2px extra ignores the appearance.
                if (lineSpacingExtraCompat == 0.0f && lineSpacingMultiplierCompat == 1.0f) {
                    setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
                }
            }
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        // The order is: platform appearance, then the custom attributes, then line spacing.
        super.setTextAppearance(context, resId);

        TypedArray a = context.obtainStyledAttributes(resId, R.styleable.NoveTextView);
        applyTextAppearance(a);

        applyTextAppearance(resId);
    }

    @Override
    public void setTextAppearance(@StyleRes int resId) {
        super.setTextAppearance(resId);

        TypedArray a = getContext().obtainStyledAttributes(resId, R.styleable.NoveTextView);
        applyTextAppearance(a);

        applyTextAppearance(resId);
    }

    public void setHtml(String html) {
        // Caps are applied to the raw markup before parsing, and the text goes straight to super,
        // so the underline flag has no effect here.
        if (mAllCaps) {
            super.setText(Html.fromHtml(html.toUpperCase()));
        } else {
            super.setText(Html.fromHtml(html));
        }
    }

    public void setHtml(String html, BehaviorOnEmpty behaviorOnEmpty) {
        // Null or whitespace-only HTML counts as empty. Unlike the setText overloads, non-empty
        // HTML does not force the view visible.
        if (html != null && html.trim().length() > 0) {
            setHtml(html);
        } else {
            handleBehavior(behaviorOnEmpty);
        }
    }

    public enum BehaviorOnEmpty {IGNORE, VISIBLE, INVISIBLE, GONE}

    public void setText(String text, BehaviorOnEmpty behaviorOnEmpty) {

        // A whitespace-only string counts as empty: "  " triggers the empty behaviour.
        if (text != null && text.trim().length() > 0) {
            setTextInternal(text);
            setVisibility(VISIBLE);
        } else {
            handleBehavior(behaviorOnEmpty);
        }
    }

    public void setText(CharSequence text, BehaviorOnEmpty behaviorOnEmpty) {
        // Only null or zero-length text counts as empty here, so "  " is shown and makes the view
        // visible.
        if (text != null && !TextUtils.isEmpty(text)) {
            setTextInternal(text);
            setVisibility(VISIBLE);
        } else {
            handleBehavior(behaviorOnEmpty);
        }
    }

    private void setTextInternal(CharSequence text) {
        // Without either flag the text is set as given; otherwise the builder applies caps and
        // underline as the flags ask.
        if (!mAllCaps && !mUnderline) {
            setText(text);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(getContext(), text);
            if (mAllCaps) {
                builder.toUpperCase();
            }
            if (mUnderline) {
                builder.underline();
            }
            setText(builder.build());
        }
    }

    private void setTextInternal(Spannable text) {
        // A Spannable always goes through the builder, even with both flags off.
        SpannableStringBuilder builder = new SpannableStringBuilder(getContext(), text);
        if (mAllCaps) {
            builder.toUpperCase();
        }
        if (mUnderline) {
            builder.underline();
        }
        setText(builder.build());
    }

    public void setTextCompat(String text) {
        setTextInternal(text);
    }

    public void setTextCompat(Spannable text) {
        setTextInternal(text);
    }

    /**
     * IGNORE leaves the current visibility untouched.
     */
    private void handleBehavior(BehaviorOnEmpty behaviorOnEmpty) {
        switch (behaviorOnEmpty) {
            case IGNORE:
                break;
            case VISIBLE:
                setVisibility(VISIBLE);
                break;
            case INVISIBLE:
                setVisibility(INVISIBLE);
                break;
            case GONE:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * input true will make this textview use anti alias.
     */
    public void setAntiAlias(boolean isAntiAlias) {
        // There is no invalidate here, so the change shows on the next draw.
        mAntiAlias = isAntiAlias;
    }

    /**
     * return true if current TextView enable anti alias.
     */
    public boolean getAntiAlias() {
        return mAntiAlias;
    }

    public void setTextColor(int color, long durationInMilli) {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        setTextColor(color, durationInMilli, interpolator);
    }

    public void setTextColor(int color, long durationInMilli, Interpolator interpolator) {
        // The property adapts getCurrentTextColor and setTextColor so the animator can read the
        // start colour and write each frame.
        Property<TextView, Integer> colorProperty = new Property<TextView, Integer>(int.class, "textColor") {
            @Override
            public Integer get(TextView textView) {
                return textView.getCurrentTextColor();
            }

            @Override
            public void set(TextView textView, Integer color) {
                textView.setTextColor(color);
            }
        };

        // A running animation is ended, which jumps to its end colour, so two animators never
        // write the colour at once.
        if (mColorAnimator != null && mColorAnimator.isRunning()) {
            mColorAnimator.end();
        }

        // Only the end value is given, so the animation starts from the current text colour.
        // ArgbEvaluator blends each channel instead of the raw int.
        mColorAnimator = ObjectAnimator.ofInt(this, colorProperty, color);
        mColorAnimator.setDuration(durationInMilli);
        mColorAnimator.setEvaluator(new ArgbEvaluator());
        mColorAnimator.setInterpolator(interpolator);

        mColorAnimator.start();
    }

    public void setStrokeOnly(boolean only) {
        mStrokeOnly = only;
        invalidate();
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        // This sets a shadow of radius equal to the width with colour 0, fully transparent, and
        // replaces any shadow set earlier.
        setShadowLayer(width, 0, 0, 0);
        invalidate();
    }

    public void setStrokeJoin(int joinStyle) {
        mStrokeJoin = joinStyle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // If measuring throws IndexOutOfBoundsException, the text is replaced by its plain
            // string, dropping all spans, and measured again.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Selectable text never scales. Focus grows the view to 1.2 at elevation 20 over 200ms,
        // and losing focus returns it to 1.0 at elevation 1; a running animation is cancelled
        // first.
        if (!isTextSelectable()) {
            if (focused) {
                ViewCompat.animate(this)
                        .cancel();
                ViewCompat.animate(this)
                        .scaleX(1.2F)
                        .scaleY(1.2F)
                        .translationZ(20.0F)
                        .setDuration(200L);
            } else {
                ViewCompat.animate(this)
                        .cancel();
                ViewCompat.animate(this)
                        .scaleX(1.0F)
                        .scaleY(1.0F)
                        .translationZ(1.0F)
                        .setDuration(200L);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mAntiAlias) {
            // The filter adds the anti-alias flag to every paint drawn on this canvas by this
            // view.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline pass sets the paint to STROKE with the chosen join, draws in the stroke
        // colour, then restores the style and the full colour list.
        if (mStrokeWidth > 0) {
            ColorStateList textColors      = getTextColors();
            TextPaint paint                = getPaint();
            Paint.Style originalPaintStyle = paint.getStyle();

            paint.setStyle(Paint.Style.STROKE);
            switch (mStrokeJoin) {
                case JOIN_ROUND:
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    break;

                case JOIN_BEVEL:
                    paint.setStrokeJoin(Paint.Join.BEVEL);
                    break;

                default:
                    paint.setStrokeJoin(Paint.Join.MITER);
            }
            // With a fill drawn over the stroke, the fill covers the inner half of the line, so
            // the width is doubled: a width of 3 strokes at 6 and leaves 3px showing outside the
            // glyphs.
            paint.setStrokeWidth(mStrokeWidth * (mStrokeOnly ? 1 : 2));
            setTextColor(mStrokeColor);

            super.onDraw(canvas);

            paint.setStyle(originalPaintStyle);
            setTextColor(textColors);
        }
        // The fill is skipped only when stroke-only is set with a positive width.
        if (!mStrokeOnly || mStrokeWidth <= 0) {
            super.onDraw(canvas);
        }
    }
}
