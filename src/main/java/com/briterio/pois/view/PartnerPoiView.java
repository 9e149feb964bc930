/*
 * Wide poi card that requests images at the full screen width and leaves the nearby text in its
 * layout color instead of the category color.
 */
package com.briterio.pois.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.application.util.ScreenUtils;

/**
 * Large partner venue POI view.
 */
public class PartnerPoiView extends AbstractPoiView {

    public PartnerPoiView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public PartnerPoiView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
    }

    @Override
    protected int getImageSizePx() {
        // Full screen width in pixels, so the list and background images are fetched large enough
        // to span the card.
        return ScreenUtils.getWidthPx(getContext());
    }

    @Override
    protected boolean coloriseNearbyText() {
        // Keeps the layout's text color for the nearby line.
        return false;
    }

}
