/*
 * Pairs a contact's LookupResult with one of its e-mail addresses, as findContactsByName builds
 * for each row. Both parts are set in the constructor and only read afterwards.
 */
package co.selrania.android.contacts.contacts.lookup.model;

import androidx.annotation.NonNull;

public class ContactLookupResult {

    @NonNull
    private LookupResult mLookupResult;

    @NonNull
    private EmailLookupResult mEmailLookupResult;

    public ContactLookupResult(@NonNull final LookupResult lookupResult, @NonNull final EmailLookupResult emailLookupResult){
        mLookupResult = lookupResult;
        mEmailLookupResult = emailLookupResult;
    }

    @NonNull
    public EmailLookupResult getEmailLookupResult() {
        return mEmailLookupResult;
    }

    @NonNull
    public LookupResult getLookupResult() {
        return mLookupResult;
    }
}
