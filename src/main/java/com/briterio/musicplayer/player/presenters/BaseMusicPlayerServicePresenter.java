/*
 * Connects a MusicPlayerControls view to the music player service. Button events from the view
 * become commands sent through MusicPlayerCommands. State broadcasts from MusicPlayerEvents are
 * filtered by data id and drawn on the view. Subclasses supply the track list and a data id that
 * names it; that id goes with every play, prev, next and data update so that later state
 * broadcasts can be matched back to this presenter. onCreate must run before onTakeView, since the
 * context is set there.
 */
package com.briterio.musicplayer.player.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briterio.base.CoreApp;
import com.briterio.base.IModule;
import com.briterio.base.model.model.MusicTrack;
import com.briterio.musicplayer.model.Presenter;
import com.briterio.musicplayer.player.service.MusicPlayerCommands;
import com.briterio.musicplayer.player.service.MusicPlayerEvents;
import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.briterio.musicplayer.player.service.PlayerState;
import com.briterio.musicplayer.player.service.StreamState;
import com.briterio.musicplayer.view.MusicPlayerControls;

public abstract class BaseMusicPlayerServicePresenter extends Presenter<MusicPlayerControls>
        implements MusicPlayerControls.EventsListener {
    private Context mContext;
    /**
     * Set once a track has been bound to the view; after that, takeData skips ordinary lists and
     * only single-track previews still get through.
     */
    private boolean mTookData = false;

    private DataUpdatedListener mDataUpdatedListener;

    /**
     * Broadcasts that carry no player state are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            PlayerState state = MusicPlayerEvents.getPlayerState(intent);
            if (state != null) {
                onPlayerStateUpdate(state);
            }
        }

    };

    protected abstract MusicTrack[] getData();

    protected abstract String getDataId();

    @Override
    public void onCreate(@NonNull Context context) {
        super.onCreate(context);

        mContext = context.getApplicationContext();
        mTookData = false;

        MusicPlayerEvents.subscribe(mContext, mReceiver);
    }

    public Context getContext() {
        return mContext;
    }

    public void setDataUpdatedListener(DataUpdatedListener listener) {
        mDataUpdatedListener = listener;
    }

    /**
     * With a view present, this shows the first track of the current data, starts the service, and
     * then asks it to broadcast its state so the view catches up with playback that is already
     * running.
     */
    @Override
    public void onTakeView(@Nullable MusicPlayerControls view) {
        super.onTakeView(view);

        if (getView() != null) {
            getView().setEventsListener(this);
            takeData(getData());

            Intent i = new Intent(mContext, MusicPlayerService.class);
            mContext.startService(i);

            MusicPlayerCommands.broadcastState(mContext);
        }
    }

    protected boolean shouldHandleDataId(@Nullable String dataId) {
        return TextUtils.equals(getDataId(), dataId);
    }

    /**
     * Pushes the list to the view, then to the service under this presenter's id, then requests a
     * state broadcast; the listener can be notified twice, here and inside takeData.
     */
    public void notifyDataChanged() {
        MusicTrack[] data = getData();
        takeData(data);
        MusicPlayerCommands.updateData(mContext, data, getDataId());
        MusicPlayerCommands.broadcastState(mContext);

        if (mDataUpdatedListener != null) {
            mDataUpdatedListener.onDataUpdated(data);
        }
    }

    private void takeData(@Nullable MusicTrack[] data) {
        // A preview is a list of exactly one track whose streaming_service is "stream"; it is
        // shown even after a track was bound, and its progress is not reset.
        boolean is30SecPreview = data != null && data.length == 1 && data[0].streaming_service.equals("stream");

        // && binds tighter than ||, so null or empty data always returns, and ordinary data
        // returns once a track was bound; for example, mTookData true with two tracks returns,
        // while one "stream" track continues.
        if (mTookData && !is30SecPreview || data == null || data.length == 0) {
            return;
        }

        // Full track duration only for logged-in premium users
        int duration = 30 * 1000;
        // Both module values are cast to Boolean; only when both are true does the first track's
        // duration replace the 30000 default.
        IModule module = CoreApp.from(mContext).getModuleFeature("com.briterio.musicplayer", IModule.class);
        if (module!= null) {
            Boolean hasLogin = (Boolean) module.getData(getContext(), "musicloginstatus");
            Boolean hasPremium = (Boolean) module.getData(getContext(), "musicpremiumstatus");
            if (hasLogin != null && hasLogin && hasPremium != null && hasPremium) {
                duration = data[0].duration;
            }
        }

        if (!is30SecPreview) {
            publishProgress(0, duration);
        }

        publishState(false);
        publishCurrentTrack(data[0]);

        if (mDataUpdatedListener != null) {
            mDataUpdatedListener.onDataUpdated(data);
        }
    }

    /**
     * Unsubscribes before the base stop, then passes null to onTakeView so the attach steps are
     * skipped.
     */
    @Override
    public void onStop() {
        MusicPlayerEvents.unsubscribe(mContext, mReceiver);
        super.onStop();

        onTakeView(null);
    }

    @Override
    public void onPrev() {
        MusicPlayerCommands.prev(mContext, getData(), getDataId());
    }

    @Override
    public void onNext() {
        MusicPlayerCommands.next(mContext, getData(), getDataId());
    }

    @Override
    public void onPlay() {
        // Index -1 is passed here, where setSelectedTrack passes a position in the list.
        MusicPlayerCommands.play(mContext, getData(), getDataId(), -1);
    }

    @Override
    public void seekTo(int progress) {
        MusicPlayerCommands.seekTo(mContext, progress);
    }

    @Override
    public void onPause() {
        MusicPlayerCommands.pause(mContext);
    }

    private void onPlayerStateUpdate(@NonNull PlayerState state) {
        // Broadcasts about other lists carry a different data id and are dropped, so several
        // presenters can share one service.
        if (!shouldHandleDataId(state.getDataId())) {
            return;
        }

        boolean isPlaying = state.getState() == StreamState.Playing;

        publishState(isPlaying);

        MusicTrack currentTrack = state.getTrack();
        if (currentTrack != null) {
            publishCurrentTrack(currentTrack);

            // The position is multiplied by 1000 before display; for example, 12 becomes 12000
            // alongside the track's duration.
            publishProgress(state.getCurrentPosition() * 1000, currentTrack.duration);
        }
    }

    /**
     * Binding marks the data as taken, which blocks later non-preview takeData calls.
     */
    public void publishCurrentTrack(@Nullable MusicTrack track) {
        if (getView() == null || track == null) {
            return;
        }
        getView().bind(track);
        mTookData = true;
    }

    public void publishState(boolean isPlaying) {
        if (getView() == null) {
            return;
        }

        getView().showPlaying(isPlaying);
    }

    public void publishProgress(int progress, int totalDuration) {
        if (getView() == null) {
            return;
        }

        getView().setDuration(totalDuration);
        getView().setProgress(progress);
    }

    /**
     * Receives the same array that takeData or notifyDataChanged just handled.
     */
    public interface DataUpdatedListener {
        void onDataUpdated(MusicTrack[] data);
    }
}
