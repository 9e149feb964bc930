package co.selrania.android.utils;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helpers to create commonly used intents.
 */
public class IntentUtils {

	@NonNull
	public static Intent createMailIntent( @NonNull String email, @NonNull String subject ) {
		// Only spaces are percent-encoded; other reserved characters in the subject are passed
		// through as they are.
		String uriStr = ("mailto:" + email + "?subject=" + subject).replace(" ", "%20");
		Intent intent = new Intent( Intent.ACTION_SENDTO );
		intent.setData( Uri.parse( uriStr ) );
		return intent;
	}

	@NonNull
	public static Intent createMailIntent( @NonNull String email, @NonNull String subject, @NonNull String body ) {
		// prepare mail data
		Uri uri = Uri.fromParts( "mailto", email, null );

		// create mail intent
		Intent intent = new Intent( Intent.ACTION_SENDTO, uri );
		intent.putExtra( Intent.EXTRA_SUBJECT, subject );
		intent.putExtra( Intent.EXTRA_TEXT, body );

		// return it
		return intent;
	}

	/**
	 * Check if an <tt>intent</tt> has <tt>Intent.CATEGORY_LAUNCHER</tt>
	 * @param intent - the intent to check
	 * @return true - if the intent has <tt>Intent.CATEGORY_LAUNCHER</tt>
	 */
	public static boolean hasLauncherCategory(@Nullable Intent intent) {
		if(intent == null) {
			return false;
		} else {
			return intent.hasCategory(Intent.CATEGORY_LAUNCHER);
		}
	}
}
