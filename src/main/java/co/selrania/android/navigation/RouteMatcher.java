package co.selrania.android.navigation;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a URI against a route pattern with {name} placeholders and an optional trailing * for
 * prefix matching.
 */
class RouteMatcher {
    /**
     * Placeholder names are letters only; "{id2}" or "{user_id}" are not treated as parameters and
     * must appear literally.
     */
    private static final String mParameterRegex = "\\{[a-zA-Z]+\\}";
    private static final Pattern mLeadingSlash = Pattern.compile("^\\/(.*)");
    private static final Pattern mTrailingSlash = Pattern.compile("(.*)\\/$");
    private static final Pattern mScheme = Pattern.compile("^[a-z]+:\\/\\/(.*)");
    private static final Pattern mParameters = Pattern.compile(mParameterRegex);

    @Nullable
    public RouteMatchResult matches(@NonNull String uri, @NonNull String patternUri) {
        // Make sure we get a RouteMatchResult object with at least empty objects where data is needed
        final boolean isWildcard;
        final RouteMatchResult result;

        // We need to remove the asterisk * character for wildcard endpoints
        if (isWildcard = patternUri.endsWith("*"))
            patternUri = patternUri.substring(0, patternUri.length() - 1);

        result = new RouteMatchResult();
        result.keys = new Vector<>();
        result.values = new Bundle();

        // Abort if the URIs are equal
        if (TextUtils.equals(uri, patternUri))
            return result;

        // Uri parsing
        final Uri parsedUri = asUri(uri);
        final Uri parsedPatternUri = asUri(patternUri);

        // Schemes are compared only when both sides have one, so a scheme-less pattern matches any
        // scheme.
        if (!TextUtils.isEmpty(parsedUri.getScheme()) &&
                !TextUtils.isEmpty(parsedPatternUri.getScheme()) &&
                !TextUtils.equals(parsedUri.getScheme(), parsedPatternUri.getScheme()))
            return null;

        final String parsedUriString = getComparableUriString(parsedUri);
        String parsedPatternUriString = getComparableUriString(parsedPatternUri);

        // Abort if the URI parts themselves are equal (useful if only the scheme differs)
        if (TextUtils.equals(parsedUriString, parsedPatternUriString))
            return result;

        // If the pattern URI is a wildcard and the input URI starts with it, we should have a match
        if (isWildcard && parsedUriString.startsWith(parsedPatternUriString))
            return result;

        Matcher parameterMatcher = mParameters.matcher(parsedPatternUriString);

        final List<String> patternKeys;
        final List<String> providedValues;

        patternKeys = new Vector<>();

        // Extract all keys from the pattern
        while (parameterMatcher.find()) {
            patternKeys.add(parameterMatcher.group().replace("{", "").replace("}", ""));
        }

        // No placeholders and no earlier equality means no match.
        if (patternKeys.isEmpty()) { // This is supposed to be an exact match, but we already know the URIs are not equal -> abort
            return null;
        }

        // Construct a pattern matcher to get values from the uri
        String tmpPatternRegex = parsedPatternUriString.replaceAll(mParameterRegex, "([a-zA-Z0-9-_]*)") // Replace parameters with a greedy pattern for their values
                .replace("/", "\\/"); // And escape slashes

        parameterMatcher = Pattern.compile(tmpPatternRegex).matcher(parsedUriString);

        providedValues = new Vector<>();

        // find may match more than once, for example when a value is empty; extra values make the
        // count check below reject the URI.
        while (parameterMatcher.find()) {
            // Extract all values for keys from the uri
            for (int i = 0; i < parameterMatcher.groupCount(); i++)
                providedValues.add(parameterMatcher.group(i + 1));
        }

        if (patternKeys.size() != providedValues.size()) // There should be an equal count of values and keys
            return null;

        // Replace all keys in the url by their respective value
        for (int i = 0; i < providedValues.size(); i++) {
            // Rebuilding the pattern with its values lets the final comparison confirm the whole
            // string, since find alone accepts a match anywhere inside the URI.
            parsedPatternUriString = parsedPatternUriString.replace(
                    "{" + patternKeys.get(i) + "}",
                    providedValues.get(i)
            );
            result.keys.add(patternKeys.get(i));
            result.values.putString(patternKeys.get(i), providedValues.get(i));
        }

        // And compare the URI strings once again
        // If the pattern URI is a wildcard and the input URI starts with it, we should have a match
        if (isWildcard && parsedUriString.startsWith(parsedPatternUriString))
            return result;

        if (TextUtils.equals(parsedPatternUriString, parsedUriString))
            return result;

        // Or just not be a match
        return null;
    }

    private boolean hasScheme(@NonNull String uriString) {
        Matcher matcher = mScheme.matcher(uriString);

        return matcher.matches();
    }

    @NonNull
    private Uri asUri(@NonNull String uri) {
        String parsableUriString = uri;
        // The placeholder scheme lets Uri parse the first segment as host; it is cleared
        // afterwards so it never matches a real scheme.
        String noSchemeScheme = "noscheme://";

        // Let's get rid of trailing slashes first
        if (mTrailingSlash.matcher(parsableUriString).matches()) {
            parsableUriString = parsableUriString.substring(0, parsableUriString.length() - 1);
        }

        // Check for a scheme for easy abort
        if (hasScheme(parsableUriString))
            return Uri.parse(parsableUriString);

        // If there is no scheme, we feed a placeholder.
        // That way, we can use the Uri utility class.

        // Drop a leading slash so the first segment becomes the host
        if (mLeadingSlash.matcher(parsableUriString).matches())
            parsableUriString = parsableUriString.substring(1);

        parsableUriString = noSchemeScheme + parsableUriString;
        Uri result = Uri.parse(parsableUriString);

        result = result.buildUpon()
                .scheme("")
                .build();

        return result;
    }

    /**
     * Construct a comparable String from a {@link Uri}.
     *
     * @param uri {@link Uri} to make comparable
     * @return String representation of the {@link Uri}
     */
    @NonNull
    private String getComparableUriString(@NonNull Uri uri) {
        StringBuilder result;

        // Build a string from the resulting uri
        result = new StringBuilder(uri.getHost());

        if (!TextUtils.isEmpty(uri.getPath())) {
            if (!uri.getPath().startsWith("/"))
                result.append('/');

            result.append(uri.getPath());
        }

        return result.toString();
    }
}
