/*
 * Tests ContactManager lookups against a test provider registered under the platform contacts
 * authority, so the manager's content-resolver queries are answered by it. The provider answers
 * from two fixed people, choosing rows by URI path and selection arguments. The single test covers
 * name search, reverse lookup by number, the phone and e-mail lists of one contact, and search by
 * e-mail text.
 */
package co.selrania.android.contacts.contacts.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.selrania.android.collections.collections.observable.ObservableCollection;
import co.selrania.android.contacts.contacts.PhoneNumber;
import co.selrania.android.contacts.contacts.lookup.model.ContactLookupResult;
import co.selrania.android.contacts.contacts.lookup.model.EmailLookupResult;
import co.selrania.android.contacts.contacts.lookup.model.LookupResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactManagerTest {

    /** A contacts provider holding two people: id, name, mobile number, e-mail. */
    public static class TestContactsProvider extends ContentProvider {
        /**
         * Each person row holds an id, a display name, a phone number and an e-mail address, in
         * that order.
         */
        private static final Object[][] PEOPLE = {
                {1L, "Ann Peeters", "0470123456", "ann@example.org"},
                {2L, "Bart Claes", "0470654321", "bart@example.com"},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, and MatrixCursor.addRow rejects arrays of
            // any other length. So every row built below must have exactly as many values as the
            // columns requested on that path.
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getPath();
            String filter = uri.getLastPathSegment().toLowerCase();
            for (Object[] person : PEOPLE) {
                // A data row belongs to a person only when exactly one selection argument equals
                // that person's id.
                boolean ofContact = args != null && args.length == 1 && args[0].equals(String.valueOf(person[0]));
                // && binds tighter than ||, so this accepts either a case-insensitive name
                // substring on the contact filter path or an exact number on the phone filter
                // path.
                if (path.startsWith("/contacts/filter/") && ((String) person[1]).toLowerCase().contains(filter)
                        || path.startsWith("/data/phones/filter/") && person[2].equals(filter)) {
                    cursor.addRow(new Object[]{person[0], person[1], null, null});
                } else if (path.equals("/data/phones") && ofContact) {
                    cursor.addRow(new Object[]{person[2], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
                } else if (path.equals("/data/emails") && ofContact) {
                    cursor.addRow(new Object[]{person[3], ContactsContract.CommonDataKinds.Email.TYPE_HOME});
                } else if (path.equals("/data/emails") && args != null && args[0].startsWith("%")
                        && ((String) person[3]).contains(args[0].replace("%", ""))) {
                    // An argument starting with % is treated as a LIKE pattern: its % signs are
                    // removed and the rest is matched as a substring of the address.
                    cursor.addRow(new Object[]{person[0], person[1], null, null, person[3]});
                }
            }
            return cursor;
        }

        /**
         * Only queries are answered; inserts, updates and deletes change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void looksContactsUpByNamePhoneNumberAndEmail() {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        ContactManager contacts = ContactManager.getInstance(RuntimeEnvironment.getApplication());

        // The lower-case search text matches one display name, which shows that the name filter
        // ignores case.
        ObservableCollection<LookupResult> byName = contacts.getContactCollection(contacts.getContactCursor("bart", null, null));
        assertEquals(1, byName.size());
        assertEquals("Bart Claes", byName.getItem(0).getUserName());

        LookupResult byNumber = contacts.getContactForPhoneNumber("0470123456");
        assertEquals(1L, byNumber.getContactId());
        // A number that no person has gives null rather than an empty result.
        assertNull(contacts.getContactForPhoneNumber("0499999999"));

        PhoneNumber number = contacts.getPhoneNumbersForContact(2L).getItem(0);
        assertEquals("0470654321", number.getNumber());
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, number.getType());

        EmailLookupResult[] emails = contacts.getEmailLookupForContact(1L);
        assertEquals("ann@example.org", emails[0].getAddress());

        // The result carries the matched e-mail address, and only one stored address contains the
        // search text.
        ObservableCollection<ContactLookupResult> byEmail = contacts.findContactsByName("example.com", true);
        assertEquals(1, byEmail.size());
        assertEquals("bart@example.com", byEmail.getItem(0).getEmailLookupResult().getAddress());
    }
}
