/*
 * Shows one image, loaded by Picasso from the URL extra, and closes at once when no URL is given.
 * A scale gesture detector, fed from the image's touch listener, keeps a running zoom factor and
 * applies it to both axes of the view. A click ends the activity through the shared-element exit
 * transition.
 */
package com.briterio.base.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.briterio.base.R;
import com.squareup.picasso.Picasso;

/**
 * Full-screen image from the "URL" extra; pinch to zoom, tap to close.
 */
public class ImageViewActivity extends CoreActivity {

    /**
     * Intent extra key read in onCreate; a missing or empty value finishes the activity before
     * anything loads.
     */
    public static final String EXTRA_URL = "URL";

    private static final float MAX_SCALE = 4f;

    private ImageView mImageView;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Running zoom factor, always kept between 1 and MAX_SCALE by the scale listener.
     */
    private float mScale = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_imageview);
        injectViews();

        mImageView = findViewById(R.id.img_image);
        // Matches the shared element name the opening screens give their image.
        ViewCompat.setTransitionName(mImageView, "imageview");

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        Picasso.with(this).load(url).into(mImageView);

        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 3, a gesture factor of 1.5 gives 4.5, which is clamped to 4;
                // from scale 1, a factor of 0.2 gives 0.2, which is clamped back to 1.
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                mImageView.setScaleX(mScale);
                mImageView.setScaleY(mScale);
                return true;
            }
        });
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mScaleDetector.onTouchEvent(event);
                // Returning false lets the view still handle the event, so the click listener
                // keeps working alongside pinching.
                return false;
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
    }
}
