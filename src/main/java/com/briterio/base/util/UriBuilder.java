package com.briterio.base.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.HashMap;
import java.util.Map;

public class UriBuilder {

    public final static String TAG = "base_uriBuilder";

    private String mScheme = "";
    private String mFragment;

    private String mPath = "";
    /**
     * Stays null until setUri or setParam fills it; build only logs when it is null and adds no
     * query.
     */
    @Nullable
    Map<String, String> mParams;

    public UriBuilder() {

    }

    /**
     * setUri runs first for path and parameters; the scheme is kept only when non-null, and the
     * fragment is copied still encoded.
     */
    public UriBuilder(@NonNull Uri uri) {

        setUri(uri);
        if (uri.getScheme() != null) {
            setScheme(uri.getScheme());
        }
        setFragment(uri.getEncodedFragment());
    }

    public UriBuilder(@NonNull String scheme) {

        setScheme(scheme);
    }

    public UriBuilder(@NonNull String scheme, @NonNull String path) {

        setScheme(scheme);
        setPath(path);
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

        mPath = uri.getAuthority() + uri.getPath();
        mParams = UriUtils.getParameters(uri);

        return this;
    }

    @NonNull
    public Uri build() {
        String fPath = getFullPath();

        StringBuilder queryParameterBuilder = new StringBuilder();
        if (mParams != null){
            int counter = 0;
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                // Keys and values are appended as stored, with no further encoding; values parsed
                // from a Uri are already encoded.
                queryParameterBuilder.append(counter == 0 ? "?" : "&").append(entry.getKey()).append("=")
                        .append(entry.getValue());
                counter++;
            }
        }
        else {
            ServiceProvider.get(LoggingService.class).log(TAG, "Building a uri with null parameters ...");
        }

        String qPar = queryParameterBuilder.toString();
        String fgmt = TextUtils.isEmpty(mFragment) ? "" : "#" + mFragment;

        return Uri.parse(mScheme + "://" + fPath + qPar + fgmt);
    }

    @Nullable
    private String getFullPath() {

        // Re-parses with the current scheme so that authority and path are split again, and any
        // query or fragment written into mPath is dropped.
        Uri uri = Uri.parse(mScheme + "://" + mPath);

        return uri.getAuthority() + uri.getPath();
    }

    @NonNull
    public UriBuilder setParam(@NonNull String key, @Nullable String val) {

        // Creates the map on first use; a key missing from the map is logged, and the value is
        // then stored anyway.
        if (mParams == null){ mParams = new HashMap<>();}

        if (!mParams.containsKey(key)){
            ServiceProvider.get(LoggingService.class).log(TAG, "Can't set parameter ! Key : " + key + "not found");
        }

        if (mParams != null){
            mParams.put(key, val);
            ServiceProvider.get(LoggingService.class).log(TAG, "Adding key : " + key);
        }

        return this;
    }

    @NonNull
    public UriBuilder setFragment(@Nullable String fragment) {

        mFragment = fragment;

        return this;
    }

    @NonNull
    public UriBuilder removeParam(@Nullable String key) {

        // Does nothing when the map is null or lacks the key.
        if (mParams != null && mParams.containsKey(key)) {
            mParams.remove(key);
            ServiceProvider.get(LoggingService.class).log(TAG, "Removed key : " + key);
        }

        return this;
    }

    public static UriBuilder Builder(@NonNull String scheme) {

        return new UriBuilder(scheme);
    }

}
