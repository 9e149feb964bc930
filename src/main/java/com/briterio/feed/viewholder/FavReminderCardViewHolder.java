/*
 * A favorites reminder card built on InfoCardViewHolder. It supplies the fav container, title and
 * body styles and reports that it has an image. After the base bind it shows title, body and
 * image, stretches a background image to the card's height and loads a background url chosen for
 * the screen width. A click runs the card's link action if there is one. Otherwise it opens the
 * "selectfavourites" screen, falls back to "lineup", and does nothing if neither path gives an
 * intent.
 */
package com.briterio.feed.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.ui.util.ViewUtilsKt;

import com.briterio.base.CoreApp;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.squareup.picasso.Picasso;

public class FavReminderCardViewHolder extends InfoCardViewHolder {

    @NonNull
    public static FavReminderCardViewHolder from(@NonNull ViewGroup container) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        int layout = R.layout.feed_card_favreminder;
        View view = layoutInflater.inflate(layout, container, false);
        return new FavReminderCardViewHolder(view);
    }

    public FavReminderCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int getContainerStyle() {
        return R.style.cards_fav_container;
    }

    @Override
    public int getTitleStyle() {
        return R.style.cards_social_favorites_title;
    }

    @Override
    public int getBodyStyle() {
        return R.style.cards_social_favorites_body;
    }

    @Override
    public boolean hasImage() {
        return true;
    }

    /**
     * Puts back the fav drawable, cancels any pending load into the inherited image view, and
     * refills title and body from mCard. The null check covers a call before any card is bound.
     */
    protected void resetImage() {
        imgImage.setVisibility(View.VISIBLE);
        imgImage.setImageResource(R.drawable.img_action_fav);
        Picasso.with(imgImage.getContext()).cancelRequest(imgImage);
        if (mCard != null) {
            txtTitle.setText(mCard.title);
            txtBody.setText(mCard.body);
        }
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // The link is used only when it exists and has an action type; a link without one falls
        // through to the favourites screen.
        if (mCard.link != null && mCard.link.getActionType() != null) {
            mCard.link.executeAction(context, null);
        } else {
            Uri selectFavouritesUri = CoreApp.from(context).getUriBuilder().setPath("selectfavourites").build();

            Intent intent = CoreApp.from(context).getIntent(context, selectFavouritesUri);

            // A null intent for "selectfavourites" means that path is not available, so "lineup"
            // is tried instead.
            if (intent == null) {
                Uri lineupUri = CoreApp.from(context).getUriBuilder().setPath("lineup").build();
                intent = CoreApp.from(context).getIntent(context, lineupUri);
            }

            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onBind(@NonNull Card card) {
        // The base bind runs first, and the texts and image visibility set below overwrite what it
        // set.
        super.onBind(card);
        imgImage.setVisibility(View.VISIBLE);
        txtTitle.setText(card.title);
        txtBody.setText(card.body);

        // After layout, the background view's height is set to the item's height so the image
        // covers the whole card.
        ViewUtilsKt.afterLayout(itemView, (view) -> {
            ViewUtilsKt.setHeight((ImageView) view.findViewById(R.id.img_bg), itemView.getHeight());
            return null;
        });
        ImageView imgBg = (ImageView) itemView.findViewById(R.id.img_bg);
        // A recycled holder's earlier image and its pending load are dropped first.
        Picasso.with(imgBg.getContext()).cancelRequest(imgBg);
        imgBg.setImageDrawable(null);
        if (card.card_background_image != null) {
            int screenWidth = ScreenUtils.getWidthPx(imgBg.getContext());
            // The background url is chosen for the screen width. When there is no url, no image
            // is shown.
            String url = card.card_background_image.getUrl(screenWidth);

            if (url != null) {
                // The image is fitted to the view and center-cropped, so it fills the background
                // without distortion.
                Picasso.with(imgBg.getContext()).load(url).fit().centerCrop().into(imgBg);
            }
        }
    }
}
