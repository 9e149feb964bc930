/*
 * Heart toggle that shows and changes whether one poi id is a favorite. bind stores the id and
 * reads its state from FavoritesDataProvider into the selected flag. A click flips that flag,
 * writes it back, optionally rebuilds the card list in the background, and reports the change to
 * analytics when tracking info was given. While the button is attached to a window, a receiver
 * subscribed to the provider reloads the state whenever the provider broadcasts a change.
 */
package com.briterio.pois.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.base.R;
import com.briterio.base.analytics.Analytics;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;
import com.briterio.pois.model.database.entity.Poi;

public class FavoriteButton extends ImageButton
        implements IBindableView<Poi>, View.OnClickListener {

    public static final int TYPE_COLOR = 0;
    public static final int TYPE_WHITE = 1;
    public static final int TYPE_SMALL = 2;


    /**
     * Not fetched in the layout editor, so each lifecycle use of it is guarded by isInEditMode.
     */
    private FavoritesDataProvider mFavoritesDataProvider;
    private int mId;
    /**
     * Defaults to true, so every toggle rebuilds the card list unless rebuildCardsOnToggle(false)
     * was called.
     */
    private boolean mAllowCardRebuilding = true;
    private String mTrackingName;
    private String mTrackingId;



    public FavoriteButton(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public FavoriteButton(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        setOnClickListener(this);

        // Minimum 48dp touch target.
        int minWidthPx = (int) ScreenUtils.dp2px(context,  48);
        int minHeightPx = (int) ScreenUtils.dp2px(context,  48);
        setMinimumWidth(minWidthPx);
        setMinimumHeight(minHeightPx);
        // Drops the ImageButton's default background so only the heart image is drawn.
        setBackgroundDrawable(null);

        if (!isInEditMode()) {
            mFavoritesDataProvider = DataProviders.from(context)
                    .get(FavoritesDataProvider.class);
        }
    }





    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setImageResource(R.drawable.ico_heart_white);
    }

    @Override
    public void bind(@NonNull Poi poi) {
        bind(poi.id);
    }

    public void bind(int id) {
        // Set before loading, since loadFavoritedState reads mId.
        mId = id;
        loadFavoritedState();
    }

    public void setType(int type) {
        // An unknown type leaves the current image unchanged.
        switch (type) {
            case TYPE_COLOR:
                setImageResource(R.drawable.ico_heart_color);
            break;

            case TYPE_WHITE:
                setImageResource(R.drawable.ico_heart_white);
                break;

            case TYPE_SMALL:
                setImageResource(R.drawable.ico_heart_small);
                break;
        }
    }

    public void rebuildCardsOnToggle(boolean allow) {
        mAllowCardRebuilding = allow;
    }

    public void setTrackingInfo(@Nullable String trackingName, @Nullable String trackingId) {
        mTrackingId = trackingId;
        mTrackingName = trackingName;
    }

    public void favorite(boolean value) {
        setSelected(value);

        mFavoritesDataProvider.setFavoritedPoi(mId, value);

        if (mAllowCardRebuilding) {
            // Runs updateCardslist off the main thread and ignores its outcome.
            new AsyncTask<Void, Void, Void>() {
                @Override protected Void doInBackground(Void... argv) {
                    final CardDataProvider cardDataProvider = DataProviders.from(getContext())
                            .get(CardDataProvider.class);
                    cardDataProvider.updateCardslist();

                    return null;
                }
            }.execute();
        }
    }

    private void loadFavoritedState() {
        final boolean isFavorited = mFavoritesDataProvider.isFavoritedPoi(mId);
        setSelected(isFavorited);
    }



    @Override
    public void onClick(View v) {
        // The new state is the inverse of what is shown now, e.g. an unselected heart becomes a
        // favorite and logs an add event.
        boolean isFavorited = !isSelected();
        favorite(isFavorited);

        // Analytics is sent only when both tracking values are non-null; passing a null to
        // setTrackingInfo stops tracking.
        if (mTrackingId != null && mTrackingName != null) {
            if (isFavorited) {
                //Add to favorites
                Analytics.getAnalytics().trackPoiFavouriteAdd(mTrackingName, mTrackingId);
            } else {
                //Remove from favorites
                Analytics.getAnalytics().trackPoiFavouriteRemove(mTrackingName, mTrackingId);
            }
        }

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // Subscribed only while attached and removed again in onDetachedFromWindow, so a
            // detached button gets no updates.
            mFavoritesDataProvider.subscribeOnPois(mReceiver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            mFavoritesDataProvider.unsubscribeFromPois(mReceiver);
        }

        super.onDetachedFromWindow();
    }


    /**
     * Called for any change the provider broadcasts for pois; it re-reads the state for the
     * current id.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFavoritedState();
        }
    };
}
