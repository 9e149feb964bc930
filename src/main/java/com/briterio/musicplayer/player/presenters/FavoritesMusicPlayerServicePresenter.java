/*
 * Builds a shuffled list from the tracks of every favorite artist and plays it under the fixed id
 * "favorites". Tracks are gathered lazily on the first getData call. Each artist is deserialised
 * with the shared Gson before its tracks are read, and the cursor-backed collection is closed
 * afterwards. setSelectedTrack starts playback at the chosen track's position.
 */
package com.briterio.musicplayer.player.presenters;

import androidx.annotation.Nullable;

import co.selrania.android.collections.collections.observable.CursorCollection;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class FavoritesMusicPlayerServicePresenter extends BaseMusicPlayerServicePresenter {

    private MusicTrack[] mData;

    @Override
    protected String getDataId() {
        return "favorites";
    }

    public void reloadData() {
        CursorCollection<Artist> favorites = DataProviders.from(getContext()).get(FavoritesDataProvider.class).getFavoriteArtists();

        if (favorites == null || favorites.size() == 0) {
            mData = new MusicTrack[0];
        } else {
            Gson gson = Api.getGson();
            List<MusicTrack> allTracks = new Vector<>();
            for (Artist artist : favorites){
                artist.deserialise(gson);
                if (artist.tracks != null) {
                    allTracks.addAll(artist.tracks);
                }
            }

            // The shuffle runs on every reload, so each reload gives the service a new order.
            Collections.shuffle(allTracks);

            mData = allTracks.toArray(new MusicTrack[allTracks.size()]);
        }

        // Closed on both branches, including the empty case.
        if (favorites != null) {
            favorites.close();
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
        // Stops at the first equal track; for example, with [A, B, A] and A the index is 0.
        for (int i = 0; i < mData.length && index == -1; i++) {
            if (mData[i].equals(track)) {
                index = i;
            }
        }

        // A track not in the list is ignored and no command is sent.
        if (index == -1) {
            return;
        }

        MusicPlayerCommands.play(getContext(), getData(), getDataId(), index);
    }
}
