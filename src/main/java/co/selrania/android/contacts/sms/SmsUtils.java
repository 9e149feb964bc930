/*
 * Static helpers for SMS on the device. Each openSmsComposer overload passes on to the
 * three-argument form, which builds an ACTION_SENDTO intent with an sms: URI of comma-joined
 * recipients and an optional sms_body extra, then starts it. isAbleToSendSMS reports whether the
 * device declares telephony and has a phone type other than none.
 */
package co.selrania.android.contacts.sms;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

@SuppressWarnings("unused")
public class SmsUtils {

	public static void openSmsComposer(@NonNull Context context) {
		openSmsComposer(context, null, null);
	}

	@SuppressWarnings("WeakerAccess")
	public static void openSmsComposer(@NonNull Context context, @Nullable String body) {
		openSmsComposer(context, null, body);
	}

	@SuppressWarnings("WeakerAccess")
	public static void openSmsComposer(@NonNull Context context, @Nullable List<String> recipients) {
		openSmsComposer(context, recipients, null);
	}

	@SuppressWarnings("WeakerAccess")
	public static void openSmsComposer(@NonNull Context context, @Nullable List<String> recipients, @Nullable String body) {
		// A null recipient list gives the bare "sms:" URI, so the recipient is entered in the
		// composer.
		Uri uri = Uri.parse("sms:" + (recipients != null ? TextUtils.join(",", recipients) : ""));
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		if (body != null) {
			intent.putExtra("sms_body", body);
		}
		// Throws ActivityNotFoundException if no app handles the intent.
		context.startActivity(intent);
	}

	@SuppressWarnings("WeakerAccess")
	public static boolean isAbleToSendSMS(@NonNull Context context) {
		PackageManager packageManager = context.getPackageManager();
		// A device without the telephony feature returns false before the telephony service is
		// queried.
		if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			return false;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

}
