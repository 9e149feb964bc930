/*
 * Compact poi row that requests a 48dp thumbnail and keeps the default category coloring of the
 * nearby text.
 */
package com.briterio.pois.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.application.util.ScreenUtils;

/**
 * Small POI view.
 * @see PartnerPoiView
 */
public class SimplePoiView extends AbstractPoiView {

    public SimplePoiView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public SimplePoiView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
    }

    @Override
    protected int getImageSizePx() {
        // 48dp converted to pixels for the current screen density, used as the requested image
        // size.
        return (int) ScreenUtils.dp2px(getContext(), 48);
    }

}
