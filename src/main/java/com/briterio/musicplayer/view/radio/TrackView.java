/*
 * Row view that shows a track's art, artist and title and recolours both texts when selected.
 * onFinishInflate looks up the child views and records their inflated text colours. setSelected
 * switches between a style-derived highlight and those recorded colours, and setData resets the
 * row to unselected before binding.
 */
package com.briterio.musicplayer.view.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.briterio.base.model.model.MusicTrack;
import com.briterio.base.util.StyleUtil;
import com.briterio.musicplayer.R;
import com.squareup.picasso.Picasso;

public class TrackView extends FrameLayout {
    ImageView imgTrack;
    TextView txtArtist;
    TextView txtTrack;

    private boolean mSelected = false;
    /**
     * Default colours captured after inflation, restored when the row is deselected.
     */
    private int mTitleColor;
    private int mArtistColor;

    public TrackView(@NonNull Context context) {
        super(context);

        init(context, null);
    }

    public TrackView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imgTrack = ButterKnife.findById(this, R.id.img_track);
        txtArtist = ButterKnife.findById(this, R.id.txt_artist);
        txtTrack = ButterKnife.findById(this, R.id.txt_track);

        // These reads need the child views, so they can only run once inflation has finished.
        mTitleColor = txtTrack.getTextColors().getDefaultColor();
        mArtistColor = txtArtist.getTextColors().getDefaultColor();
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
    }

    public void setData(@Nullable MusicTrack data) {
        if (data == null)
            return;

        // Clears any highlight left on a recycled row; the adapter applies the real selection
        // afterwards.
        setSelected(false);

        // Without an image URL the placeholder is loaded directly; otherwise it shows while
        // loading and on error.
        if (data.image_url == null) {
            Picasso.with(getContext()).load(R.drawable.img_thumbs_artist_big).into(imgTrack);
        } else {
            Picasso.with(getContext())
                    .load(data.image_url)
                    .placeholder(R.drawable.img_thumbs_artist_big)
                    .error(R.drawable.img_thumbs_artist_big)
                    .into(imgTrack);
        }

        txtArtist.setText(data.artist_name);
        txtTrack.setText(data.title);
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;

        if (mSelected) {
            // Reads the textColor of the selected-track style through StyleUtil, passing the brand
            // colour as the last argument.
            int selectedColor = StyleUtil.getColorFromStyle(getContext(), R.style.radio_listitem_track_selected,
                    android.R.attr.textColor, getContext().getResources().getColor(R.color.main_brand_color));
            txtArtist.setTextColor(selectedColor);
            txtTrack.setTextColor(selectedColor);
        } else {
            txtArtist.setTextColor(mArtistColor);
            txtTrack.setTextColor(mTitleColor);
        }
    }
}
