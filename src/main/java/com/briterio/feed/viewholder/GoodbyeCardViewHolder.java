/*
 * Binds a goodbye card. Title and body are shown when non-empty and hidden otherwise, and a
 * background image chosen for the screen width loads behind them. The background's height is kept
 * equal to the root view's height. A click tracks and opens the uri of the card last bound.
 */
package com.briterio.feed.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.ui.util.ViewUtilsKt;

import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.squareup.picasso.Picasso;

public class GoodbyeCardViewHolder extends CardViewHolder implements View.OnClickListener {

    @NonNull
    public static GoodbyeCardViewHolder from(@NonNull ViewGroup container) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        int layout = R.layout.feed_card_goodbye;
        View view = layoutInflater.inflate(layout, container, false);
        return new GoodbyeCardViewHolder(view);
    }

    View rootView;

    ImageView imgBg;

    TextView txtTitle;

    TextView txtBody;

    Card mCard;

    /**
     * Finds the views and makes rootView the click target. The after-layout height hook is
     * registered here, once per holder, rather than on every bind.
     */
    public GoodbyeCardViewHolder(@NonNull View itemView) {
        super(itemView);
        rootView = ButterKnife.findById(itemView, android.R.id.content);
        imgBg = ButterKnife.findById(itemView, R.id.img_bg);

        // Once rootView is laid out, imgBg gets the same height so the background spans the whole
        // card.
        ViewUtilsKt.afterLayout(rootView, (view) -> {
            ViewUtilsKt.setHeight(imgBg, rootView.getHeight());
            return null;
        });

        txtTitle = ButterKnife.findById(itemView, R.id.txt_title);
        txtBody = ButterKnife.findById(itemView, R.id.txt_body);

        rootView.setOnClickListener(this);
    }

    @Override
    public void onBind(@NonNull Card card) {
        // Stored so onClick opens the uri of this card.
        mCard = card;
        // Empty text hides the view with GONE instead of leaving blank text, so the layout
        // collapses the empty space.
        if (!TextUtils.isEmpty(card.title)) {
            txtTitle.setText(card.title);
            txtTitle.setVisibility(View.VISIBLE);
        } else {
            txtTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(card.body)) {
            txtBody.setText(card.body);
            txtBody.setVisibility(View.VISIBLE);
        } else {
            txtBody.setVisibility(View.GONE);
        }

        // With no background image or url, imgBg is left empty; a recycled holder's earlier image
        // and its pending load are dropped.
        Picasso.with(imgBg.getContext()).cancelRequest(imgBg);
        imgBg.setImageDrawable(null);
        if (card.card_background_image != null) {
            int screenWidth = ScreenUtils.getWidthPx(imgBg.getContext());
            // The url is picked for the screen width in pixels. A null url leaves imgBg empty.
            String url = card.card_background_image.getUrl(screenWidth);

            if (url != null) {
                Picasso.with(imgBg.getContext()).load(url).fit().centerCrop().into(imgBg);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tracks the click, then opens the uri of mCard.
        trackOnClick();
        Context context = view.getContext();
        openUri(context, mCard);
    }
}
