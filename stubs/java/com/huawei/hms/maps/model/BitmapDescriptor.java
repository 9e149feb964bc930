// Stand-in for Huawei HMS Map Kit (com.huawei.hms:maps), which no registry serves: an image for a marker or ground
// overlay. It is loaded when the map first needs it, with the map's context, and kept.
package com.huawei.hms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapDescriptor {
    interface Source {
        Bitmap load(Context context);
    }

    private final Source source;
    private Bitmap bitmap;

    BitmapDescriptor(Source source) {
        this.source = source;
    }

    /** the image, or null when its source can't be read */
    public synchronized Bitmap getBitmap(Context context) {
        if (bitmap == null) {
            bitmap = source.load(context);
        }
        return bitmap;
    }
}
