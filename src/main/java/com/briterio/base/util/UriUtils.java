/*
 * Parses a Uri's raw query into an insertion-ordered map and rebuilds a Uri string without one
 * parameter. Values stay percent-encoded throughout, and removeParameterFromUri relies on
 * getParameters to recover the remaining pairs in their original order.
 */
package com.briterio.base.util;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.LinkedHashMap;
import java.util.Map;

public class UriUtils
{
    private final static String TAG = "Appstrakt_ri_utils";

    /**
     * This methods retrieves the parameters from the uri and lets you get the param by key.
     * @param uri to parse for parameters
     * @return the {@link java.util.Map} object holding the key-value pairs.
     * @see java.util.Map
     */
    @NonNull
    public static Map<String, String> getParameters(@Nullable Uri uri)
    {
        // LinkedHashMap keeps query order, which UriBuilder.build and removeParameterFromUri
        // reproduce when writing the query back.
        Map<String, String> keyValue = new LinkedHashMap<>();

        if (uri == null || uri.getEncodedQuery() == null){
            return keyValue;
        }

        String[] q = uri.getEncodedQuery().split("&");

        for (String aQ : q)
        {
            // String.split drops trailing empty parts, so "a=" gives ["a"] and takes the
            // empty-value branch; "a=b=c" gives three parts and is logged and skipped.
            String[] param = aQ.split("=");

            if (param.length == 2)
            {
                String key = param[0];
                String val = param[1];

                // The first occurrence wins: "a=1&b&a=2" yields {a=1, b=""}.
                if (keyValue.containsKey(key))
                {
                    ServiceProvider.get(LoggingService.class).log(TAG, "Query parameter with name \"" + key + "\" already added !");
                }
                else
                {
                    keyValue.put(key, val);
                }
            }
            else if (param.length == 1)
            {
                ServiceProvider.get(LoggingService.class).log(TAG, "Query parameter with only key, add value empty");
                keyValue.put(param[0], "");
            }
            else
            {
                ServiceProvider.get(LoggingService.class).log(TAG, "Parsing query parameters with length not 2 ... not a key value pair.");
            }
        }

        return keyValue;
    }

    public static Uri removeParameterFromUri(Uri uri, String parameterName)
    {
        // Nothing to remove when the uri has no query
        if (uri.getEncodedQuery() == null)
        {
            return uri;
        }

        Map<String, String> params = getParameters(uri);

        String url = uri.toString().replace(uri.getEncodedQuery(),"").replace("?","");

        // Keep the fragment apart so the rebuilt query goes before it
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0)
        {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }

        if (params.containsKey(parameterName))
        {
            params.remove(parameterName);
        }
        int counter = 0;
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            url += (counter == 0 ? "?" : "&") + entry.getKey() + "=" + entry.getValue();
            counter ++;
        }

        return Uri.parse(url + fragment);
    }

}
