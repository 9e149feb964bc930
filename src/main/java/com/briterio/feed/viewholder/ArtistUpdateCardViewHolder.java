/*
 * Binds an artist update card. Title and body are ellipsized to a pixel budget taken from the
 * measured view width. Optional color strings tint the background, title and body, the card image
 * or a placeholder is loaded, and info_state chooses which of three status tags (cancelled,
 * replaced, delayed) is shown. The body budget is worked out in a post on the title, so the
 * title's line count reflects its new text. Ellipsizing that actually cuts text calls
 * setHasDetail(true). A click tracks and opens the card uri, passing the image view along.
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

import co.selrania.android.application.util.ScreenUtils;

import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.briterio.performers.model.database.entity.Artist;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.squareup.picasso.Picasso;

public class ArtistUpdateCardViewHolder extends CardViewHolder implements View.OnClickListener {

    @NonNull
    public static ArtistUpdateCardViewHolder from(@NonNull ViewGroup container) {
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        int layout = R.layout.feed_card_artistupdate;
        View view = layoutInflater.inflate(layout, container, false);
        return new ArtistUpdateCardViewHolder(view);
    }

    View rootView;

    ImageView imgImage;

    TextView txtTitle;

    TextView txtBody;

    private final View imgReplaceContainer;

    private final TextView imgReplaceTitle;

    private final View imgCancelledContainer;

    private final TextView imgCancelledTitle;

    private final View imgDelayedContainer;

    private final TextView imgDelayedTitle;

    Card mCard;

    private ArtistDataProvider mArtistDataProvider;

    private Artist mArtist;

    /**
     * Finds all views by id and makes rootView the click target.
     */
    public ArtistUpdateCardViewHolder(@NonNull View itemView) {
        super(itemView);
        rootView = ButterKnife.findById(itemView, android.R.id.content);
        imgImage = ButterKnife.findById(itemView, R.id.img_image);
        txtTitle = ButterKnife.findById(itemView, R.id.txt_title);
        txtBody = ButterKnife.findById(itemView, R.id.txt_body);
        imgReplaceContainer = ButterKnife.findById(itemView, R.id.img_tag_update_container);
        imgReplaceTitle = ButterKnife.findById(itemView, R.id.img_tag_update_title);
        imgCancelledContainer = ButterKnife.findById(itemView, R.id.img_tag_cancelled_container);
        imgCancelledTitle = ButterKnife.findById(itemView, R.id.img_tag_cancelled_title);
        imgDelayedContainer = ButterKnife.findById(itemView, R.id.img_tag_delayed_container);
        imgDelayedTitle = ButterKnife.findById(itemView, R.id.img_tag_delayed_title);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onBind(@NonNull final Card card) {
        Context context = itemView.getContext();

        // Stored so onClick opens the uri of the card last bound.
        this.mCard = card;

        // The title gets a two-line budget.
        handleEllipsize(txtTitle, card.title, 2);

        // Posted so the title's line count is read after its new text is laid out. A title that
        // wraps to two lines leaves the body two lines; a one-line title leaves it three.
        txtTitle.post(new Runnable() {
            @Override
            public void run() {
                handleEllipsize(txtBody, card.body, txtTitle.getLineCount() > 1 ? 2 : 3);
            }
        });

        // A null or unparsable color string leaves the current background unchanged. The same rule
        // applies to the font and body colors below.
        if (card.bg_color != null) {
            try {
                int color = Color.parseColor(card.bg_color);
                rootView.setBackgroundColor(color);
            } catch (Exception e) {

            }
        }

        if (card.font_color != null) {
            try {
                int color = Color.parseColor(card.font_color);
                txtTitle.setTextColor(color);
            } catch (Exception e) {

            }
        }

        if (card.body_color != null) {
            try {
                int color = Color.parseColor(card.body_color);
                txtBody.setTextColor(color);
            } catch (Exception e) {

            }
        }

        // A null or empty URL counts as missing, so only a non-empty URL goes to Picasso.
        if (!TextUtils.isEmpty(card.card_image)) {
            Picasso.with(context).load(card.card_image).into(imgImage);
        } else {
            resetImage();

            Picasso.with(context).load(R.drawable.img_thumbs_artist_bigger).into(imgImage);
        }


        // All three tags are hidden first so that at most the one matching info_state shows. Any
        // other state shows none.
        imgCancelledContainer.setVisibility(View.GONE);
        imgReplaceContainer.setVisibility(View.GONE);
        imgDelayedContainer.setVisibility(View.GONE);

        switch (card.info_state) {
            case Card.ARTIST_UPDATE_CANCELLED:
                imgCancelledContainer.setVisibility(View.VISIBLE);
                break;
            case Card.ARTIST_UPDATE_REPLACED:
                imgReplaceContainer.setVisibility(View.VISIBLE);
                break;
            case Card.ARTIST_UPDATE_DELAYED:
                imgDelayedContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shortens text to fit maxLines lines, treating those lines as one strip of (measured width
     * minus 16dp of padding on each side) times maxLines pixels. For example, at width 1080px and
     * density 3 the padding is 48px, so two lines give (1080 - 96) * 2 = 1968px before an ellipsis
     * is added at the end.
     */
    private void handleEllipsize(final TextView view, final String text, final int maxLines) {

        final Runnable changeText = new Runnable() {
            @Override
            public void run() {
                int paddingInPixels = (int) ScreenUtils.dp2px(view.getContext(), 16);
                view.setText(TextUtils.ellipsize(text, view.getPaint(), (view.getMeasuredWidth() - 2 * paddingInPixels) * maxLines, TextUtils.TruncateAt.END, false, new TextUtils.EllipsizeCallback() {
                    @Override
                    public void ellipsized(int start, int end) {
                        // A start of 0 means nothing was cut; any other start means text was
                        // removed, so the card is marked as having detail.
                        if (start != 0) {
                            setHasDetail(true);
                        }
                    }
                }));
            }
        };


        // A width of 0 means the view has not been measured yet, so the work is posted to run
        // after layout instead of running now with a negative budget.
        if (view.getMeasuredWidth() == 0) {
            view.post(changeText);
        } else {
            changeText.run();
        }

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
        // Tracks the click, then passes the image view to openUri along with the card.
        openUri(context, mCard, new View[]{imgImage});
    }
}
