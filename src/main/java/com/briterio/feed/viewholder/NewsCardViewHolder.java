/*
 * Binds a news card: the title, a body cut to fit the view's line limit, a lower-cased
 * day-and-month date, an image with a placeholder, and a read-more button labelled by action_tag.
 * There are two click paths, and both track the tap first. The whole container opens the card
 * through openUri, while the read-more button passes true as openUri's extra argument.
 * supportsOpeningInWebview returns true for every link. The body trimming can be deferred until
 * after layout and can mark the card as having detail.
 */
package com.briterio.feed.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.orm.type.ISO8601Date;
import co.selrania.android.ui.widget.NoveImageView;

import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NewsCardViewHolder extends CardViewHolder implements View.OnClickListener {

    TextView txtBody;
    TextView txtTitle;
    TextView txtDate;
    NoveImageView imgImage;
    TextView btnReadMore;
    ViewGroup container;

    /** Format date like "20 August" */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

    /**
     * Set in onBind and read by both click listeners.
     */
    private Card mCard;

    @Override
    protected boolean supportsOpeningInWebview(@Nullable String link) {
        return true;
    }

    public NewsCardViewHolder(@NonNull View itemView) {
        super(itemView);

        txtBody = ButterKnife.findById(itemView, R.id.txt_body);
        txtTitle = ButterKnife.findById(itemView, R.id.txt_title);
        txtDate = ButterKnife.findById(itemView, R.id.txt_date);
        imgImage = ButterKnife.findById(itemView, R.id.img_image);
        btnReadMore = ButterKnife.findById(itemView, R.id.txt_readmore);
        container = ButterKnife.findById(itemView, android.R.id.content);

        // Read-more passes true to openUri, unlike the container handler; onBind installs an
        // equivalent listener again on every bind.
        btnReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackOnClick();
                openUri(view.getContext(), mCard, true);
            }
        });
        container.setOnClickListener(this);
    }

    @NonNull
    public static NewsCardViewHolder from(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_card_news, parent, false);
        return new NewsCardViewHolder(itemView);
    }

    @Override
    public void onBind(@NonNull Card card) {
        mCard = card;

        Context context = itemView.getContext();

        // This will ellipsize the text and set the has more indicator
        handleEllipsize(txtBody, card.body, txtBody.getMaxLines());

        txtTitle.setText(card.title);

        // A missing start_date, or any parse or format failure, clears the date so a recycled view
        // shows no stale text; the result is lower-cased with English rules, so "20 August"
        // becomes "20 august".
        try {
            if (card.start_date != null) {
                Calendar c = ISO8601Date.ISO8601.toCalendar(card.start_date);

                String day = mDateFormat.format(new Date(c.getTimeInMillis()));
                txtDate.setText(day.toLowerCase(Locale.ENGLISH));
            } else {
                txtDate.setText(null);
            }
        } catch (Exception ex) {
            txtDate.setText(null);
        }

        // An empty or null action_tag falls back to the default read-more string.
        if (TextUtils.isEmpty(card.action_tag)){
            btnReadMore.setText(R.string.news_card_news_btn_readmore);
        }
        else{
            btnReadMore.setText(card.action_tag);
        }

        // The button shows whenever link is non-null, including an empty string, and is removed
        // from layout otherwise.
        if (card.link != null) {
            btnReadMore.setVisibility(View.VISIBLE);
        } else {
            btnReadMore.setVisibility(View.GONE);
        }

        // With no image, the pending request is cancelled before the placeholder is set, so an
        // earlier load cannot overwrite it; visibility is only changed in the image branch.
        if (!TextUtils.isEmpty(card.card_image)) {
            imgImage.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(card.card_image)
                    .placeholder(R.drawable.img_thumbs_artist_huge)
                    .into(imgImage);
        } else {
            Picasso.with(context).cancelRequest(imgImage);
            imgImage.setImageResource(R.drawable.img_thumbs_artist_huge);
        }

        btnReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackOnClick();
                openUri(view.getContext(), mCard, true);
            }
        });
    }

    /**
     * Ellipsizes the text to fit in maxLines of the view and marks the card as having
     * detail when the text was cut off.
     */
    private void handleEllipsize(TextView textView, String text, int maxLines){
        // The text budget is the measured width minus 16dp of padding on each side, times
        // maxLines; e.g. 1080px wide at density 3 gives (1080-96)*3 = 2952px before the end is
        // replaced by an ellipsis.
        Runnable ellipsize = new Runnable() {
            @Override
            public void run() {
                // Calculate padding
                int padding = (int) ScreenUtils.dp2px(textView.getContext(), 16);

                textView.setText(TextUtils.ellipsize(
                        text,
                        textView.getPaint(),
                        (textView.getMeasuredWidth()-2*padding) * maxLines,
                        TextUtils.TruncateAt.END,
                        false,
                        new TextUtils.EllipsizeCallback() {
                            @Override
                            public void ellipsized(int start, int end) {
                                // TextUtils reports where the removed range begins and reports 0
                                // when nothing was cut, so only a real cut sets the detail flag.
                                if (start!=0){
                                    setHasDetail(true);
                                }
                            }
                        }));
            }
        };

        // A zero measured width means the view has not been laid out yet, so the work is posted to
        // run afterwards; otherwise it runs at once.
        if (textView.getMeasuredWidth() == 0){
            textView.post(ellipsize);
        }
        else{
            ellipsize.run();
        }
    }

    @Override
    public void onClick(View view) {
        trackOnClick();
        openUri(view.getContext(), mCard);
    }
}
