/*
 * Renders a point of interest into a FrameLayout whose child views come from an inflated layout,
 * and any of them may be absent. onFinishInflate looks the children up once. setCategory may be
 * called before bind to fix the category color and fallback icon; otherwise bind borrows the poi's
 * own category. bind then fills the image, background image, name, a "near" text with the closest
 * distance to the user, and tag icons, and hands the poi to the favorite button. Subclasses choose
 * the image size to request and whether the nearby text takes the category color; tapping the
 * background opens the poi's map page.
 */
package com.briterio.pois.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.media.graphics.ResourceUtils;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.ui.util.ViewUtilsKt;

import com.briterio.base.CoreApp;
import com.briterio.base.R;
import com.briterio.base.model.service.FriendService;
import com.briterio.intake.view.FlowLayout;
import com.briterio.pois.model.database.entity.Category;
import com.briterio.pois.model.database.entity.Poi;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public abstract class AbstractPoiView extends FrameLayout
        implements PoiView, View.OnClickListener {

    private Poi mPoi;
    private Category mCategory;
    /**
     * True when mCategory was copied from the last bound poi rather than set from outside; bind
     * drops such a category before binding the next poi, while an outside category survives every
     * rebind.
     */
    private boolean mCategoryFromPoi;
    /**
     * Fallback drawable shown when the poi has no list image; 0 means none, which bind turns into
     * an empty image.
     */
    private int mDefaultIconId;

    /**
     * Each of these may stay null when the inflated layout lacks the matching id, so every use in
     * bind is null-checked.
     */
    View imgContainer;
    ImageView imgPoi;
    ImageView imgPoiBg;
    TextView txtName;
    TextView txtBody;
    FlowLayout tagContainer;
    Button bg;
    private FavoriteButton mBtnFavorite;


    public AbstractPoiView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public AbstractPoiView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looked up here rather than in the constructor because the children exist only after
        // inflation has finished.
        imgContainer = ButterKnife.findById(this, R.id.img_container);
        imgPoi = ButterKnife.findById(this, R.id.img_poi);
        imgPoiBg = ButterKnife.findById(this, R.id.img_poi_bg);
        txtName = ButterKnife.findById(this, R.id.txt_name);
        txtBody = ButterKnife.findById(this, R.id.txt_body);
        bg = ButterKnife.findById(this, R.id.bg);
        mBtnFavorite = ButterKnife.findById(this, R.id.btn_favorite);
        tagContainer = ButterKnife.findById(this, R.id.tag_container);

        if (bg != null) {
            bg.setOnClickListener(this);
        }
        if (mBtnFavorite != null) {
            // A parent's onFinishInflate runs after its children's, so this replaces the white
            // heart the button set for itself.
            mBtnFavorite.setType(FavoriteButton.TYPE_COLOR);
        }
    }


    @Override
    public void setCategory(@Nullable Category category) {
        mCategory = category;
        // Any outside call marks the category as explicit; bind sets the flag back to true itself
        // when it borrows the poi's category.
        mCategoryFromPoi = false;

        if (mCategory != null) {
            // The fallback icon is found by name from the category's fixed_id, e.g. fixed_id 3
            // looks up "img_thumbs_poi_3_big".
            mDefaultIconId = ResourceUtils.getDrawableId(getContext(), "img_thumbs_poi_" + mCategory.fixed_id + "_big");
        } else {
            mDefaultIconId = 0;
        }
    }

    @Override
    public void bind(@NonNull Poi poi) {
        mPoi = poi;

        // Clears a category borrowed from the previously bound poi so a reused view does not keep
        // the old poi's color and icon.
        if (mCategoryFromPoi) {
            setCategory(null);
        }
        if (mCategory == null & mPoi.category != null) {
            setCategory(mPoi.category.get());
            // Must follow setCategory, which has just reset the flag to false.
            mCategoryFromPoi = true;
        }


        if (mBtnFavorite != null) {
            mBtnFavorite.bind(poi);

            AppCompatActivity activity = (AppCompatActivity) ViewUtilsKt.getActivity(this);
            if (activity!= null) {
                // The fragment in R.id.content decides whether favorite taps are tracked; its
                // class name is matched by substring, and when none of the three names match,
                // setTrackingInfo is not called.
                Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
                if (f != null) {
                    String fragmentClassName = f.getClass().getName();
                    if (fragmentClassName.contains("ExploreFragment")) {
                        // Passes name first and id second, as setTrackingInfo takes them.
                        mBtnFavorite.setTrackingInfo(mPoi.name, String.valueOf(mPoi.id));
                    }
                    if (fragmentClassName.contains("MapFragment")) {
                        mBtnFavorite.setTrackingInfo(mPoi.name, String.valueOf(mPoi.id));
                    }
                    if (fragmentClassName.contains("ProfileFragment")) {
                        mBtnFavorite.setTrackingInfo(mPoi.name, String.valueOf(mPoi.id));
                    }

                }
            }

        }


        if (imgContainer != null) {
            if (mCategory != null) {
                if (TextUtils.isEmpty(mCategory.color)) {
                    imgContainer.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // Color.parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException on a string it cannot parse.
                    int color = Color.parseColor(mCategory.color);
                    imgContainer.setBackgroundColor(color);
                }
            } else {
                imgContainer.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        if (imgPoi != null) {
            if (poi.list_image == null
                    || poi.list_image.size() == 0) {
                // Cancels any load still pending for this view, so a request for a previously
                // bound poi cannot overwrite the fallback icon when it finishes.
                Picasso.with(getContext()).cancelRequest(imgPoi);
                if (mDefaultIconId == 0) {
                    imgPoi.setImageDrawable(null);
                } else {
                    imgPoi.setImageResource(mDefaultIconId);
                }
            } else {
                // The subclass's getImageSizePx picks which size of the image URL is requested.
                Picasso.with(getContext())
                        .load(poi.list_image.getUrl(getImageSizePx()))
                        .into(imgPoi);
            }
        }

        if (imgPoiBg != null) {
            if (poi.back_ground_image == null
                || poi.back_ground_image.size() == 0) {
                Picasso.with(getContext()).cancelRequest(imgPoiBg);
                imgPoiBg.setImageDrawable(null);
            } else {
                Picasso.with(getContext())
                        .load(poi.back_ground_image.getUrl(getImageSizePx()))
                        .into(imgPoiBg);
            }
        }



        if (txtName != null) {
            if (!TextUtils.isEmpty(poi.name)) {
                txtName.setText(poi.name);
            } else {
                txtName.setText("");
            }
        }

        if (txtBody != null) {
            FriendService friendService = ServiceProvider.get(FriendService.class);

            // -1 means no distance is known yet; the loop keeps the smallest non-null distance
            // over all coordinates, and the value stays -1 with no coordinates, no FriendService,
            // or only null distances.
            int min_distance = -1;
            String minStr = null;
            if (poi.coordinatesList != null && friendService != null) {
                for (LatLng coordinates : poi.coordinatesList) {
                    Integer distance = friendService.getDistanceTo(coordinates);
                    if (distance != null &&
                            (distance < min_distance || min_distance == -1)) {
                        min_distance = distance;
                    }
                }
            }
            if (min_distance != -1) {
                // From 5000 upward the value is shown in whole kilometres by integer division,
                // e.g. 7400 gives "7" plus the km unit; 4999 stays in metres.
                if (min_distance >= 5000)
                    minStr = min_distance / 1000 + getContext().getString(R.string.general_units_distance_km);
                else
                    minStr = min_distance + getContext().getString(R.string.general_units_distance_m);
            }

            // With both parts the text reads "near - distance"; with only a distance, the distance
            // alone; otherwise poi.near, which may be null or empty.
            if (!TextUtils.isEmpty(poi.near) && minStr != null) {
                txtBody.setText(String.format(Locale.ENGLISH, "%s - %s", poi.near, minStr));

            } else if (TextUtils.isEmpty(poi.near) && minStr != null) {
                txtBody.setText(minStr);

            } else {
                txtBody.setText(poi.near);
            }

            if (coloriseNearbyText()) {
                // Only sets a color; when the category has none, the text keeps whatever color it
                // already had.
                if (mCategory != null && !TextUtils.isEmpty(mCategory.color)) {
                    txtBody.setTextColor(Color.parseColor(mCategory.color));
                }
            }
        }

        if (tagContainer != null) {
            if (poi.tags == null || poi.tags.isEmpty()) {
                tagContainer.setVisibility(GONE);
            } else {
                tagContainer.setVisibility(VISIBLE);
                // Removes icons from the previous bind so they do not pile up on a reused view.
                tagContainer.removeAllViews();

                for (String tag : poi.tags) {
                    String iconName = "ico_tag_";
                    // A tag maps to a drawable name by lowercasing and dropping spaces, e.g. "Free
                    // Wifi" becomes "ico_tag_freewifi"; getIdentifier returns 0 when no such
                    // drawable exists, and that tag gets no icon.
                    iconName += tag.toLowerCase().replace(" ", "").trim();
                    int id = getContext().getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());
                    if (id != 0) {
                        Drawable drawable = getResources().getDrawable(id);
                        if (drawable != null) {

                            ImageView img = new ImageView(getContext());
                            img.setImageDrawable(drawable);

                            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.rightMargin = (int) ScreenUtils.dp2px(getContext(), 2);
                            img.setLayoutParams(lp);

                            tagContainer.addView(img);
                        }
                    }
                }
            }
        }
    }

    @NonNull
    public Poi getModel() {
        return mPoi;
    }

    /**
     * Pixel size passed to the URL lookups in bind for both the list and background images.
     */
    protected abstract int getImageSizePx();

    @Override
    public void onClick(View v) {
        // Only the bg button is registered with this listener; it opens the app URI with path
        // "dynamicmap/poi/" plus the poi id, e.g. "dynamicmap/poi/42".
        final CoreApp coreApp = CoreApp.from(getContext());

        Uri uri = coreApp.getUriBuilder()
                .setPath("dynamicmap/poi/" + mPoi.id)
                .build();

        coreApp.open(getContext(), uri, null);
    }

    /**
     * Hook for subclasses; true lets bind color the nearby text with the category color.
     */
    protected boolean coloriseNearbyText() {
        return true;
    }

}
