/*
 * Presenter for the streaming screen that registers for the same player, playlist and service
 * callbacks as the radio presenter. Every callback has an empty body, and attaching or detaching
 * only runs the base class behaviour, so no data reaches the MusicStreamFragment through it.
 */
package com.briterio.musicplayer.model;

import androidx.annotation.NonNull;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.player.presenters.BaseMusicPlayerServicePresenter;
import com.briterio.musicplayer.streaming.view.MusicStreamFragment;
import com.briterio.musicplayer.view.BasePlayerView;
import com.briterio.musicplayer.view.radio.PlaylistView;

public class MusicStreamPresenter extends com.briterio.base.presenter.Presenter<MusicStreamFragment> implements BasePlayerView.TrackListener, PlaylistView.EventsListener, BaseMusicPlayerServicePresenter.DataUpdatedListener
{
  @Override
  protected void onViewAttached(@NonNull MusicStreamFragment view)
  {
    super.onViewAttached(view);
  }

  @Override
  protected void onViewDetached()
  {
    super.onViewDetached();
  }

  @Override
  public void onDataUpdated(MusicTrack[] data)
  {
  }

  @Override
  public void onTrackChanged(MusicTrack track)
  {
  }

  @Override
  public void onTrackSelected(@NonNull MusicTrack track)
  {
  }
}
