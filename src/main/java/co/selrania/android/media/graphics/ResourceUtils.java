/*
 * Resolves a drawable's integer id from its name at runtime through the resource table.
 */
package co.selrania.android.media.graphics;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class ResourceUtils {

    /**
     * Looks a drawable of the app up by its name.
     * @param context context of the app that holds the drawable
     * @param name resource name, without "R.drawable."
     * @return the drawable's id, or 0 if the app has no drawable of that name
     */
    @DrawableRes
    public static int getDrawableId(@NonNull Context context, @NonNull String name) {
        // Looks only in the given context's package, and only among drawable resources.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
