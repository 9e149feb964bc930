/*
 * Presenter for the radio screen that sits between player service updates and the
 * MusicRadioFragment. The latest track list is cached, so a fragment attached after an update
 * still receives it. Track changes and selections are stored and pushed to the view only while one
 * is attached.
 */
package com.briterio.musicplayer.model;

import androidx.annotation.NonNull;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter;
import com.briterio.musicplayer.view.BasePlayerView;
import com.briterio.musicplayer.view.radio.MusicRadioFragment;
import com.briterio.musicplayer.view.radio.PlaylistView;

public class MusicRadioPresenter extends com.briterio.base.presenter.Presenter<MusicRadioFragment> implements BasePlayerView.TrackListener, PlaylistView.EventsListener, BaseMusicPlayerServicePresenter.DataUpdatedListener
{
    private MusicTrack mMusicTrack;
    /**
     * Holds the most recent list from the service, or null until the first update arrives.
     */
    private MusicTrack[] mData;

    @Override
    protected void onViewAttached(@NonNull MusicRadioFragment view)
    {
        super.onViewAttached(view);

        // Replays the cached list so a fragment created after the data arrived is not left empty.
        if ( mData != null ) view.setData(mData);
    }

    @Override
    protected void onViewDetached()
    {
        super.onViewDetached();
    }

    @Override
    public void onDataUpdated(MusicTrack[] data)
    {
        this.mData = data;

        // Without an attached view the update is kept in mData only and reaches the view when one
        // attaches.
        if ( getView() != null )
        {
            getView().setData(data);
        }
    }

    @Override
    public void onTrackChanged(MusicTrack track)
    {
        this.mMusicTrack = track;

        if ( getView() != null )
        {
            // A track change from the player only marks the row as selected, while a selection
            // from the playlist goes through selectTrack.
            getView().setSelectedTrack(track);
        }
    }

    @Override
    public void onTrackSelected(@NonNull MusicTrack track)
    {
        this.mMusicTrack = track;

        if ( getView() != null )
        {
            getView().selectTrack(track);
        }
    }
}
