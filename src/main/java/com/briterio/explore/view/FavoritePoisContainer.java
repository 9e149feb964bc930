/*
 * Switches between the favorites list and an empty placeholder. After inflation it finds both
 * children, registers itself as the list's EventListener and sets the initial state. On each
 * reported count change it shows the list when it has items and the placeholder when it has none,
 * hiding the other with GONE.
 */
package com.briterio.explore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.explore.R;

public class FavoritePoisContainer extends FrameLayout implements FavoritePoisView.EventListener {

    private FavoritePoisView mFavoritePoisView;
    private ViewGroup mEmptyContainer;

    public FavoritePoisContainer(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FavoritePoisContainer(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FavoritePoisContainer(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FavoritePoisContainer(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both ids must exist in the inflated layout. The list already has an adapter because
        // FavoritePoisView sets one during construction, so updateState can run right away.
        mFavoritePoisView = ButterKnife.findById(this, R.id.list_pois);
        mEmptyContainer   = ButterKnife.findById(this, R.id.emptyContainer);

        mFavoritePoisView.setEventListener(this);
        updateState();
    }

    @Override
    public void onAdapterCountChanged(int size) {
        updateState();
    }

    private void updateState() {
        // The count is read from the adapter again rather than taken from the size argument, so
        // every caller goes through the same check.
        if (mFavoritePoisView.getAdapter().getItemCount() == 0) {
            mFavoritePoisView.setVisibility(GONE);
            mEmptyContainer.setVisibility(VISIBLE);
        } else {
            mFavoritePoisView.setVisibility(VISIBLE);
            mEmptyContainer.setVisibility(GONE);
        }
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
    }
}
