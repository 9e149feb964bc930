/*
 * Syncs artists and their performances from a paged remote API into the local database, then
 * serves them back as cursor collections, single lookups and a day time window. sync pages through
 * artists fifty at a time, deleting removed or unpublished artists together with their
 * performances and storing the rest after filtering their performances and tracks. When paging
 * completes it sends a local broadcast on ACTION, which receivers registered through subscribe get
 * via INTENT_FILTER. onCreate must run before sync, because it creates the service that sync
 * calls.
 */
package com.briterio.performers.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.selrania.android.collections.collections.observable.CursorCollection;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;

import com.briterio.base.model.api.Api;
import com.briterio.base.model.api.ApiResult;
import com.briterio.base.model.api.PagedCall;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.model.provider.DBDataProvider;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.performers.model.api.ArtistService;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.repository.ArtistRepository;
import com.briterio.performers.model.database.repository.PerformanceRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import retrofit.RetrofitError;

public class ArtistDataProvider extends DBDataProvider {

    /**
     * Assigned in onCreate and null before that, so sync depends on onCreate having run.
     */
    private ArtistService mArtistService;

    /**
     * The broadcast action sent by onCompleted and matched by INTENT_FILTER. Its value is this
     * class's canonical name.
     */
    public final static String ACTION = ArtistDataProvider.class.getCanonicalName();
    public final static IntentFilter INTENT_FILTER =
            new IntentFilter(ArtistDataProvider.ACTION);

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);
        mArtistService = Api.get(getContext()).create(ArtistService.class);
    }

    @NonNull
    private ArtistRepository getArtistRepository() {
        // The cast relies on the repository registered for Artist being an ArtistRepository; the
        // same holds for the Performance cast below.
        return (ArtistRepository) getRepository(Artist.class);
    }

    @NonNull
    private PerformanceRepository getPerformanceRepository() {
        return (PerformanceRepository) getRepository(Performance.class);
    }

    public void sync() {
        // Festival, edition and child edition are read once before paging and captured by the
        // anonymous PagedCall for every page request.
        final String festival = Api.festival(getContext());
        final String edition = Api.edition(getContext());
        final String childEdition = Api.childEdition(getContext());

        new PagedCall<Artist>() {
            @Override
            protected ApiResult<Artist> onCall(int page) {
                // Page 1 sends a null page parameter, and later pages send their number boxed. The
                // page size stays at 50.
                return mArtistService.getArtists(festival, edition, childEdition, 50,
                        page == 1 ? null : Integer.valueOf(page));
            }

            @Override
            protected boolean onReceivedObject(@NonNull Artist object, @Nullable Calendar since) {
                // Remove artists that are either deleted, or a flag to the artist is set to disable it
                if (!TextUtils.isEmpty(object.deleted_at) || object.published == Boolean.FALSE) {
                    // Only a real deletion date is announced, so an unpublished artist without one
                    // announces nothing.
                    if (!TextUtils.isEmpty(object.deleted_at)) {
                        announceModificationDate(object.deleted_at);
                    }
                    // The artist row and all performances pointing at it are deleted together, so
                    // no stored performance refers to a removed artist.
                    getArtistRepository().deleteById(object.getId());
                    getPerformanceRepository().deleteByArtistId(object.getId());

                } else {
                    announceModificationDate(object.modified_at);

                    if (object.performances != null) {
                        for (Performance item : object.performances) {
                            // A performance is kept only if it has no deletion date, is published
                            // and is not a placeholder. A kept performance is tied to this
                            // artist's id before being stored, and any other is deleted by its id.
                            if (item.deleted_at == null && item.published && !item.is_placeholder) {
                                item.artist_id = object.getId();
                                getPerformanceRepository().addOrUpdate(item);
                            } else {
                                getPerformanceRepository().deleteById(item.getId());
                            }

                            // A single performance with show_in_intake false clears the flag on
                            // the artist, whether that performance was stored or deleted.
                            if (!item.show_in_intake) {
                                object.show_in_intake = false;
                            }
                        }
                    }

                    // Filter out incomplete tracks
                    List<MusicTrack> tracks = new Vector<>();
                    if (object.tracks != null) {
                        for (MusicTrack track : object.tracks) {
                            if (track.isComplete()) {
                                tracks.add(track);
                            }
                        }
                    }
                    if (object.links != null) {
                        String website = object.links.website;
                        if (website != null) {
                            // Newlines are removed first and the result is then trimmed, so
                            // "ab\ncd " becomes "abcd".
                            object.links.website = website.replace("\n", "").trim();
                        }
                        // Only complete tracks receive the artist's Spotify and Deezer ids. When
                        // links is null, the tracks keep whatever ids they arrived with.
                        for (MusicTrack track : tracks) {
                            track.artist_spotify_id = object.links.spotifyArtistId;
                            track.artist_deezer_id = object.links.deezerArtistId;
                        }
                    }
                    // The filtered list, possibly empty, is stored as JSON in tracks_json.
                    // object.tracks itself is not changed here.
                    object.tracks_json = Api.getGson().toJson(tracks);


                    getArtistRepository().addOrUpdate(object);
                }

                // The deletion date takes precedence over the modification date when it is set.
                // The result tells the pager whether to keep paging relative to the last sync date.
                return isDateBeforeModifiedDate(TextUtils.isEmpty(object.deleted_at)
                                ? object.modified_at
                                : object.deleted_at,
                        since);
            }

            @Override
            protected void onFailure(int failedPage, RetrofitError error) {
                super.onFailure(failedPage, error);
            }

            @Override
            protected void onCompleted() {
                super.onCompleted();
                // Subscribers are told once paging reports completion. The intent carries only the
                // action and no extras.
                Intent intent = new Intent(ArtistDataProvider.ACTION);
                LocalBroadcastManager.getInstance(ArtistDataProvider.this.getContext()).sendBroadcast(intent);
            }
        }.start(getContext(), Artist.class, "artists");

        // Runs right after start returns and reconciles reminders with whatever artist data the
        // store holds at that moment.
        DataProviders.from(getContext()).get(ReminderDataProvider.class).syncRemindersWithData();
    }

    public List<Artist> getAll() {
        return getArtistRepository().findAll();
    }

    public @Nullable
    Artist find(@NonNull String id) {
        Artist artist = getArtistRepository().findById(id);

        if (artist == null) {
            return null;
        }

        // The stored row is passed through deserialise with the shared Gson before being returned.
        // An unknown id yields null.
        artist.deserialise(Api.getGson());

        return artist;
    }

    public boolean has(@NonNull String id) {
        return getArtistRepository().exists(id);
    }

    public @Nullable
    Performance findPerformance(@NonNull String id) {
        return getPerformanceRepository().findById(id);
    }

    public void subscribe(@NonNull BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, INTENT_FILTER);
    }

    public void unsubscribe(@NonNull BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Get the performances of the given artists, ordered by start time.
     */
    public CursorCollection<Performance> getByArtists(String... artistId) {
        // A null array yields null. An empty array reaches the repository, which returns a null
        // cursor for it.
        if (artistId == null) {
            return null;
        }

        return new CursorCollection<Performance>(getPerformanceRepository(),
                getPerformanceRepository().cursorFindPerformancesByArtistId(artistId));
    }

    /**
     * dayIndex is passed through as the edition day id. The collection reads schedule rows ordered
     * by start time.
     */
    public CursorCollection<Performance> getByDay(int dayIndex) {
        return new CursorCollection<Performance>(getPerformanceRepository(),
                getPerformanceRepository().cursorFindByDay(dayIndex));
    }

    public boolean hasLineup(int dayIndex) {
        return getPerformanceRepository().hasLineup(dayIndex);
    }

    public CursorCollection<Performance> getLineup(int dayIndex) {
        return new CursorCollection<Performance>(getPerformanceRepository(),
                getPerformanceRepository().cursorFindLineup(dayIndex));
    }

    public CursorCollection<Performance> getLineup(int dayIndex, int stageId) {
        return new CursorCollection<>(
                getPerformanceRepository(),
                getPerformanceRepository().cursorFindLineup(dayIndex, stageId)
        );
    }

    public CursorCollection<Artist> getArtists() {
        // An empty match map adds no condition, so every artist is listed by name in ascending
        // order.
        return new CursorCollection<>(
                getArtistRepository(),
                getArtistRepository().cursorFindBy(
                        new HashMap<String, String>(),
                        OrderBy.create("name", Order.ASC)
                )
        );
    }

    public CursorCollection<Artist> getLineupArtists() {
        HashMap<String, String> match = new HashMap<>();
        // Only artists whose show_in_artists column equals "1" are listed, ordered by priority and
        // then by name.
        match.put("show_in_artists", "1");

        return new CursorCollection<>(
                getArtistRepository(),
                getArtistRepository().cursorFindBy(
                        match,
                        new ArrayList<>(
                                Arrays.asList(OrderBy.create("priority", Order.ASC),
                                        OrderBy.create("name", Order.ASC))
                        )
                )
        );
    }

    public CursorCollection<Performance> getCalendar(int dayIndex) {
        return new CursorCollection<Performance>(getPerformanceRepository(),
                getPerformanceRepository().cursorFindCalendar(dayIndex));

    }

    public @NonNull
    CursorCollection<Artist> search(@NonNull String search) {
        // Matches substrings of name or biography, limited to artists referenced by at least one
        // performance.
        return new CursorCollection<>(getArtistRepository(), getArtistRepository().cursorSearch(search));
    }

    public @Nullable
    Pair<Long, Long> getDayTimewindow(int dayIndex) {
        // Null when the day has no readable window or its dates fail to parse; otherwise the
        // earliest start and latest end in milliseconds.
        return getPerformanceRepository().findDayWindow(dayIndex);
    }

    public void deleteAll(){
        // Only the artist and performance tables are cleared here.
        getArtistRepository().deleteAll();
        getPerformanceRepository().deleteAll();
    }
}
