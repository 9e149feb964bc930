/*
 * A FrameLayout that hosts a player view for one artist and drives it through an artist presenter.
 * Host code passes the artist id, name and autoplay flag through setParams; inflation finds the
 * child player view; attaching to a window creates the presenter if needed, hands it that view and
 * reloads data; detaching stops the presenter.
 */
package com.briterio.musicplayer.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.musicplayer.R;
import com.briterio.musicplayer.player.presenters.ArtistMusicPlayerServicePresenter;

public class ArtistWidgetView extends FrameLayout {

    /**
     * Stays at these defaults if setParams is never called or the bundle lacks the keys.
     */
    private String mArtistId = "-1";
    private String mArtistName = "?";
    private boolean mAutoplay;
    private ArtistMusicPlayerServicePresenter mArtistMusicPlayerPresenter;
    private BasePlayerView mView;

    public ArtistWidgetView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ArtistWidgetView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Call before the view is attached, because the presenter is built once from these fields and
     * later calls do not reach it; a null bundle leaves all three fields as they were.
     */
    public void setParams(@Nullable Bundle bundle) {
        if (bundle == null) return;
        mArtistId = bundle.getString("artistId", "-1");
        mArtistName = bundle.getString("artistName", "?");
        mAutoplay = bundle.getBoolean("autoplay", false);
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
     * Reattaching reuses the presenter made on the first attach, so it keeps the first artist
     * values, but it is created again and given the view each time.
     */
    private void startUpPresenter() {
        if (mArtistMusicPlayerPresenter == null)
            mArtistMusicPlayerPresenter = new ArtistMusicPlayerServicePresenter(mArtistId, mArtistName, mAutoplay);

        mArtistMusicPlayerPresenter.onCreate(getContext());
        mArtistMusicPlayerPresenter.onTakeView(mView);
        mArtistMusicPlayerPresenter.reloadData();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Matches the startup in onAttachedToWindow, so each attach and detach pair starts and
        // stops the presenter once.
        mArtistMusicPlayerPresenter.onStop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {

    }
}
