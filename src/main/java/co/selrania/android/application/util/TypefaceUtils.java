package co.selrania.android.application.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Holds loaded typefaces in a shared cache keyed by asset path, so every view that uses the same
 * path shares one instance.
 */
public class TypefaceUtils {

    /**
     * At most 10 typefaces stay cached; once an eleventh path is loaded, the least recently used
     * one is evicted and is recreated on its next request.
     */
    private static final LruCache<String, Typeface> mTypefaceCache = new LruCache<>(10);

    private static final Object mTypefaceLock = new Object();

    /**
     * Load the typeface whose asset path is given by a string resource.
     *
     * @param context The context from which to gather the resources.
     * @param resId The string resource id holding the path of the typeface.
     * @return The typeface for the resource id, null otherwise.
     */
    @Nullable
    public static Typeface load(@NonNull Context context, @StringRes int resId) {
        return load(context, context.getString(resId));
    }

    /**
     * Load the typeface from a given asset path.
     *
     * @param context The context from which to gather the assets.
     * @param path The path to the file of the typeface.
     * @return The typeface if the file was readable and loaded, null otherwise.
     */
    @Nullable
    public static Typeface load(@NonNull Context context, @NonNull String path) {
        // synchronized block to not concurrently load and cache the same font multiple times
        synchronized (mTypefaceLock) {
            // A failed load is never cached, so a bad path is retried on every call.
            Typeface typeface = mTypefaceCache.get(path);

            if (typeface == null) {
                try {
                    // Any exception, including a missing asset, leaves typeface null, and null is
                    // what the caller gets back.
                    typeface = Typeface.createFromAsset(context.getAssets(), path);

                    // cache the loaded typeface
                    mTypefaceCache.put(path, typeface);
                } catch (Exception e) {
                    // loading failed, whatever was loaded so far is returned
                }
            }

            // Returns null when loading failed; passing null to TextView.setTypeface resets the
            // view to its default typeface.
            return typeface;
        }
    }

    /**
     * Method that apply the given font to the given {@link android.widget.TextView}
     *
     * @param textView The view to be styled
     * @param typeface The path to the font file
     */
    public static void apply(@NonNull TextView textView, @NonNull String typeface) {
        // set the typeface
        textView.setTypeface(load(textView.getContext(), typeface));
    }
}
