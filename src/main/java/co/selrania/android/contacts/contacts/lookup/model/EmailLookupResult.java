/*
 * Holds one e-mail address, its type code and its contact id, all set in the constructor.
 * findContactsByName always passes type 0.
 */
package co.selrania.android.contacts.contacts.lookup.model;

public class EmailLookupResult {

    private String mAddress;

    private int mType;

    private long mContactId;

    public EmailLookupResult(final String address, final int type, final long contactId) {
        mAddress = address;
        mType = type;
        mContactId = contactId;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getType() {
        return mType;
    }

    public long getContactId() {
        return mContactId;
    }
}
