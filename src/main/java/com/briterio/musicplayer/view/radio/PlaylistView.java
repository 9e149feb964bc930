/*
 * Lists an array of MusicTracks as TrackView rows and reports taps to an optional listener. Each
 * setData call replaces the adapter with a new one over the given array. The adapter remembers the
 * selected track and getView highlights the row equal to it. A tap goes through onItemClick and
 * getItem to sendTrackSelected, which drops null items and does nothing without a listener.
 */
package com.briterio.musicplayer.view.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.R;

public class PlaylistView extends ListView implements AdapterView.OnItemClickListener {
    public interface EventsListener {
        void onTrackSelected(@NonNull MusicTrack track);
    }

    private PlaylistViewAdapter mPlaylistViewAdapter;
    @Nullable
    private EventsListener mListener;
    private MusicTrack[] mData;

    public PlaylistView(@NonNull Context context) {
        super(context);

        init(context, null);
    }

    public PlaylistView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Starts with an empty adapter, so the list shows no rows until setData is called.
        mPlaylistViewAdapter = new PlaylistViewAdapter(null);
        setAdapter(mPlaylistViewAdapter);

        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicTrack item = mPlaylistViewAdapter.getItem(position);

        sendTrackSelected(item);

    }

    private void sendTrackSelected(@Nullable MusicTrack track) {
        if (track == null)
            return;

        // Read into a local so a concurrent setEventsListener(null) cannot clear it between the
        // check and the call.
        EventsListener listener = mListener;
        if (listener != null) {
            listener.onTrackSelected(track);
        }
    }

    /**
     * A fresh adapter means any earlier selection is gone, so setSelectedTrack must be called
     * again after new data.
     */
    public void setData(@Nullable MusicTrack[] data) {
        mData = data;
        mPlaylistViewAdapter = new PlaylistViewAdapter(data);
        setAdapter(mPlaylistViewAdapter);
    }

    public void setSelectedTrack(MusicTrack track) {
        mPlaylistViewAdapter.setSelectedTrack(track);

        // Redraws the visible rows so the highlight moves to the new track at once.
        invalidateViews();
    }

    /**
     * Only the adapter's state changes here; rows show the cleared selection when they are next
     * rebound.
     */
    public void clearSelection() {
        mPlaylistViewAdapter.setSelectedTrack(null);
    }

    public void setEventsListener(@Nullable EventsListener listener) {
        mListener = listener;
    }

    class PlaylistViewAdapter extends BaseAdapter {
        private MusicTrack[] mData;
        private MusicTrack mSelectedTrack;

        public PlaylistViewAdapter(@Nullable MusicTrack[] data) {
            mData = data;
        }

        public void setSelectedTrack(MusicTrack selectedTrack) {
            mSelectedTrack = selectedTrack;
        }

        @Override
        public int getCount() {
            return (mData == null) ? 0 : mData.length;
        }

        @Override
        public MusicTrack getItem(int position) {
            // Positions past the end, or any position when there is no data, give null. For
            // example, with three tracks position 3 returns null.
            return (mData != null && mData.length > position) ? mData[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrackView tv;
            if (convertView != null) {
                // Recycled rows are reused. The cast relies on radio_li_track having a TrackView
                // as its root.
                tv = (TrackView) convertView;
            } else {
                tv = (TrackView) LayoutInflater
                        .from(getContext())
                        .inflate(R.layout.radio_li_track, parent, false);
            }

            tv.setData(getItem(position));
            // Selection is applied after setData because TrackView.setData resets the row to
            // unselected.
            tv.setSelected(getItem(position).equals(mSelectedTrack));

            return tv;
        }
    }
}
