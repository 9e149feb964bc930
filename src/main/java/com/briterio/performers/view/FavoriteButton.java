/*
 * Heart toggle button that marks either one performance or one artist as a favorite. bind picks
 * performance mode and bindArtist picks artist mode, with mPerformanceId of -1 meaning artist
 * mode. A click flips the selected state and favorite() writes it to FavoritesDataProvider. It
 * then creates or removes reminders for the performance, or for each of the artist's performances,
 * and when favoriting it may queue related artists as recommendations. It can also rebuild the
 * card list on a background task, and onClick finally logs an analytics event picked from the
 * tracking label. While the view is attached, a receiver subscribed through the favorites provider
 * reloads the selected state on each broadcast.
 */
package com.briterio.performers.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.collections.bindable.view.IBindableView;
import co.selrania.android.ui.widget.NoveImageButton;

import com.briterio.base.CoreApp;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.model.api.Api;
import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.performers.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.repository.PerformanceRepository;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.performers.model.provider.ReminderDataProvider;
import com.briterio.user.model.provider.RecommendationsProvider;

import java.util.List;

public class FavoriteButton
        extends NoveImageButton
        implements IBindableView<Performance>, View.OnClickListener
{
    /**
     * Values accepted by setType, each mapping to one heart drawable.
     */
    public static final int TYPE_CARD_COLOR = 3;
    public static final int TYPE_SMALL = 2;
    public static final int TYPE_WHITE = 1;

    public static final int TYPE_COLOR = 0;

    private FavoritesDataProvider mFavoritesDataProvider;
    private PerformanceRepository mPerformanceRepository;

    /**
     * -1 is the artist-mode sentinel; favorite, loadFavoritedState and onClick branch on it, and
     * any other value is treated as a performance id.
     */
    private int mPerformanceId = -1;
    /**
     * When true, which is the default, every favorite() call starts a card list rebuild on a
     * background task.
     */
    private boolean mAllowCardRebuilding = true;

    /**
     * Passed to analytics in onClick; the label also selects the screen-name enum there.
     */
    private String mTrackingAction;
    private String mTrackingLabel;

    /**
     * Read only while mPerformanceId is -1, and stays 0 if bindArtist was never called.
     */
    private int mArtistId;

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow. Any broadcast it
     * gets re-reads the favorite state, so the heart follows changes made elsewhere.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            loadFavoritedState();
        }
    };

    public FavoriteButton(@NonNull Context context)
    {
        super(context);
        init(context, null);
    }

    public FavoriteButton(@NonNull Context context, @NonNull AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The button handles its own clicks and gets a 48dp minimum touch target with no background.
     * Both providers are fetched once here and reused for the view's lifetime.
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        setOnClickListener(this);

        setMinimumWidth((int) ScreenUtils.dp2px(context, 48));
        setMinimumHeight((int) ScreenUtils.dp2px(context, 48));
        setBackgroundDrawable(null);

        this.mFavoritesDataProvider = DataProviders.from(context).get(FavoritesDataProvider.class);
        this.mPerformanceRepository = (PerformanceRepository) DatabaseStorage.get(context).getRepository(Performance.class);
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Default image after inflation; a later setType call replaces it.
        setImageResource(R.drawable.ico_heart_white);
    }

    @Override
    public void bind(@NonNull Performance data)
    {
        // Delegates to the id overload, so both paths store the id and refresh the selected state.
        bind(data.id);
    }

    /**
     * Switches to performance mode; mArtistId is kept but ignored while the id is not -1, and
     * passing -1 here would put the button in artist mode.
     */
    public void bind(@NonNull int performanceId)
    {
        this.mPerformanceId = performanceId;
        loadFavoritedState();
    }

    public void bindArtist(@NonNull int artistId)
    {
        this.mArtistId = artistId;
        // The id must be reset before loadFavoritedState so the state is read from artist
        // favorites rather than a stale performance.
        this.mPerformanceId = -1;
        loadFavoritedState();
    }

    public void setType(int type)
    {
        // An unknown type matches no case and leaves the current image unchanged.
        switch (type)
        {
            case TYPE_COLOR:
                setImageResource(R.drawable.ico_heart_color);
                break;

            case TYPE_WHITE:
                setImageResource(R.drawable.ico_heart_white);
                break;

            case TYPE_SMALL:
                setImageResource(R.drawable.ico_heart_small);
                break;
            case TYPE_CARD_COLOR:
                setImageResource(R.drawable.ico_heart_card_color);
                break;
        }
    }

    public void rebuildCardsOnToggle(boolean rebuildCards)
    {
        this.mAllowCardRebuilding = rebuildCards;
    }

    public void setTrackingInfo(@Nullable String action, @Nullable String label)
    {
        this.mTrackingAction = action;
        this.mTrackingLabel = label;
    }

    /**
     * Steps run in order on the calling thread: update the UI state, persist the favorite, change
     * reminders, add recommendations, then rebuild cards off the thread. Only the card rebuild is
     * asynchronous.
     */
    public void favorite(boolean favoriting)
    {
        // Set first so the heart reflects the new state before any provider or database work runs.
        setSelected(favoriting);


        if (mPerformanceId != -1)
            mFavoritesDataProvider.setFavorited(mPerformanceId, favoriting);
        else
            mFavoritesDataProvider.setFavoritedArtist(mArtistId, favoriting);

        if (favoriting)
        {
            // A performance gets its reminders created directly; an artist gets reminders for
            // every performance found for its id.
            if (mPerformanceId != -1)
            {
                //star performance
                DataProviders.from(getContext()).get(ReminderDataProvider.class).createReminders(mPerformanceId);

            } else
            {
                //star artist
                Cursor cursor = mPerformanceRepository.cursorFindPerformancesByArtistId(new String[]{String.valueOf(mArtistId)});
                // A null or empty cursor skips reminder creation entirely.
                if (cursor != null && cursor.moveToFirst())
                {
                    List<Performance> performanceList = mPerformanceRepository.getObjectListFromCursor(cursor);
                    for (Performance performance : performanceList)
                    {
                        DataProviders.from(getContext()).get(ReminderDataProvider.class).createReminders(performance, Api.childEdition(getContext()));
                    }
                }
            }

            if (CoreApp.from(getContext()).hasModule("com.briterio.spotify"))
            {
                // In performance mode the artist id comes from the performance row's artist_id;
                // for example, performance 12 with artist_id 7 looks up artist "7". In artist mode
                // mArtistId is used.
                Artist artist = DataProviders.from(getContext()).get(ArtistDataProvider.class).find(String.valueOf(mPerformanceId != -1
                        ? mPerformanceRepository.select(String.valueOf(mPerformanceId)).artist_id : String.valueOf(mArtistId)));
                // Related artists are queued under the "spotify_suggestions" source with this
                // artist's name, and only when the list is non-empty.
                if (artist != null && artist.related_artists != null && !artist.related_artists.isEmpty())
                {
                    DataProviders.from(getContext()).get(RecommendationsProvider.class)
                            .addArtistIds(artist.related_artists, "spotify_suggestions", artist.name);
                }
            }
        } else
        {
            // Unfavoriting mirrors the favoriting branch: the same performance or artist lookup,
            // but reminders are removed.
            if (mPerformanceId != -1)
            {
                DataProviders.from(getContext()).get(ReminderDataProvider.class).removeReminders(mPerformanceId);
            } else
            {
                Cursor cursor = mPerformanceRepository.cursorFindPerformancesByArtistId(new String[]{String.valueOf(mArtistId)});
                if (cursor != null && cursor.moveToFirst())
                {
                    List<Performance> performanceList = mPerformanceRepository.getObjectListFromCursor(cursor);
                    for (Performance performance : performanceList)
                    {
                        DataProviders.from(getContext()).get(ReminderDataProvider.class).removeReminders(performance);
                    }
                }
            }
        }

        if (mAllowCardRebuilding)
        {
            // The context is captured in a final local so the anonymous task can use it from its
            // background thread.
            final Context context = getContext();
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    DataProviders.from(context).get(CardDataProvider.class).updateCardslist();
                    return null;
                }
            }.execute();

        }
    }

    /**
     * Chooses the performance or the artist lookup by the -1 sentinel. It is called from bind,
     * bindArtist, onAttachedToWindow and the receiver.
     */
    private void loadFavoritedState()
    {
        setSelected(this.mPerformanceId != -1 ? this.mFavoritesDataProvider.isFavorited(this.mPerformanceId)
                : this.mFavoritesDataProvider.isFavoritedArtist(this.mArtistId));

    }

    @Override
    public void onClick(View v)
    {
        // The new state is the inverse of the current selected state; favorite() then applies it
        // with setSelected.
        boolean favorited = !isSelected();
        favorite(favorited);
        BriterioAnalytics.PerformanceReminderAddScreenName addScreenName;
        BriterioAnalytics.PerformanceReminderRemoveScreenName removeScreenName;

        // The add and remove switches map the same labels to their own enums, and any unmatched
        // label falls back to FACEBOOK_CARD.
        if (favorited)
        {

            // A label never set reads as "null" and takes the default branch.
            switch (String.valueOf(this.mTrackingLabel))
            {
                case "bio":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.BIO;
                    break;
                case "recommendation-card":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.RECOMMENDATION_CARD;
                    break;
                case "calendar":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.CALENDAR;
                    break;
                case "lineup":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.LINEUP;
                    break;
                case "intake":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.INTAKE;
                    break;
                case "minischedule":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.MINISCHEDULE;
                    break;
                case "schedule":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.SCHEDULE;
                    break;
                case "facebook-card":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.FACEBOOK_CARD;
                    break;
                case "suggestion-card":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.SUGGESTION_CARD;
                    break;
                case "profile":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.PROFILE;
                    break;
                case "favouritesectiontwirl":
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.FAVOURITESECTIONTWIRL;
                    break;
                default:
                    addScreenName = BriterioAnalytics.PerformanceReminderAddScreenName.FACEBOOK_CARD;
                    break;
            }
            // In artist mode the id sent is "-1", because mPerformanceId is logged whatever the
            // mode.
            Analytics.getAnalytics().trackPerformanceReminderAdd(mTrackingAction, String.valueOf(mPerformanceId), addScreenName);
        } else
        {

            switch (String.valueOf(this.mTrackingLabel))
            {
                case "bio":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.BIO;
                    break;
                case "recommendation-card":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.RECOMMENDATION_CARD;
                    break;
                case "calendar":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.CALENDAR;
                    break;
                case "lineup":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.LINEUP;
                    break;
                case "intake":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.INTAKE;
                    break;
                case "minischedule":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.MINISCHEDULE;
                    break;
                case "schedule":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.SCHEDULE;
                    break;
                case "facebook-card":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.FACEBOOK_CARD;
                    break;
                case "suggestion-card":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.SUGGESTION_CARD;
                    break;
                case "profile":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.PROFILE;
                    break;
                case "favouritesectiontwirl":
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.FAVOURITESECTIONTWIRL;
                    break;
                default:
                    removeScreenName = BriterioAnalytics.PerformanceReminderRemoveScreenName.FACEBOOK_CARD;
                    break;
            }

            Analytics.getAnalytics().trackPerformanceReminderRemove(mTrackingAction, String.valueOf(mPerformanceId), removeScreenName);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Subscribe before reloading so the state is current when shown, since favorites may have
        // changed while the view was detached.
        mFavoritesDataProvider.subscribeOnArtists(mReceiver);
        loadFavoritedState();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Unsubscribed before the superclass detaches, matching the subscription made on attach.
        mFavoritesDataProvider.unsubscribeFromArtists(mReceiver);
        super.onDetachedFromWindow();
    }
}
