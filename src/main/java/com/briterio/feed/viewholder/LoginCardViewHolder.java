/*
 * Binds a social-connect login card. The constructor looks up the views, makes the root clickable
 * and, once the root is laid out, stretches the background image to the root's height. onBind
 * cancels pending image loads and then picks the images, background, text colors and typefaces. It
 * takes them from the card's own fields or, failing those, from a style chosen by social_link_name
 * ("facebook", "spotify" or "deezer"). A tap runs the parent's tracking, adds a per-service
 * analytics event and opens the card through openUri. mCard holds the last bound card, and click
 * handling reads it from there.
 */
package com.briterio.feed.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.application.util.TypefaceUtils;
import co.selrania.android.ui.util.ViewUtilsKt;

import com.briterio.base.analytics.Analytics;
import com.briterio.base.analytics.BriterioAnalytics;
import com.briterio.base.util.StyleUtil;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.feed.R;
import com.squareup.picasso.Picasso;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LoginCardViewHolder extends CardViewHolder implements View.OnClickListener {

    View rootView;
    ImageView imgImage;
    ImageView imgBg;
    TextView txtTitle;
    TextView txtBody;

    /**
     * Last card passed to onBind; onClick and trackOnClick read it, so it is null until the first
     * bind.
     */
    Card mCard;

    public LoginCardViewHolder(@NonNull View itemView) {
        super(itemView);
        rootView = ButterKnife.findById(itemView, android.R.id.content);
        imgImage = ButterKnife.findById(itemView, R.id.img_image);
        imgBg = ButterKnife.findById(itemView, R.id.img_bg);
        txtTitle = ButterKnife.findById(itemView, R.id.txt_title);
        txtBody = ButterKnife.findById(itemView, R.id.txt_body);

        rootView.setOnClickListener(this);

        // Runs once rootView has been laid out and getHeight returns its real size; setting imgBg
        // to that height makes the background span the whole card rather than the image's own
        // measured size.
        ViewUtilsKt.afterLayout(rootView, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                ViewUtilsKt.setHeight(imgBg, rootView.getHeight());
                return null;
            }
        });
    }

    @NonNull
    public static LoginCardViewHolder from(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_card_login, parent, false);
        return new LoginCardViewHolder(itemView);
    }

    @Override
    public void onBind(@NonNull Card card) {
        Context context = itemView.getContext();

        mCard = card;

        // Clear the old picture and cancel any Picasso request still aimed at imgBg, so a recycled
        // holder neither shows nor later receives the previous card's background.
        if (imgBg != null) {
            imgBg.setImageResource(0);
            Picasso.with(imgBg.getContext()).cancelRequest(imgBg);
        }

        if (imgImage != null) {
            resetImage();

            // A remote card_image wins; only when it is empty does social_link_name choose bundled
            // image and background drawables, and any other name leaves both views cleared.
            if (!TextUtils.isEmpty(card.card_image)) {
                imgImage.setVisibility(View.VISIBLE);
                //Load image
                Picasso.with(context).load(card.card_image).into(imgImage);
            } else {
                if ("facebook".equals(card.social_link_name)) {
                    imgImage.setImageResource(R.drawable.img_action_facebook);
                    imgBg.setImageResource(R.drawable.img_card_bg_connect_facebook);
                } else if ("spotify".equals(card.social_link_name)) {
                    imgImage.setImageResource(R.drawable.img_action_spotify);
                    imgBg.setImageResource(R.drawable.img_card_bg_connect_spotify);
                } else if ("deezer".equals(card.social_link_name)) {
                    imgImage.setImageResource(R.drawable.img_action_deezer);
                    imgBg.setImageResource(R.drawable.img_card_bg_connect_deezer);
                }
            }
        }

        // Runs after the service drawables above, so a background URL, once loaded, replaces them;
        // the URL is requested for the screen width in pixels, and a null URL leaves imgBg as set
        // above.
        if (imgBg != null && card.card_background_image != null) {
            final String url = card.card_background_image.getUrl(ScreenUtils.getWidthPx(imgBg.getContext()));
            if (url != null) {
                Picasso.with(imgBg.getContext())
                        .load(url)
                        .fit()
                        .centerCrop()
                        .into(imgBg);
            }
        }

        txtTitle.setText(card.title);
        txtBody.setText(card.body);

        // A missing or malformed font_color or body_color falls back to white.
        int titleColor = parseColorOr(card.font_color, Color.WHITE);
        int bodyColor = parseColorOr(card.body_color, Color.WHITE);
        // Stays null unless a service style yields a background, and only a non-null value is
        // applied further down.
        Drawable bg = null;

        String titleTypeface = null;
        String bodyTypeface = null;

        /*
         * If the bgcolor is set in the data we'll apply it, otherwise use the
         * xml defaults of the social service. The colors calculated above
         * provide the fallback.
         */
        if (card.bg_color != null) {
            // Apply background color
            try
            {
                // An unparseable bg_color is swallowed and the current background stays; in this
                // branch no service style is read, so colors remain those parsed above and the
                // typefaces stay unchanged.
                rootView.setBackgroundColor(Color.parseColor(card.bg_color));
            }
            catch (Exception ex)
            {
                // ignore
            }
        } else if ("facebook".equals(card.social_link_name)) {
            // Facebook always ends with a non-null bg: the style's drawable if it has one, else a
            // ColorDrawable of the style's background color, which defaults to fully transparent
            // 0x00000000.
            bg = StyleUtil.getDrawableFromStyle(context,
                    R.style.cards_login_facebook_container, android.R.attr.background);
            if (bg == null) {
                int bgColor = StyleUtil.getColorFromStyle(context,
                        R.style.cards_login_facebook_container, android.R.attr.background, 0x00000000);
                bg = new ColorDrawable(bgColor);
            }
            // Each style lookup receives the color computed so far as its last argument, so the
            // value parsed from font_color is what is handed in when the style is asked for
            // textColor.
            titleColor = StyleUtil.getColorFromStyle(context, R.style.cards_login_facebook_title,
                    android.R.attr.textColor, titleColor);
            titleTypeface = StyleUtil.getStringFromStyle(context, R.style.cards_login_facebook_title, R.attr.typeface);

            bodyColor = StyleUtil.getColorFromStyle(context, R.style.cards_login_facebook_body,
                    android.R.attr.textColor, titleColor);
            bodyTypeface = StyleUtil.getStringFromStyle(context, R.style.cards_login_facebook_body, R.attr.typeface);

        } else if ("spotify".equals(card.social_link_name)) {
            titleColor = StyleUtil.getColorFromStyle(context, R.style.cards_login_spotify_title,
                    android.R.attr.textColor, titleColor);
            titleTypeface = StyleUtil.getStringFromStyle(context, R.style.cards_login_spotify_title, R.attr.typeface);

            bodyColor = StyleUtil.getColorFromStyle(context, R.style.cards_login_spotify_body,
                    android.R.attr.textColor, titleColor);
            bodyTypeface = StyleUtil.getStringFromStyle(context, R.style.cards_login_spotify_body, R.attr.typeface);

            // Spotify and deezer have no color fallback here; if the style has no background
            // drawable, bg stays null and the container keeps whatever background it already has.
            bg = StyleUtil.getDrawableFromStyle(context,
                    R.style.cards_login_spotify_container, android.R.attr.background);

        } else if ("deezer".equals(card.social_link_name)) {
            titleColor = StyleUtil.getColorFromStyle(context, R.style.cards_login_deezer_title,
                    android.R.attr.textColor, titleColor);
            titleTypeface = StyleUtil.getStringFromStyle(context, R.style.cards_login_deezer_title, R.attr.typeface);

            bodyColor = StyleUtil.getColorFromStyle(context, R.style.cards_login_deezer_body,
                    android.R.attr.textColor, titleColor);
            bodyTypeface = StyleUtil.getStringFromStyle(context, R.style.cards_login_deezer_body, R.attr.typeface);

            bg = StyleUtil.getDrawableFromStyle(context,
                    R.style.cards_login_deezer_container, android.R.attr.background);
        }


        // Apply the styled background if one was found
        if (bg != null) {
            rootView.setBackground(bg);
        }

        // Apply custom typefaces if available
        if (!TextUtils.isEmpty(titleTypeface)) {
            txtTitle.setTypeface(TypefaceUtils.load(context, titleTypeface));
        }
        if (!TextUtils.isEmpty(bodyTypeface)) {
            txtBody.setTypeface(TypefaceUtils.load(context, bodyTypeface));
        }

        // Apply colors
        txtTitle.setTextColor(titleColor);
        txtBody.setTextColor(bodyColor);
    }

    /**
     * Clears imgImage and cancels its pending Picasso request; onBind calls this before choosing
     * what to show, so a late load started for an earlier card cannot land here.
     */
    protected void resetImage() {
        if (imgImage != null) {
            imgImage.setImageResource(0);
            Picasso.with(imgImage.getContext()).cancelRequest(imgImage);
        }
    }

    /**
     * Returns the parsed color or the fallback: "#80FFFFFF" gives half-transparent white, null
     * returns fallback at once, and "#12" returns fallback because parseColor throws.
     */
    private static int parseColorOr(String color, int fallback) {
        if (color == null) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (Exception ex) {
            return fallback;
        }
    }

    @Override
    public void onClick(View view) {
        trackOnClick();
        openUri(view.getContext(), mCard);
    }

    @Override
    protected void trackOnClick() {
        super.trackOnClick();

        // Only cards with a non-empty social_link_name send the social event; the parent's
        // tracking above runs either way.
        if (mCard != null && ! TextUtils.isEmpty(mCard.social_link_name)) {
            BriterioAnalytics.CardTappedSocialConnectService service;
            switch (mCard.social_link_name) {
                case "spotify":
                    service = BriterioAnalytics.CardTappedSocialConnectService.SPOTIFY;
                    break;
                case "deezer":
                    service = BriterioAnalytics.CardTappedSocialConnectService.DEEZER;
                    break;
                // Any name other than spotify or deezer falls through to default and is reported
                // as FACEBOOK.
                case "facebook":
                default:
                    service = BriterioAnalytics.CardTappedSocialConnectService.FACEBOOK;
                    break;
            }

            Analytics.getAnalytics().trackCardTappedSocialConnect(service);
        }
    }
}
