/*
 * Binds an artist recommendation card. The card's tag picks the favorite button type, the widget
 * module and the tracking label, and onBind then fills the title, image and body and asks the
 * chosen module for a recommendation widget in the detail container. It then looks up the artist's
 * first performance on an io thread and, back on the main thread, binds the favorite button to
 * that performance, or to the artist id when none is found. mCard holds the card last bound, so a
 * lookup result that arrives after the holder has been rebound to another card is dropped. A click
 * tracks and opens the uri of mCard.
 */
package com.briterio.feed.viewholder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import butterknife.ButterKnife;

import co.selrania.android.application.util.TypefaceUtils;

import com.briterio.base.CoreApp;
import com.briterio.base.model.database.DatabaseStorage;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.util.StyleUtil;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.database.entity.Performance;
import com.briterio.performers.model.database.repository.PerformanceRepository;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.view.FavoriteButton;
import com.squareup.picasso.Picasso;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ArtistRecommendationCardViewHolder extends CardViewHolder implements View.OnClickListener {
    @NonNull
    public static ArtistRecommendationCardViewHolder from(@NonNull ViewGroup container) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        int layout = R.layout.feed_card_artistrecommendation;
        View view = layoutInflater.inflate(layout, container, false);
        return new ArtistRecommendationCardViewHolder(view);
    }

    View rootView;

    ImageView imgImage;

    TextView txtTitle;

    TextView txtPerformanceInfo;

    ViewGroup detailContainer;

    View imageOverlay;

    /**
     * Set to TYPE_SMALL here, then set again on every bind according to the card's tag.
     */
    FavoriteButton mFavoriteButton;

    /**
     * Fetched once per holder and used later from the io thread inside onBind.
     */
    private PerformanceRepository mPerformanceRepository;

    /**
     * Last card bound. The async callback compares it by identity, and onClick opens its uri.
     */
    Card mCard;

    public ArtistRecommendationCardViewHolder(@NonNull View itemView) {
        super(itemView);
        // The view with android.R.id.content inside the item layout is the click target, not
        // itemView itself.
        rootView = ButterKnife.findById(itemView, android.R.id.content);
        imgImage = ButterKnife.findById(itemView, R.id.img_image);
        txtTitle = ButterKnife.findById(itemView, R.id.txt_title);
        txtPerformanceInfo = ButterKnife.findById(itemView, R.id.txt_performanceinfo);
        detailContainer = ButterKnife.findById(itemView, R.id.detail_container);
        imageOverlay = ButterKnife.findById(itemView, R.id.img_image_overlay);
        mFavoriteButton = ButterKnife.findById(itemView, R.id.btn_favorite);
        mFavoriteButton.setType(FavoriteButton.TYPE_SMALL);
        rootView.setOnClickListener(this);
        mPerformanceRepository = (PerformanceRepository) DatabaseStorage.get(itemView.getContext()).getRepository(Performance.class);
    }

    /**
     * Reads the container background, and the title and body color, typeface name and text size,
     * from three style resources. A style with no text color falls back to dark gray. A style with
     * no size keeps the view's current size. A typeface is loaded only when the style names one;
     * otherwise the view keeps the typeface it already has.
     */
    private void applyStyle(@NonNull Context context, @StyleRes int containerStyle, @StyleRes int titleStyle, @StyleRes int bodyStyle) {
        rootView.setBackground(StyleUtil.getDrawableFromStyle(context, containerStyle, android.R.attr.background));

        txtTitle.setTextColor(StyleUtil.getColorFromStyle(context, titleStyle, android.R.attr.textColor, Color.DKGRAY));

        String typeface = StyleUtil.getStringFromStyle(context, titleStyle, R.attr.typeface);
        if (!TextUtils.isEmpty(typeface)) {
            txtTitle.setTypeface(TypefaceUtils.load(context, typeface));
        }
        // getTextSize is in pixels, so the size is set in COMPLEX_UNIT_PX. The current size is
        // truncated to int to serve as the fallback.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleUtil.getDimenFromStyle(context, titleStyle, android.R.attr.textSize, (int) txtTitle.getTextSize()));

        txtPerformanceInfo.setTextColor(StyleUtil.getColorFromStyle(context, bodyStyle, android.R.attr.textColor, Color.DKGRAY));
        typeface = StyleUtil.getStringFromStyle(context, bodyStyle, R.attr.typeface);
        if (!TextUtils.isEmpty(typeface)) {
            txtPerformanceInfo.setTypeface(TypefaceUtils.load(context, typeface));
        }
        txtPerformanceInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, StyleUtil.getDimenFromStyle(context, bodyStyle, android.R.attr.textSize, (int) txtPerformanceInfo.getTextSize()));
    }

    @Override
    public void onBind(@NonNull final Card card) {
        // Stored before anything async starts, so the lookup callback and onClick both see this
        // card.
        mCard = card;
        Context context = itemView.getContext();
        String widgetModuleId = null;
        // The switch sets the tracking label in every case, but the branch for an empty or null
        // tag keeps this default.
        String trackingCardType = "facebook-card";

        // Every branch applies the same three styles. They differ in button type, module, tracking
        // label and overlay. For example, "spotify_suggestions" gives TYPE_CARD_COLOR, the
        // musicplayer module, "suggestion-card" and a visible overlay, while any unknown tag is
        // treated like "facebook".
        if (!TextUtils.isEmpty(card.tag)) {
            switch (card.tag) {
                case "facebook":
                    applyStyle(context, R.style.cards_artistrecommend_container_friends, R.style.cards_artistrecommend_title_friends, R.style.cards_artistrecommend_label_friends);
                    mFavoriteButton.setType(FavoriteButton.TYPE_SMALL);
                    widgetModuleId = "com.briterio.facebookconnect";
                    trackingCardType = "facebook-card";
                    imageOverlay.setVisibility(View.GONE);
                    break;
                case "spotify_recommended":
                    applyStyle(context, R.style.cards_artistrecommend_container_friends, R.style.cards_artistrecommend_title_friends, R.style.cards_artistrecommend_label_friends);
                    mFavoriteButton.setType(FavoriteButton.TYPE_CARD_COLOR);
                    widgetModuleId = "com.briterio.musicplayer";
                    trackingCardType = "recommendation-card";
                    imageOverlay.setVisibility(View.VISIBLE);
                    break;
                case "spotify_suggestions":
                    applyStyle(context, R.style.cards_artistrecommend_container_friends, R.style.cards_artistrecommend_title_friends, R.style.cards_artistrecommend_label_friends);
                    mFavoriteButton.setType(FavoriteButton.TYPE_CARD_COLOR);
                    widgetModuleId = "com.briterio.musicplayer";
                    trackingCardType = "suggestion-card";
                    imageOverlay.setVisibility(View.VISIBLE);
                    break;
                default:
                    applyStyle(context, R.style.cards_artistrecommend_container_friends, R.style.cards_artistrecommend_title_friends, R.style.cards_artistrecommend_label_friends);
                    mFavoriteButton.setType(FavoriteButton.TYPE_SMALL);
                    widgetModuleId = "com.briterio.facebookconnect";
                    trackingCardType = "facebook-card";
                    imageOverlay.setVisibility(View.GONE);
                    break;
            }
        } else {
            applyStyle(context, R.style.cards_artistrecommend_container_friends, R.style.cards_artistrecommend_title_friends, R.style.cards_artistrecommend_label_friends);
            mFavoriteButton.setType(FavoriteButton.TYPE_SMALL);
            widgetModuleId = "com.briterio.facebookconnect";
        }

        // An empty title is cleared explicitly so a recycled holder does not keep the previous
        // card's text.
        if (!TextUtils.isEmpty(card.title)) {
            txtTitle.setText(card.title);
        } else {
            txtTitle.setText("");
        }

        if (!TextUtils.isEmpty(card.card_image)) {
            Picasso.with(context).load(card.card_image).into(imgImage);
        } else {
            // Cancels any pending load and clears the view before the placeholder drawable is
            // loaded.
            resetImage();

            Picasso.with(context).load(R.drawable.img_thumbs_artist_bigger).into(imgImage);
        }

        if (!TextUtils.isEmpty(card.body)) {
            txtPerformanceInfo.setText(card.body);
        } else {
            txtPerformanceInfo.setText("");
        }

        // The color comes from Color.parseColor; "#FF0000", for example, gives red. A string it
        // cannot parse is caught and ignored, which leaves the body color set by applyStyle.
        if (card.body_color != null) {
            try {
                int color = Color.parseColor(card.body_color);
                txtPerformanceInfo.setTextColor(color);
            } catch (Exception e) {

            }
        }

        // The artist id is passed as a string (artist_id 42 becomes "42"). artistName is added
        // only when related_title is non-empty.
        Bundle args = new Bundle();
        args.putString("artistId", String.valueOf(card.artist_id));
        if (!TextUtils.isEmpty(card.related_title)) {
            args.putString("artistName", card.related_title);
        }

        // Add the recommendation widget of the chosen module.
        detailContainer.removeAllViews();
        // widgetModuleId comes from the tag branch above, and args carries the artist id and
        // optional name for the widget.
        CoreApp.from(itemView.getContext()).getWidget(itemView.getContext(), widgetModuleId, "artistrecommendationwidget", detailContainer, args);

        // A synchronous lookup by the id as a string. Tracking info is set only when the artist is
        // found; otherwise the button keeps whatever tracking info it had.
        Artist artist = DataProviders.from(itemView.getContext()).get(ArtistDataProvider.class).find(card.artist_id + "");

        if (artist != null) {
            mFavoriteButton.setTrackingInfo(trackingCardType, artist.name);
        }

        // The map step runs on an io thread and onNext runs on the main thread, so views are
        // touched only on the main thread.
        Observable.just(card.artist_id)
                .map(new Func1<Long, Performance>() {
                    @Override
                    public Performance call(Long artistId) {

                        // Only the first row of the cursor is turned into a Performance. The
                        // finally block closes the cursor even if the conversion throws.
                        Cursor cursor = mPerformanceRepository.cursorFindPerformancesByArtistId(new String[]{String.valueOf(artistId)});
                        if (cursor != null) {
                            try {
                                cursor.moveToFirst();
                                return mPerformanceRepository.getObjectFromCursor(cursor);
                            } finally {
                                cursor.close();
                            }
                        }
                        // No cursor gives null, and onNext then binds by artist id instead.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Performance>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Performance performance) {
                        // The holder may have been rebound to another card while the query ran, so
                        // a result for an older card is ignored.
                        if (card != mCard) {
                            return;
                        }
                        if (performance != null) {
                            mFavoriteButton.bind(performance);
                        } else {
                            // The long artist id is narrowed to int for bindArtist.
                            mFavoriteButton.bindArtist((int) card.artist_id);
                        }
                    }

                });

        // This runs before onNext, because onNext is delivered later through the main-thread
        // scheduler.
        mFavoriteButton.rebuildCardsOnToggle(false);
    }

    /**
     * Cancels a pending Picasso load into imgImage and clears its drawable. The null check covers
     * a layout without that view.
     */
    protected void resetImage() {
        if (imgImage != null) {
            Picasso.with(imgImage.getContext()).cancelRequest(imgImage);
            imgImage.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View view) {
        trackOnClick();
        Context context = view.getContext();
        openUri(context, mCard);
    }
}
