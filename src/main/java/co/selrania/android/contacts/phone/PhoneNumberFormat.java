/*
 * Contract for checking a phone number string and converting it between international and national
 * forms, each in a digits form and a spaced display form.
 */
package co.selrania.android.contacts.phone;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PhoneNumberFormat {

	boolean isValid(@Nullable String msisdn);

	@NonNull String toInternationalFormat(@NonNull String msisdn);
	@NonNull String toNationalFormat(@NonNull String msisdn);
	@NonNull String toPrettyInternationalFormat(@NonNull String msisdn);
	@NonNull String toPrettyNationalFormat(@NonNull String msisdn);
}
