package co.selrania.android.orm.type;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * An ImageSet can be used to hold different versions of the same image and is especially
 * useful when working with responsive layouts. Most of the times you need just one resolution
 * of an image and thus you could just use a plain vanilla string.
 * </p><p>
 * In the case for example the image url depends on the size of the screen it can be used to
 * provide multiple resolutions of the image. When using the ImageSet the online data should
 * therefore be in the following format:
 * </p><p><pre>
 * {
 *     "16": "image-sizes-16-n-4-3.jpg",
 *     "640": "image-sizes-640-n-4-3.jpg",
 *     "768": "image-sizes-768-n-4-3.jpg",
 *     "960": "image-sizes-960-n-4-3.jpg",
 *     "1280": "image-sizes-1280-n-4-3.jpg",
 *     "2560": "image-sizes-2560-n-4-3.jpg"
 * }
 * </pre></p>
 */
public class ImageSet extends HashMap<String, String>
{
    /**
     * Fetches a url for a given dp instead of pixel. See other method for more information.
     *
     * @param context Current context
     * @param dp The size in dp.
     * @return Retrieved filename or that of nearest bigger group. May return null if the list is empty.
     */
    @Nullable
    public String getUrl(@NonNull final Context context, final int dp)
    {
        // Converts dp to pixels, rounding to nearest: 100 dp at density 2.625 gives (int)(262.5 +
        // 0.5) = 263.
        return getUrl((int)((dp * context.getResources().getDisplayMetrics().density) + 0.5f));
    }

    /**
     * Fetches the url for the given size. If size is zero or lower it returns the highest resolution image
     * If the given size is larger than the highest resolution available it will return the highest.
     * If no specific one is found it will try to return the value for the next higher size if that
     * too doesn't exist it will return the highest one.
     *
     * @param size Value to fetch corresponding url for.
     * @return Retrieved filename or that of nearest bigger group. May return null if the list is empty.
     */
    @Nullable
    public String getUrl(final int size)
    {
        if (this.isEmpty()) return null;

        // Copies the keys into a list so they can be sorted numerically; the map itself has no
        // order.
        final List<String> keys = new Vector<>(keySet());

        // The comparator parses every key, so a non-numeric key throws NumberFormatException here,
        // before the per-key catch below is reached.
        Collections.sort(keys, (o1, o2) -> Integer.parseInt(o1) - Integer.parseInt(o2));

        // Size zero or negative asks for the largest image, which is the last key after sorting.
        if (size <= 0) return get(keys.get(keys.size() - 1));

        for (String keyValue : keys)
        {
            try
            {
                // Keys are ascending, so the first key that is at least size is the smallest image
                // that is large enough: for size 700 with keys 640, 768 and 960, key 768 is
                // picked.
                if (Integer.parseInt(keyValue, 10) >= size)
                    return get(keyValue);
            }
            catch(NumberFormatException n)
            {
                // Skip keys that are not a number
            }
        }

        // No key is large enough, so the largest one is returned.
        return get(keys.get(keys.size() - 1));
    }

}
