/*
 * Wraps View.setLayerType behind an API-level check.
 */
package co.selrania.android.media.graphics;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LayerTypeUtils {

    /**
     * Sets the layer type of a view on platforms that have layers (Android 3.0 and later).
     * @param view target view
     * @param layerType one of View.LAYER_TYPE_NONE, LAYER_TYPE_SOFTWARE or LAYER_TYPE_HARDWARE
     * @param paint paint used to compose the layer, or null
     */
    public static void setLayerType(@NonNull View view, int layerType, @Nullable Paint paint) {
        // Below HONEYCOMB the call is skipped, so the view gets no layer and the paint is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(layerType, paint);
        }
    }
}
