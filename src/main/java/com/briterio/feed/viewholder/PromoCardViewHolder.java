/*
 * Shows a promo card as a single image that stays hidden until Picasso has loaded it, and tapping
 * the image opens the card through openUri. Each bind hides the view, cancels any pending load and
 * clears the bitmap. It then requests card_detail_image at the screen width.
 */
package com.briterio.feed.viewholder;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PromoCardViewHolder extends CardViewHolder implements View.OnClickListener {

    private Card mCard;

    private ImageView imgImage;

    public PromoCardViewHolder(@NonNull View itemView) {
        super(itemView);

        imgImage = (ImageView) itemView.findViewById(R.id.imageView);
        // The image, not itemView, is registered as this holder's click target.
        imgImage.setOnClickListener(this);

        // setClipToOutline only exists from API 21, so older devices skip it and draw without
        // clipping to the outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgImage.setClipToOutline(true);
        }
    }

    @SuppressWarnings("unused")
    public static @NonNull
    PromoCardViewHolder from(@NonNull ViewGroup parent) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_promo, parent, false);
        return new PromoCardViewHolder(itemView);
    }

    @Override
    public void onBind(@NonNull Card card) {
        this.mCard = card;

        // Hidden first, so a card with no usable URL, or whose load fails, shows nothing instead
        // of the previous card's image.
        imgImage.setVisibility(View.GONE);

        Picasso.with(itemView.getContext()).cancelRequest(imgImage);
        imgImage.setImageBitmap(null);
        if (card.card_detail_image != null) {
            Context context = itemView.getContext();
            // Asks for a URL sized to the screen width in pixels; a null result skips loading and
            // the image stays hidden.
            final String url = card.card_detail_image.getUrl(context, ScreenUtils.getWidthPx(context));

            if (url != null) {
                Picasso.with(context)
                        .load(url)
                        .into(imgImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                imgImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                // Keep image hidden
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View view) {
        trackOnClick();
        openUri(view.getContext(), mCard);
    }

    /**
     * Every link, even null, is reported as openable in a webview.
     */
    @Override
    protected boolean supportsOpeningInWebview(@Nullable String link) {
        return true;
    }
}
