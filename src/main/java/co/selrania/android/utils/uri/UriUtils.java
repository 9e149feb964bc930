package co.selrania.android.utils.uri;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A utility class for {@link Uri} objects.
 */
public class UriUtils {
    private static final String TAG = "Appstrakt_ri_utils";

    /**
     * Gets all query parameters from a uri.
     * <p/>
     * The parameters are taken from the encoded query and are not decoded.
     *
     * @param uri The uri to get the parameters from
     * @return A map of all parameters
     */
    @NonNull
    public static Map<String, String> getParameters(@Nullable Uri uri) {
        // LinkedHashMap keeps the order the keys appear in the query, so rebuilt uris keep it too.
        Map<String, String> parameters = new LinkedHashMap<>();
        if (uri != null && uri.getEncodedQuery() != null) {
            String encodedQuery = uri.getEncodedQuery();
            String allParams[] = encodedQuery.split("&");
            for (String entry : allParams) {
                // A value holding "=" splits into more than two parts and the whole entry is
                // dropped; "a=" yields one part and is kept with an empty value.
                String[] keyValue = entry.split("=");
                if (keyValue.length == 2) {
                    String key = keyValue[0];
                    String value = keyValue[1];
                    // For a repeated key the first value wins and the later ones are skipped.
                    if (parameters.containsKey(key)) {
                        ServiceProvider.get(LoggingService.class).log(TAG, "Query parameter with name \"" + key + "\" already added !");
                        continue;
                    }
                    parameters.put(key, value);
                } else {
                    if (keyValue.length == 1) {
                        ServiceProvider.get(LoggingService.class).log(TAG, "Query parameter with only key, add value empty");
                        parameters.put(keyValue[0], "");
                    } else {
                        ServiceProvider.get(LoggingService.class).log(TAG, "Parsing query parameters with length not 2 ... not a key value pair.");
                    }
                }
            }
        }
        return parameters;
    }

    /**
     * Removes a query parameter from an {@link Uri}.
     * <p/>
     * Escaped sequences are not decoded.
     *
     * @param uri   The uri with parameters in question
     * @param param The name of the parameter
     * @return A new uri without the given parameter.
     */
    @NonNull
    public static Uri removeParameterFromUri(@NonNull Uri uri, @NonNull String param) {
        Map<String, String> parameters = getParameters(uri);
        // strip the query
        String separator = "?";
        String encodedQuery = uri.getEncodedQuery();
        // Every "?" in the remaining text is removed, including any in the path or fragment.
        String plainUri = uri.toString().replace(encodedQuery == null ? "" : encodedQuery, "").replace(separator, "");

        // Keep the fragment apart so the rebuilt query goes before it
        String fragment = "";
        int hash = plainUri.indexOf('#');
        if (hash >= 0) {
            fragment = plainUri.substring(hash);
            plainUri = plainUri.substring(0, hash);
        }

        // remove param
        if (parameters.containsKey(param)) {
            parameters.remove(param);

        }
        int counter = 0;
        // Parameters are appended still encoded, in their original order.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (counter == 0) {
                plainUri += separator;
            } else {
                plainUri += "&";
            }
            plainUri += entry.getKey() + "=" + entry.getValue();
            counter++;
        }
        return Uri.parse(plainUri + fragment);
    }
}
