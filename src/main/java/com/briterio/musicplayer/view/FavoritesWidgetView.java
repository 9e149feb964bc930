/*
 * A FrameLayout that hosts a player view for favourite tracks and drives it through one presenter
 * shared by every instance, since the field is static. The presenter is created on the first
 * start, then given this view and told its data changed whenever the view is attached or becomes
 * visible, and stopped whenever it is detached or becomes hidden.
 */
package com.briterio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.presenters.FavoritesMusicPlayerServicePresenter;

public class FavoritesWidgetView extends FrameLayout {

    /**
     * Static, so it outlives this view, and the last instance to start it holds it through
     * onTakeView.
     */
    private static FavoritesMusicPlayerServicePresenter mPresenter;
    private BasePlayerView mView;

    public FavoritesWidgetView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FavoritesWidgetView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mView = ButterKnife.findById(this, R.id.player);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startUpPresenter();
    }

    /**
     * Unlike the artist widget this can run several times while attached, once on attach and again
     * each time visibility returns to VISIBLE.
     */
    private void startUpPresenter() {
        if (mPresenter == null) mPresenter = new FavoritesMusicPlayerServicePresenter();
        mPresenter.onCreate(getContext());
        mPresenter.onTakeView(mView);
        mPresenter.notifyDataChanged();
    }

    private void shutdownPresenter() {
        if (mPresenter != null) mPresenter.onStop();
    }

    @Override
    protected void onDetachedFromWindow() {
        shutdownPresenter();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) startUpPresenter();
        else shutdownPresenter();
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
    }
}
