/*
 * Base for detail screens. After each setContentView it binds views and shows a back arrow in the
 * action bar. On Lollipop and later it also listens for window insets on the content frame and
 * pads the toolbar below the status bar. Finishing a top-level screen that is not the home screen
 * first brings the home activity forward.
 */
package com.briterio.base.view;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.briterio.base.R;
import com.briterio.base.util.StyleUtil;

public abstract class CoreDetailActivity extends CoreActivity {

    /**
     * When true, finish returns to the home activity; setting it false makes finish just close the
     * screen.
     */
    protected boolean mIsTopLevel = true;
    protected int contentPaddingTop, contentPaddingBottom;

    /**
     * Applies the top inset as toolbar padding when automatic toolbar padding is enabled.
     * @param top Top content padding.
     * @param bottom Bottom content padding.
     */
    protected void onSetContentPadding(int top, int bottom) {

        if(mAutomaticallyAddToolbarPadding && getToolbar() != null)
        {
            // A fixed toolbar height grows by the change in top padding, so the toolbar's content
            // keeps its height. Height 56, padding 0 and top 24 give 56 - (0 - 24) = 80, and a
            // repeat call with top 24 leaves 80. Non-positive (wrap or match) heights are left
            // alone.
            if(getToolbar().getLayoutParams().height > 0)
                getToolbar().getLayoutParams().height -= getToolbar().getPaddingTop() - top;

            getToolbar().setPadding(getToolbar().getPaddingLeft(), top, getToolbar().getPaddingRight(), getToolbar().getPaddingBottom());
            getToolbar().requestLayout();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        postSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        postSetContentView();
    }

    private void postSetContentView() {
        injectViews();

        // injectViews runs first so the toolbar is bound before it is checked.
        if ( getToolbar() != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ico_back_bidirection));
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FrameLayout baseContent = ButterKnife.findById(this, R.id.content);
            if ( baseContent != null ) {
                baseContent.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        contentPaddingBottom = insets.getSystemWindowInsetBottom();
                        int statusBarPadding = StyleUtil.getStatusBarPadding(CoreDetailActivity.this);
                        // The top padding is at least StyleUtil's status bar padding, even if the
                        // reported inset is smaller or zero.
                        contentPaddingTop = Math.max(statusBarPadding, insets.getSystemWindowInsetTop());

                        onSetContentPadding(contentPaddingTop, contentPaddingBottom);
                        return insets;
                    }
                });
            }
        }
    }

    @Override
    public void finish() {
        if (!isHomeActivity(this) && mIsTopLevel) {

            final Intent homeIntent = getHomeIntent();

            // CLEAR_TOP with SINGLE_TOP reuses a running home instance and removes the activities
            // above it instead of starting a new copy.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(homeIntent);
            super.finish();
        } else {
            super.finish();
        }
    }
}
