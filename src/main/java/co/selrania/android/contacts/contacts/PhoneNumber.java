/*
 * Holds one number row with its raw type and custom label, all set in the constructor; no method
 * changes them afterwards.
 */
package co.selrania.android.contacts.contacts;

/**
 * A single phone number row of a contact. The type is the raw Phone.TYPE value; the label is
 * the custom label, if any.
 */
public class PhoneNumber {

    private String mNumber;

    private int mType;

    private String mLabel;

    public PhoneNumber(final String number, final int type, final String label) {
        mNumber = number;
        mType = type;
        mLabel = label;
    }

    public String getNumber() {
        return mNumber;
    }

    public int getType() {
        return mType;
    }

    public String getLabel() {
        return mLabel;
    }
}
