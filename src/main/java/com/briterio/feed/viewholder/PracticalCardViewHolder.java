/*
 * Binds a practical card's title, body, optional colors and image. A tap opens a practical through
 * the app's URI router instead of openUri. Each color field is applied only when it is present and
 * parseable; a missing or bad value leaves that view as it was. On every bind the image is cleared
 * and its load cancelled before a new one starts. mCard keeps the bound card for the click
 * handler.
 */
package com.briterio.feed.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.briterio.base.CoreApp;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.squareup.picasso.Picasso;

public class PracticalCardViewHolder extends CardViewHolder implements View.OnClickListener {


    View rootView;
    ImageView imgImage;
    TextView txtTitle;
    TextView txtBody;

    Card mCard;

    public PracticalCardViewHolder(@NonNull View itemView) {
        super(itemView);

        rootView = ButterKnife.findById(itemView, android.R.id.content);
        imgImage = ButterKnife.findById(itemView, R.id.img_image);
        txtTitle = ButterKnife.findById(itemView, R.id.txt_title);
        txtBody = ButterKnife.findById(itemView, R.id.txt_body);

        rootView.setOnClickListener(this);
    }

    @NonNull
    public static PracticalCardViewHolder from(@NonNull ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_practical, parent, false);
        return new PracticalCardViewHolder(itemView);
    }

    @Override
    public void onBind(@NonNull Card card) {
        mCard = card;

        txtTitle.setText(card.title);
        txtBody.setText(card.body);

        // Color.parseColor throws on a bad value; the exception is ignored, and the background,
        // title color and body color below each keep their previous value.
        if (card.bg_color != null) {
            // Apply background color
            try
            {

                rootView.setBackgroundColor(Color.parseColor(card.bg_color));
            }
            catch (Exception ex)
            {
                // ignore
            }
        }

        if (card.font_color != null) {
            // Apply font color
            try
            {
                int fontColor = Color.parseColor(card.font_color);

                txtTitle.setTextColor(fontColor);
            }
            catch (Exception ex)
            {
                //Ignore
            }
        }

        if (card.body_color != null) {
            // Apply body color
            try
            {
                int bodyColor = Color.parseColor(card.body_color);

                txtBody.setTextColor(bodyColor);
            }
            catch (Exception ex)
            {
                //Ignore
            }
        }

        // When card_image is empty the view stays cleared, but its visibility is not changed.
        if (imgImage != null) {
            resetImage();

            if (!TextUtils.isEmpty(card.card_image)) {
                imgImage.setVisibility(View.VISIBLE);
                //Load image
                Picasso.with(imgImage.getContext()).load(card.card_image).into(imgImage);
            }
        }
    }

    /**
     * Removes the current drawable and cancels any pending Picasso load for imgImage, so a
     * recycled holder neither keeps nor later receives the previous card's image.
     */
    protected void resetImage() {
        if (imgImage != null) {
            imgImage.setImageDrawable(null);
            Picasso.with(imgImage.getContext()).cancelRequest(imgImage);
        }
    }

    @Override
    public void onClick(View v) {
        trackOnClick();

        // Launch practicals
        Context context = v.getContext();
        // A practical_id of 42 gives the path "practical/42", while 0 opens the plain "practical"
        // path.
        String path = mCard.practical_id != 0 ? "practical/"+mCard.practical_id : "practical";
        // The path is set on the app's URI builder, and the built URI is passed to CoreApp.open
        // with the same context.
        CoreApp.from(context).open(context, CoreApp.from(context).getUriBuilder().setPath(path).build());
    }
}
