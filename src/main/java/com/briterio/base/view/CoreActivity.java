/*
 * Common base for the app's activities: wraps the base context with Restring, binds the toolbar
 * found in the current content as the support action bar, and keeps the last title so it survives
 * rebinding. Subclasses call injectViews after setContentView; setToolbarTitle may come before or
 * after, and the toolbar's home button is routed to onBackPressed.
 */
package com.briterio.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.briterio.base.CoreApp;
import com.briterio.base.R;

import dev.b3nedikt.restring.Restring;

/**
 * Base of the app's screens: binds the layout's toolbar (R.id.toolbar) as action bar and its
 * title view (R.id.txt_toolbar_title), and knows the home screen.
 */
public abstract class CoreActivity extends AppCompatActivity {

    /** Detail screens pad their toolbar below the status bar while this is set. */
    protected boolean mAutomaticallyAddToolbarPadding = true;

    @Nullable
    protected Toolbar mToolbar;

    @Nullable
    protected TextView mToolbarTitle;

    /**
     * The last title set, reapplied by injectViews to a newly found title view or action bar.
     */
    @Nullable
    private CharSequence mTitle;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Strings delivered over the air reach the screen's layouts and getString calls
        super.attachBaseContext(Restring.wrapContext(newBase));
    }

    /**
     * Looks up the toolbar and its title view in the current content; safe to call again after
     * the content changed.
     */
    protected void injectViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.txt_toolbar_title);

        // Only a newly found toolbar becomes the action bar, so calling again with the same
        // content leaves it as it is.
        if (toolbar != null && toolbar != mToolbar) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The title is shown by txt_toolbar_title, not by the action bar itself.
                getSupportActionBar().setDisplayShowTitleEnabled(mToolbarTitle == null);
            }
        }
        // Null when the content has no toolbar, so getToolbar then returns null.
        mToolbar = toolbar;

        if (mTitle != null) {
            setToolbarTitle(mTitle);
        }
    }

    @Nullable
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Kept and applied again by injectViews, so it may be called before the views are bound.
     */
    public void setToolbarTitle(@Nullable CharSequence title) {
        mTitle = title;
        // The title view takes precedence; the action bar title is only used when the layout has
        // no title view.
        if (mToolbarTitle != null) {
            mToolbarTitle.setText(title);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public boolean isHomeActivity(Activity activity) {
        // Exact class match: a subclass of the home activity class does not count.
        return activity.getClass() == CoreApp.from(this).getHomeActivityClass();
    }

    public Intent getHomeIntent() {
        return new Intent(this, CoreApp.from(this).getHomeActivityClass());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key, so an override of onBackPressed
        // handles both.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
