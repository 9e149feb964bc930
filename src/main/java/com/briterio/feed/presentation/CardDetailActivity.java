/*
 * Shows one feed card full-screen, looked up by the "id" intent extra, and finishes when the id is
 * missing or no card matches. onCreate fills the image, the title block (ordinary, cancelled
 * artist-update or warning), the body, an optional action button and, for artist updates, a
 * related-artist block drawn by bindRelatedArtist. When the header image is visible, the toolbar
 * starts transparent and onScrollChanged fades its background and title in and out as the scroll
 * passes the bottom of the image. The action button and the related block both route taps to
 * openUri, which runs the card's link action.
 */
package com.briterio.feed.presentation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.ui.widget.NoveScrollView;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.view.CoreDetailActivity;
import com.briterio.base.view.ImageViewActivity;
import com.briterio.cards.model.database.entity.Card;
import com.briterio.cards.model.provider.CardDataProvider;
import com.briterio.feed.R;
import com.briterio.performers.view.FavoriteButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class CardDetailActivity extends CoreDetailActivity implements NoveScrollView.OnScrollChangedListener {

    /**
     * Scroll offset at which the toolbar turns opaque; zero means not yet measured, and
     * onScrollChanged fills it in on the first scroll.
     */
    private int mToolbarAlphaTreshold = 0;
    /**
     * Current toolbar state, so onScrollChanged animates only when the scroll crosses the
     * threshold and not on every scroll event.
     */
    private boolean mToolbarTransparent = true;
    private Drawable mActionBarBackgroundDrawable;

    /**
     * Attached only below API 17; whenever the background drawable invalidates itself, it is set
     * on the toolbar again so alpha changes show up. The null assignment first forces the view to
     * take the same drawable again.
     */
    private Drawable.Callback mDrawableCallback = new Drawable.Callback() {
        @Override public void invalidateDrawable(Drawable who) {
            if (Build.VERSION.SDK_INT <= 15) {
                getToolbar().setBackgroundDrawable(null);
                getToolbar().setBackgroundDrawable(who);
            }
            else {
                getToolbar().setBackground(null);
                getToolbar().setBackground(who);
            }
        }

        @Override public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    };
    private ImageView imageView;
    private Card mCard;


    // Related performer view
    private View relatedRootContainer;
    private ImageView relatedImgImage;
    private TextView relatedTxtTitle;
    private TextView relatedTxtPerformanceInfo;
    private FrameLayout relatedFriendsContainer;
    private FavoriteButton relatedFavoriteButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before the content view is added, so this comes ahead
        // of super.onCreate and setContentView.
        if(android.os.Build.VERSION.SDK_INT >= 21){
            getWindow().requestFeature(android.view.Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);

        mIsTopLevel = false;

        setContentView(R.layout.card_detail_activity);

        imageView = (ImageView) findViewById(R.id.detail_img);

        final TextView bodyView = (TextView) findViewById(R.id.detail_body);
        final TextView titleView = (TextView) findViewById(R.id.detail_title);
        final TextView subtitleView = (TextView) findViewById(R.id.detail_subtitle);
        final View titleContainer = findViewById(R.id.title_container);
        final ImageView titleImage = (ImageView) findViewById(R.id.title_img);

        final TextView cancelTitleView = (TextView) findViewById(R.id.cancel_detail_title);
        final TextView cancelSubtitleView = (TextView) findViewById(R.id.cancel_detail_subtitle);
        final View cancelTitleContainer = findViewById(R.id.cancel_title_container);

        final TextView moreInfoButton = (TextView) findViewById(R.id.btn_more_info);
        final View moreInfoContainer = findViewById(R.id.btn_more_info_container);

        final NoveScrollView scrollView = (NoveScrollView) findViewById(R.id.container);

        View relatedContainer = findViewById(R.id.related_container);
        relatedRootContainer = findViewById(R.id.related_root_container);
        // Hidden by default; only bindRelatedArtist makes the related-artist block visible again.
        relatedRootContainer.setVisibility(View.GONE);
        relatedImgImage = (ImageView) findViewById(R.id.img_image);
        relatedTxtTitle = (TextView) findViewById(R.id.txt_title);
        relatedTxtPerformanceInfo = (TextView) findViewById(R.id.txt_performanceinfo);
        relatedFriendsContainer = (FrameLayout) findViewById(R.id.detail_container);
        relatedFavoriteButton = (FavoriteButton) findViewById(R.id.btn_favorite);
        relatedFavoriteButton.setType(FavoriteButton.TYPE_SMALL);

        relatedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUri(v.getContext(), mCard);
            }
        });

        // Get intent card
        String cardId = getIntent().getExtras().getString("id");

        // An id that is missing or matches no stored card closes the screen at once, so everything
        // below can rely on mCard being non-null.
        if (cardId != null) {
            mCard = DataProviders.from(this).get(CardDataProvider.class).findCard(cardId);

            if (mCard == null) {
                finish();
                return;
            }

            bodyView.setText(mCard.body);

            // Do we have something to show
            if (!TextUtils.isEmpty(mCard.action_tag) && mCard.link != null) {
                moreInfoButton.setText(mCard.action_tag);
                moreInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUri(v.getContext(), mCard);
                    }
                });
            }
            else {
                // The button container is hidden unless the card has both an action tag and a
                // link.
                moreInfoContainer.setVisibility(View.GONE);
            }

            // Set up image
            if (mCard.card_detail_image != null && !mCard.card_detail_image.isEmpty()) {
                // The image URL is requested for the screen width in pixels. A failed load hides
                // the image view from the callback, after onCreate has already run its toolbar
                // check.
                Picasso.with(this)
                        .load(mCard.card_detail_image.getUrl(this, ScreenUtils.getWidthPx(this)))
                        .into(imageView, new Callback() {
                            @Override public void onSuccess() {
                            }
                            @Override public void onError() {
                                imageView.setVisibility(View.GONE);
                            }
                        });
            }
            else {
                // No detail image: hiding it here also keeps the toolbar opaque, because the
                // toolbar setup below runs only for a visible image.
                imageView.setVisibility(View.GONE);
            }

            // Opens the image full-screen with the same screen-width URL; from API 21 the view is
            // shared under the transition name "imageview", which onScrollChanged clears and
            // restores.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CardDetailActivity a = CardDetailActivity.this;
                    Intent intent = new Intent(CardDetailActivity.this, ImageViewActivity.class);
                    intent.putExtra("URL", mCard.card_detail_image.getUrl(a, ScreenUtils.getWidthPx(a)));
                    Bundle bundle = null;

                    if(android.os.Build.VERSION.SDK_INT >= 21){
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                                CardDetailActivity.this,
                                new Pair<View, String>(imageView, "imageview"));
                        bundle = options.toBundle();
                    }
                    ActivityCompat.startActivity(a, intent, bundle);
                }
            });

            // Set up texts
            titleContainer.setVisibility(View.GONE);
            cancelTitleContainer.setVisibility(View.GONE);

            // Artist updates use a separate cancelled title container when the info state is
            // cancelled; the related block is bound only when the related artist id is positive.
            if (mCard.card_type == Card.TYPE_ARTISTUPDATE) {
                if (mCard.info_state == Card.ARTIST_UPDATE_CANCELLED) {
                    cancelTitleView.setText(mCard.title);
                    cancelSubtitleView.setText(mCard.subtitle);
                    cancelTitleContainer.setVisibility(View.VISIBLE);
                }
                else {
                    titleView.setText(mCard.title);
                    subtitleView.setText(mCard.subtitle);
                    titleContainer.setVisibility(View.VISIBLE);
                }

                if (mCard.related_artist_id > 0) {
                    bindRelatedArtist();
                }
                else {
                    relatedRootContainer.setVisibility(View.GONE);
                }
            }
            else {
                // For every other card type, a warning card gets the big warning icon, and an
                // empty subtitle hides its view instead of showing blank space.
                titleView.setText(mCard.title);

                if (mCard.card_type == Card.TYPE_WARNING) {
                    titleImage.setImageResource(R.drawable.ico_warning_big);
                    titleImage.setVisibility(View.VISIBLE);
                }
                else {
                    titleImage.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(mCard.subtitle)) {
                    subtitleView.setVisibility(View.GONE);
                }
                else {
                    subtitleView.setText(mCard.subtitle);
                    subtitleView.setVisibility(View.VISIBLE);
                }

                titleContainer.setVisibility(View.VISIBLE);
            }

            // Set up toolbar
            if (imageView.getVisibility() == View.VISIBLE) {
                // Get customizable toolbar background
                mActionBarBackgroundDrawable = getToolbar().getBackground();

                // Define the scroll state
                mActionBarBackgroundDrawable.setAlpha(0);
                // Background and title both start at alpha 0 over the image; from now on scroll
                // events drive them.
                scrollView.setOnScrollChangedListener(this);
                mToolbarTitle.setAlpha(0);

                // Below API 17 the callback re-applies the drawable so its alpha changes reach the
                // toolbar.
                if (Build.VERSION.SDK_INT < 17) {
                    mActionBarBackgroundDrawable.setCallback(mDrawableCallback);
                }
            }
        }
        else {
            // Reached when the intent carries no "id" extra.
            finish();
        }
    }


    /**
     * Fills the related-artist block from the card's related_* fields; empty title or subtitle
     * become "", and a missing image URL falls back to a bundled placeholder. The artist id is
     * passed as a string under "artistId" to a widget from the "com.briterio.facebookconnect"
     * module, which is hosted in relatedFriendsContainer.
     */
    public void bindRelatedArtist() {
        relatedRootContainer.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(mCard.related_title)) {
            relatedTxtTitle.setText(mCard.related_title);
        }
        else {
            relatedTxtTitle.setText("");
        }

        if (!TextUtils.isEmpty(mCard.related_card_image)) {
            Picasso.with(this)
                    .load(mCard.related_card_image)
                    .into(relatedImgImage);
        }
        else {
            // Use an image from the resources
            Picasso.with(this)
                    .load(R.drawable.img_thumbs_artist_bigger)
                    .into(relatedImgImage);
        }

        if (!TextUtils.isEmpty(mCard.related_subtitle)) {
            relatedTxtPerformanceInfo.setText(mCard.related_subtitle);
        }
        else {
            relatedTxtPerformanceInfo.setText("");
        }

        Bundle bundle = new Bundle();
        bundle.putString("artistId", String.valueOf(mCard.related_artist_id));

        // Clears any earlier widget so that binding again does not stack a second one in the
        // container.
        relatedFriendsContainer.removeAllViews();
        CoreApp.from(this).getWidget(
                this,
                "com.briterio.facebookconnect",
                "artistwidget",
                relatedFriendsContainer,
                bundle);

        // The artist id is narrowed to int for the favorite button.
        relatedFavoriteButton.bindArtist((int) mCard.related_artist_id);
        // The analytics event of a tap names the artist shown
        relatedFavoriteButton.setTrackingInfo(relatedTxtTitle.getText().toString(), null);
        relatedFavoriteButton.rebuildCardsOnToggle(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Worked example: a 600px image under a 150px toolbar gives a threshold of 450. Scrolling to
     * t=500 while the toolbar is transparent fades it to opaque, and further scrolls past 450 do
     * nothing. Coming back to t=400 fades it back to transparent.
     */
    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        if (mToolbarAlphaTreshold == 0) {
            // Measured lazily because view heights are only known after layout; a result of 0 is
            // measured again on the next scroll.
            mToolbarAlphaTreshold = imageView.getHeight() - getToolbar().getHeight();
        }

        boolean animate;

        if (t >= mToolbarAlphaTreshold) {
            animate = mToolbarTransparent;
        }
        else {
            animate = !mToolbarTransparent;
        }

        // animate is true only when the scroll position and the stored state disagree, so each
        // crossing runs one fade.
        if (animate) {
            // Animate the alpha from/to 0 to 255
            if (t >= mToolbarAlphaTreshold) {
                // Change toolbar alpha to 255
                if (android.os.Build.VERSION.SDK_INT >= 16){
                    ViewCompat.setTransitionName(imageView, null);
                    mToolbarTitle.animate().alpha(1).setDuration(250);
                    // Animates the drawable's int "alpha" property to 255 over 250ms, matching the
                    // title fade.
                    ObjectAnimator o = ObjectAnimator.ofPropertyValuesHolder(
                            mActionBarBackgroundDrawable,
                            PropertyValuesHolder.ofInt("alpha", 255));

                    o.setDuration(250);
                    o.start();
                }
                else {
                    // Below API 16 the change is applied at once, without animation.
                    mToolbarTitle.setAlpha(1);
                    mActionBarBackgroundDrawable.setAlpha(255);
                }

                mToolbarTransparent = false;
            }
            else {
                // Change toolbar alpha to 0
                if (android.os.Build.VERSION.SDK_INT >= 16){
                    ViewCompat.setTransitionName(imageView, "imageview");
                    mToolbarTitle.animate().alpha(0).setDuration(250);
                    ObjectAnimator o = ObjectAnimator.ofPropertyValuesHolder(
                            mActionBarBackgroundDrawable,
                            PropertyValuesHolder.ofInt("alpha", 0));

                    o.setDuration(250);
                    o.start();
                }
                else {
                    mToolbarTitle.setAlpha(0);
                    mActionBarBackgroundDrawable.setAlpha(0);
                }

                // The state is flipped right away, not when the animation ends, so a scroll during
                // the fade does not start it again.
                mToolbarTransparent = true;
            }
        }
    }


    /**
     * Cards without a link do nothing; the context passed in is the clicked view's context.
     */
    public void openUri(Context context, Card card) {
        if(card.link != null){
            card.link.executeAction(context, null);
        }
    }
}
