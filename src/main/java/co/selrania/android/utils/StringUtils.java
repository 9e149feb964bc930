package co.selrania.android.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Locale;

public class StringUtils {
	/**
	 * Upper case only the first character of the first word of the sentence.
	 */
	@NonNull
	public static String ucfirst(@NonNull String s) {
		if (s != null && s.length() >= 1) {
			// Uses the default locale for upper-casing. An empty string is returned as it is.
			return s.substring(0, 1).toUpperCase() + s.substring(1);
		} else {
			return s;
		}
	}

	/**
	 * Ellipsize a string longer than <code>maxLength</code> on the first space found between
	 * <code>fromPosition</code> and <code>maxLength</code>, or at <code>maxLength</code> if there is none.
	 * @param string the string to manipulate
	 * @param fromPosition the position to start searching for a space
	 * @param maxLength the maximum length of the resulting string, without the ellipsis
	 */
	@NonNull
	public static String ellipsizeOnSpace(@NonNull String string, int fromPosition, int maxLength) {
		if (string.length() <= maxLength) {
			return string;
		}

		// Assumes fromPosition is at least 0. For example, "hello world foo" with fromPosition 0
		// and maxLength 8 gives "hello...".
		for (int i = fromPosition; i < maxLength; i++) {
			if (string.charAt(i) == ' ') {
				return string.substring(0, i) + "...";
			}
		}
		return string.substring(0, maxLength) + "...";
	}

	@NonNull
	public static String implode(@NonNull Collection<String> strings, @NonNull String delimiter, @Nullable String prefix, @Nullable String suffix) {
		String result = "";
		for (String s : strings) {
			result += (prefix != null ? prefix : "") + s + (suffix != null ? suffix : "") + delimiter;
		}

		if (result.length() != 0) {
			// Removes the trailing delimiter. An empty input gives an empty string.
			result = result.substring(0, result.length() - delimiter.length());
		}

		return result;
	}

	@NonNull
	public static String implode(@NonNull String[] strings, @NonNull String delimiter, @Nullable String prefix, @Nullable String suffix) {
		String result = "";
		for (String s : strings) {
			result += (prefix != null ? prefix : "") + s + (suffix != null ? suffix : "") + delimiter;
		}

		if (result.length() != 0) {
			result = result.substring(0, result.length() - delimiter.length());
		}

		return result;
	}

	/**
	 * Convert string to camelCase, using <code>_</code> as word separator.
	 * Example: <code>testing_camel_case</code> becomes <code>testingCamelCase</code>
	 * @param string to convert
	 */
	@NonNull
	public static String toCamelCase(@NonNull String string, @NonNull Locale locale) {
		final String[] splits = string.split("_");
		String camelCaseString = "";
		for (String part : splits) {
			// The first non-empty part stays lowercase-as-given. Because leading empty parts keep
			// the result empty, "_a_b" gives "aB".
			if (camelCaseString.length() == 0) {
				camelCaseString = part;
				continue;
			}
			camelCaseString = camelCaseString + toProperCase(part, locale);
		}
		return camelCaseString;
	}

	/**
	 * @param string string to return
	 * @return string with first character converted to locale's upper case.
	 */
	@NonNull
	static String toProperCase(@NonNull String string, @NonNull Locale locale) {
		// An empty part, such as the empty piece between the underscores of "a__b", is returned as it is.
		if (string.length() == 0) {
			return string;
		}
		return string.substring(0, 1).toUpperCase(locale) + string.substring(1);
	}

	@Nullable
	public static String extractAddressFromUrl( @NonNull String url ) {
		String urlToProcess = url;

		// remove protocol
		int protocolEndIndex = urlToProcess.indexOf( "://" );
		if( protocolEndIndex > 0 ) {
			urlToProcess = urlToProcess.substring( protocolEndIndex + 3 );
		}

		// remove port number
		int portStartIndex = urlToProcess.indexOf( ':' );
		if( portStartIndex >= 0 ) {
			urlToProcess = urlToProcess.substring( 0, portStartIndex );
		}

		// remove path
		int pathStartIndex = urlToProcess.indexOf( '/' );
		if( pathStartIndex >= 0 ) {
			urlToProcess = urlToProcess.substring( 0, pathStartIndex );
		}

		// remove query
		int queryStartIndex = urlToProcess.indexOf( '?' );
		if( queryStartIndex >= 0 ) {
			urlToProcess = urlToProcess.substring( 0, queryStartIndex );
		}

		return urlToProcess;
	}

}
