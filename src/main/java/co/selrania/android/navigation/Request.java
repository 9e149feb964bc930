package co.selrania.android.navigation;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Carries one match's URI, extracted URL values and the Navigator; source and options are filled
 * by NavigationOption.call before the route method runs.
 */
public class Request {
    @Nullable
    Context requestSource;
    @Nullable
    Map<String, Object> requestOptions;
    @NonNull
    private Uri uri;
    @NonNull
    RouteMatchResult matchResult;
    @NonNull
    private Navigator navigator;

    Request(@Nullable Context source, @Nullable Map<String, Object> options, @NonNull Uri uri, @NonNull RouteMatchResult matchResult, @NonNull Navigator navigator) {
        requestSource = source;
        requestOptions = options;
        this.uri = uri;
        this.matchResult = matchResult;
        this.navigator = navigator;
    }

    @Nullable
    public Context getRequestSource() {
        return requestSource;
    }

    @Nullable
    public Map<String, Object> getRequestOptions() {
        return requestOptions;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    /**
     * Retrieve values from the url of the current {@link Request}.
     *
     * @param key value name
     * @return value
     */
    @Nullable
    public String getUrlParam(@NonNull String key) {
        // Returns null for a key the route pattern did not declare, or when the match had no keys,
        // as with exact or wildcard matches.
        return matchResult.values.getString(key, null);
    }

    /**
     * Retrieve values from the query parameters of the current {@link Request} {@link Uri}.
     *
     * @param name name
     * @return value
     */
    @Nullable
    public String getQueryParam(@NonNull String name) {
        // Query parameters are never used for matching, so they are only available here.
        return uri.getQueryParameter(name);
    }

    /**
     * Retrieve values from the query parameters of the current {@link Request} {@link Uri}.
     *
     * @param name name
     * @return value
     */
    @Nullable
    public List<String> getQueryParams(@NonNull String name) {
        return uri.getQueryParameters(name);
    }

    /**
     * The {@link Navigator} that triggered the {@link Request}.
     *
     * @return {@link Navigator}
     */
    @NonNull
    public Navigator getNavigator() {
        return navigator;
    }
}
