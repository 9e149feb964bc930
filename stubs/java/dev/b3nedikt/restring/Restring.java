// Stand-in for dev.b3nedikt.restring:restring (Restring), which no registry serves here: keeps
// strings delivered over the air per locale and serves them, by resource name, through the
// resources of the contexts it wraps; other strings come from the app's own resources.
package dev.b3nedikt.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Restring {

    private static final Map<Locale, Map<String, CharSequence>> sStrings = new HashMap<>();
    @Nullable
    private static Locale sLocale;
    private static boolean sInitialized;

    private Restring() {
    }

    public static void init(@NonNull Context context) {
        // The context is ignored and the strings are only kept in memory for the life of the
        // process, while the Restring library uses the context to set up the repository its
        // strings are stored in.
        sInitialized = true;
    }

    /** The locale whose strings are served; the default locale when none was set. */
    @NonNull
    public static Locale getLocale() {
        return sLocale != null ? sLocale : Locale.getDefault();
    }

    public static void setLocale(@NonNull Locale locale) {
        sLocale = locale;
    }

    public static synchronized void putStrings(@NonNull Locale locale, @NonNull Map<String, CharSequence> strings) {
        Map<String, CharSequence> current = sStrings.get(locale);
        if (current == null) {
            current = new HashMap<>();
            sStrings.put(locale, current);
        }
        current.putAll(strings);
    }

    @Nullable
    static synchronized CharSequence getString(@NonNull String name) {
        Map<String, CharSequence> strings = sStrings.get(getLocale());
        return strings != null ? strings.get(name) : null;
    }

    @NonNull
    public static Context wrapContext(@NonNull Context base) {
        if (!sInitialized) {
            return base;
        }
        return new RestringContextWrapper(base);
    }

    private static final class RestringContextWrapper extends ContextWrapper {
        private Resources mResources;

        RestringContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Resources getResources() {
            if (mResources == null) {
                mResources = new RestringResources(super.getResources());
            }
            return mResources;
        }
    }

    @SuppressWarnings("deprecation")
    private static final class RestringResources extends Resources {
        // Shares the base's implementation and class loader (the platform's own way of making
        // Resources), so drawables inflated through it load their classes as the base's do
        RestringResources(Resources base) {
            super(base.getClassLoader());
            setImpl(base.getImpl());
        }

        @Nullable
        private CharSequence override(int id) {
            try {
                if (!"string".equals(getResourceTypeName(id))) {
                    return null;
                }
                return Restring.getString(getResourceEntryName(id));
            } catch (NotFoundException e) {
                return null;
            }
        }

        @NonNull
        @Override
        public CharSequence getText(int id) throws NotFoundException {
            CharSequence value = override(id);
            return value != null ? value : super.getText(id);
        }

        @Override
        public CharSequence getText(int id, CharSequence def) {
            CharSequence value = override(id);
            return value != null ? value : super.getText(id, def);
        }

        @NonNull
        @Override
        public String getString(int id) throws NotFoundException {
            CharSequence value = override(id);
            return value != null ? value.toString() : super.getString(id);
        }

        @NonNull
        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            CharSequence value = override(id);
            return value != null ? String.format(getConfiguration().getLocales().get(0), value.toString(), formatArgs) : super.getString(id, formatArgs);
        }
    }
}
