/*
 * Supplies the player with the tracks of one artist, found by id through the artist data provider,
 * and reloads them whenever that provider broadcasts a change. Tracks load lazily on the first
 * getData call or on a change event. The base class then shows them on the view and hands them to
 * the playback service. onCreate must run before any load because it fetches the provider.
 */
package com.briterio.musicplayer.player.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;

public class ArtistMusicPlayerServicePresenter extends BaseMusicPlayerServicePresenter {
    private Context mContext;

    private MusicTrack[] mData;

    private String mArtistId;
    private String mArtistName;
    private final boolean mAutoplay;

    private ArtistDataProvider mDataProvider;

    /**
     * Runs on the provider's change broadcasts; reloading must come first because
     * notifyDataChanged reads the list back through getData.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
            notifyDataChanged();
        }
    };

    public ArtistMusicPlayerServicePresenter(@NonNull String artistId, @NonNull String artistName, boolean autoplay) {
        super();
        mArtistId = artistId;
        mArtistName = artistName;
        mAutoplay = autoplay;
    }

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);
        mContext = context.getApplicationContext();
        mDataProvider = DataProviders.from(mContext).get(ArtistDataProvider.class);

        mDataProvider.subscribe(mReceiver);
    }

    @Override
    public void onStop() {
        mDataProvider.unsubscribe(mReceiver);
        super.onStop();
    }

    @Override
    protected String getDataId() {
        // The id uses the artist name, not the artist id, so state broadcasts are matched by name;
        // for example the name "X" gives "artist-radio/X".
        return "artist-radio" + "/" + mArtistName;
    }

    public void reloadData() {
        Artist artist = mDataProvider.find(mArtistId);
        MusicTrack[] data = null;

        if (artist != null) {
            data = artist.tracks.toArray(new MusicTrack[artist.tracks.size()]);
        }

        // A missing artist leaves an empty array, which makes getData try to reload again on its
        // next call.
        if (data == null) {
            mData = new MusicTrack[0];
        } else {
            mData = data;
            // Autoplay fires only when the artist was found, and it fires again on every
            // successful reload, including those triggered by change broadcasts.
            if (mAutoplay) {
                onPlay();
            }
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
}
