/*
 * Normalises Belgian mobile numbers written in national, 00-prefixed or +32 forms into a
 * digits-only international string, then builds national and spaced display forms from that
 * string. Each formatting method first calls toInternationalFormat, so each one accepts the same
 * inputs. isValid does the same stripping and then tests the result against fixed patterns.
 */
package co.selrania.android.contacts.phone;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BelgianMsisdnFormat implements PhoneNumberFormat {

	@Override
	@NonNull
	public String toInternationalFormat(@NonNull String msisdn) {
		// Drops a "(0)" trunk zero after the country code and strips every non-digit, so
		// "+32 (0)470 12 34 56" becomes "32470123456"; a leading '+' is dropped here.
		msisdn = msisdn.replaceFirst("(32\\s*)\\(0\\)", "$1").replaceAll("[^\\d]", "");
		// A national number such as "0470123456" becomes "32470123456".
		if (msisdn.startsWith("04")) {
			msisdn = msisdn.replaceFirst("04", "324");
		}
		if (msisdn.startsWith("0032")) {
			msisdn = msisdn.replaceFirst("0032", "32");
		}
		return msisdn;
	}

	@Override
	@NonNull
	public String toPrettyInternationalFormat(@NonNull String msisdn) {
		msisdn = toInternationalFormat(msisdn);
		StringBuilder builder = new StringBuilder();
		builder.append("+32 (0)");
		// The input must give at least nine digits, or substring throws; "32470123456" yields "+32
		// (0)470 12 34 56".
		builder.append(msisdn.substring(2, 5));
		builder.append(' ');
		builder.append(msisdn.substring(5, 7));
		builder.append(' ');
		builder.append(msisdn.substring(7, 9));
		builder.append(' ');
		builder.append(msisdn.substring(9));
		return builder.toString();
	}

	@Override
	@NonNull
	public String toNationalFormat(@NonNull String msisdn) {
		msisdn = toInternationalFormat(msisdn);
		// "32470123456" becomes "0470123456".
		return msisdn.replaceFirst("324", "04");
	}

	@Override
	@NonNull
	public String toPrettyNationalFormat(@NonNull String msisdn) {
		msisdn = toNationalFormat(msisdn);
		StringBuilder builder = new StringBuilder();
		// "0470123456" yields "0470/12 34 56"; fewer than eight digits make substring throw.
		builder.append(msisdn.substring(0, 4));
		builder.append('/');
		builder.append(msisdn.substring(4, 6));
		builder.append(' ');
		builder.append(msisdn.substring(6, 8));
		builder.append(' ');
		builder.append(msisdn.substring(8));
		return builder.toString();
	}

	@Override
	public boolean isValid(@Nullable String msisdn) {
		if (msisdn == null) {
			return false;
		}
		// Null gives false; otherwise "0470 12 34 56" strips to "0470123456", which matches the
		// national pattern.
		msisdn = msisdn.replaceFirst("(32\\s*)\\(0\\)", "$1").replaceAll("[^\\d]", "");
		// Digits only remain after stripping, so the "\\+" pattern can never match. A single 4
		// precedes the eight digits.
		return msisdn.matches("324\\d{8}") || msisdn.matches("00324\\d{8}") || msisdn.matches("04\\d{8}") || msisdn.matches("\\+324\\d{8}");
	}
}
