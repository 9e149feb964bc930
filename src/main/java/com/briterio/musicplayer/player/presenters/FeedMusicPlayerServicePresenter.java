/*
 * Plays either the featured tracks or the tracks of one playlist from the playlist data provider,
 * depending on whether playlistId is null. The data id becomes "radio" or "radio/<id>", so
 * switching playlists changes which state broadcasts this presenter accepts. Provider change
 * broadcasts and playlist switches both reload the list and push it through notifyDataChanged.
 * onCreate must run first, since the provider is fetched there.
 */
package com.briterio.musicplayer.player.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicPlaylist;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.playlist.model.provider.PlaylistDataProvider;

public class FeedMusicPlayerServicePresenter extends BaseMusicPlayerServicePresenter {
    private MusicTrack[] mData;

    private PlaylistDataProvider mDataProvider;
    public String playlistId;

    /**
     * Reloads before notifying, because notifyDataChanged reads the list again through getData.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
            notifyDataChanged();
        }
    };

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);
        mDataProvider = DataProviders.from(context).get(PlaylistDataProvider.class);

        mDataProvider.subscribe(mReceiver);
    }

    @Override
    public void onStop() {
        mDataProvider.unsubscribe(mReceiver);
        super.onStop();
    }

    @Override
    protected String getDataId() {
        // For example, a null id gives "radio" and "p1" gives "radio/p1".
        return playlistId == null ? "radio" : "radio" + "/" + playlistId;
    }

    public void reloadData() {
        if (playlistId == null) {
            // The provider's result is stored as returned; a null or empty result makes getData
            // reload again on its next call.
            mData = mDataProvider.getFeaturedTracks();
        } else {
            mData = mDataProvider.getTracksForPlaylist(playlistId);
        }
    }

    @Nullable
    @Override
    public MusicTrack[] getData() {
        if (mData == null || mData.length == 0) {
            reloadData();
        }

        return mData;
    }

    public void setSelectedTrack(MusicTrack track) {
        int index = -1;
        // Takes the first equal track; an unknown track leaves the index at -1 and no command is
        // sent.
        for (int i = 0; i < mData.length && index == -1; i++) {
            if (mData[i].equals(track)) {
                index = i;
            }
        }

        if (index == -1) {
            return;
        }

        MusicPlayerCommands.play(getContext(), getData(), getDataId(), index);
    }

    @Nullable
    public MusicPlaylist getCurrentPlaylist() {
        // The provider is null until onCreate has run.
        if (mDataProvider == null) {
            return null;
        }

        if (playlistId != null) {
            return mDataProvider.searchPlaylistById(playlistId);
        } else {
            return mDataProvider.getFeaturedPlaylist();
        }
    }

    public void setPlaylistId(@Nullable String playlistId) {
        // The early return needs a non-null current id and the very same String object; any other
        // value, including null, carries on to a reload.
        if (this.playlistId != null && this.playlistId == playlistId) {
            return;
        }

        this.playlistId = playlistId;

        if (mDataProvider != null) {
            MusicPlaylist currentPlaylist = getCurrentPlaylist();

            // A featured playlist is treated as the default feed: the id is cleared, so tracks
            // come from getFeaturedTracks and the data id is plain "radio".
            if (currentPlaylist != null && currentPlaylist.getFeatured()) {
                this.playlistId = null;
            }

            // Without a provider the id is only stored, and it is loaded later through getData.
            reloadData();
            notifyDataChanged();
        }
    }
}
