/*
 * A tab strip for a ViewPager whose tab labels take their colors, size, caps and font from the
 * tabstrip_item and tabstrip_item_selected styles. Every constructor runs init, which reads those
 * styles once into fields. Each addTab overload then calls applyFont, so a tab gets the styled
 * label however it is added. setupWithViewPager rebuilds the tabs from the adapter's page titles
 * so they get the same styling.
 */
package com.briterio.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.application.util.TypefaceUtils;

import com.briterio.base.R;
import com.briterio.base.util.StyleUtil;
import com.google.android.material.tabs.TabLayout;

public class BriterioTabLayout extends TabLayout {

    /**
     * Text colors for unselected and selected tabs; each is white when its style gives no
     * textColor.
     */
    private int mActiveColor, mInactiveColor;
    /**
     * Label size from the style; it stays -1 when the style has none, and the size checks below
     * then keep the default size.
     */
    private float mTextSize;
    private Typeface mTypeface;
    private boolean mItalic = false, mBold = false;
    private boolean mAllCaps = false;

    public BriterioTabLayout(Context context) {
        super(context);
        init();
    }

    public BriterioTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BriterioTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Scrollable mode lets tabs keep their own width instead of being squeezed to fit. A fixed
        // LTR direction keeps the tab order the same under right-to-left locales.
        setTabMode(TabLayout.MODE_SCROLLABLE);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        mInactiveColor = StyleUtil.getColorFromStyle(getContext(), R.style.tabstrip_item, android.R.attr.textColor, Color.WHITE);
        mActiveColor = StyleUtil.getColorFromStyle(getContext(), R.style.tabstrip_item_selected, android.R.attr.textColor, Color.WHITE);
        setSelectedTabIndicatorColor(mActiveColor);
        mTextSize = StyleUtil.getDimenFromStyle(getContext(), R.style.tabstrip_item, android.R.attr.textSize, -1);

        setTabTextColors(mInactiveColor, mActiveColor);
        String fontPath = StyleUtil.getStringFromStyle(getContext(), R.style.tabstrip_item, R.attr.typeface);
        if(TextUtils.isEmpty(fontPath)) {
            mTypeface = null;
        } else {
            // A path containing "bold" sets only mBold, even if it also contains "italic".
            if(fontPath.contains("bold")) {
                mBold = true;
            } else if(fontPath.contains("italic")) {
                mItalic = true;
            }
            mTypeface = TypefaceUtils.load(getContext(), fontPath);
        }

        mAllCaps = StyleUtil.getBoolFromStyle(getContext(), R.style.tabstrip_item, android.R.attr.textAllCaps, false);
        // The indicator is 4dp converted to pixels, so its physical height is the same at every
        // screen density.
        setSelectedTabIndicatorHeight((int) ScreenUtils.dp2px(getContext(), 4f));
    }

    @Override
    public void addTab(@NonNull Tab tab) {
        super.addTab(tab);
        applyFont(tab);
    }

    @Override
    public void addTab(@NonNull Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        applyFont(tab);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyFont(tab);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position) {
        super.addTab(tab, position);
        applyFont(tab);
    }

    private void applyFont(@NonNull Tab tab) {
        // The tab strip is the TabLayout's first child, and tab views sit in it by tab position.
        // super.addTab must run first so the tab's view exists when it is looked up here.
        ViewGroup tabContainer = (ViewGroup) this.getChildAt(0);
        ViewGroup tabView = (ViewGroup) tabContainer.getChildAt(tab.getPosition());

        int tabChildCount = tabView.getChildCount();
        View tabViewChild = null;

        // Every AppCompatTextView child is styled, not a fixed index, so icon or other children
        // are passed over.
        for (int i = 0; i < tabChildCount; i++) {
            tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof AppCompatTextView) {
                AppCompatTextView textView = (AppCompatTextView) tabViewChild;
                textView.setAllCaps(mAllCaps);

                if (mTypeface != null) {
                    textView.setTypeface(mTypeface, Typeface.NORMAL);
                }

                if (mTextSize > 0) {
                    textView.setTextSize(mTextSize);
                }
            }
        }
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);

        // The tabs built by super are dropped and rebuilt below through addTab, which applies the
        // font. A null pager returns with the strip left empty.
        removeAllTabs();

        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        ViewGroup tabView;
        AppCompatTextView tabViewChild;
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();

        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            addTab(newTab().setText(adapter.getPageTitle(i).toString()));
            tabView = (ViewGroup) tabStrip.getChildAt(i);
            // Child 1 of the tab view is taken as its label, and the styling is applied again on
            // top of what applyFont set.
            tabViewChild = (AppCompatTextView) tabView.getChildAt(1);

            tabViewChild.setAllCaps(mAllCaps);

            if (mTypeface != null) {
                tabViewChild.setTypeface(mTypeface, Typeface.NORMAL);
            }

            if (mTextSize > 0) {
                tabViewChild.setTextSize(mTextSize);
            }
        }
    }

}
