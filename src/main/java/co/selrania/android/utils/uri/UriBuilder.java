package co.selrania.android.utils.uri;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.HashMap;
import java.util.Map;

/**
 * Building a uri can be tricky. This is your tool
 * <p/>
 * The typical use of this class:
 * <ul>
 * <li>Create a builder with a scheme in mind.</li>
 * <li>Set a path with {@link #setPath(String)}</li>
 * <li>Add your parameters with {@link #setParam(String, String)}. The parameter order isn't important</li>
 * <li>Build your uri with {@link #build()} and use it</li>
 * <li>Change parameters, like {@link #setParam(String, String)} or {@link #removeParam(String)}</li>
 * </ul>
 * <p/>
 * Sometimes it is useful to create a base uri and then add parameters later.
 * In the end, you get the uri by calling {@link #build()}.
 */
public class UriBuilder {

    public static final String TAG = "base_uriBuilder";
    private String mFragment;
    @Nullable
    Map<String, String> mParams;
    /**
     * Empty defaults keep build from emitting the text "null" for a missing scheme or path.
     */
    private String mScheme = "";
    private String mPath = "";

    public UriBuilder() {
    }

    public UriBuilder(@NonNull Uri uri) {
        setUri(uri);
    }

    public UriBuilder(@NonNull String scheme) {
        setScheme(scheme);
    }

    public UriBuilder(@NonNull String scheme, @NonNull String path) {
        setScheme(scheme);
        setPath(path);
    }

    @NonNull
    public static UriBuilder Builder(@NonNull String scheme) {
        return new UriBuilder(scheme);
    }

    @NonNull
    public UriBuilder setScheme(@NonNull String scheme) {
        mScheme = scheme;
        return this;
    }

    @NonNull
    public UriBuilder setPath(@NonNull String path) {
        mPath = path;
        return this;
    }

    @NonNull
    public UriBuilder setUri(@NonNull Uri uri) {
        String authority = uri.getAuthority();
        if (authority == null) {
            authority = "";
        }
        // The authority is folded into the path, so a host survives the round trip; the scheme and
        // fragment are copied from the uri.
        String scheme = uri.getScheme();
        mScheme = scheme == null ? "" : scheme;
        mFragment = uri.getEncodedFragment();
        mPath = authority + uri.getPath();
        Map<String, String> params = UriUtils.getParameters(uri);

        // Replaces any earlier parameters wholesale; values stay encoded as they were in the uri.
        mParams = params;
        return this;
    }

    @NonNull
    public Uri build() {
        String path = getFullPath();

        String query = "";
        if (mParams != null) {
            // The flag is false only before the first entry, giving "?a=1&b=2" for two entries.
            boolean afterFirst = false;
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                query += afterFirst ? "&" : "?";
                // Keys and values are appended without encoding, so they must already be encoded.
                query += entry.getKey() + "=" + entry.getValue();
                afterFirst = true;
            }
        } else {
            // A null map only logs; the uri is still built with no query.
            ServiceProvider.get(LoggingService.class).log(TAG, "Building a uri with null parameters ...");
        }

        String fragment = "";
        if (!TextUtils.isEmpty(mFragment)) {
            fragment = "#" + mFragment;
        }
        // The result always carries "://" even when the scheme is empty, for example
        // "://host/path".
        return Uri.parse(mScheme + "://" + path + query + fragment);
    }

    @NonNull
    public UriBuilder setParam(@NonNull String key, @Nullable String value) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        // The log is written for every new key, yet the value is still stored below.
        if (!mParams.containsKey(key)) {
            ServiceProvider.get(LoggingService.class).log(TAG, "Can't set parameter ! Key : " + key + "not found");
        }
        // mParams is never null here, since it was created just above.
        if (mParams != null) {
            mParams.put(key, value);
            ServiceProvider.get(LoggingService.class).log(TAG, "Adding key : " + key);
        }
        return this;
    }

    /**
     * Set the fragment.
     *
     * @param fragment The fragment. If null or empty, no fragment is added.
     * @return The builder object
     */
    @NonNull
    public UriBuilder setFragment(@Nullable String fragment) {
        mFragment = fragment;
        return this;
    }

    @NonNull
    public UriBuilder removeParam(@Nullable String paramKey) {
        if (mParams != null && mParams.containsKey(paramKey)) {
            mParams.remove(paramKey);
            ServiceProvider.get(LoggingService.class).log(TAG, "Removed key : " + paramKey);
        }
        return this;
    }

    /**
     * Removes the parameters, fragment and path from the builder
     *
     * @return The builder object
     */
    @NonNull
    public UriBuilder clear() {
        if (mParams != null) {
            mParams.clear();
        }
        // Only the map contents are cleared, so a later build writes no query and logs nothing.
        mFragment = "";
        mPath = "";
        return this;
    }

    @Nullable
    private String getFullPath() {
        Uri uri = Uri.parse(mScheme + "://" + mPath);
        // With no authority getAuthority returns null, so the path begins with the text "null".
        return uri.getAuthority() + uri.getPath();
    }
}
