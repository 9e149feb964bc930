/*
 * Queries the Android contacts provider through ContentResolverRepository and turns the resulting
 * cursors into lookup models. The cursor methods choose a URI and a projection and hand them to
 * the repository. getContactCollection and findContactsByName wrap a cursor in an
 * ObservableContentResolverCollection whose getItem reads the current row into a model, and
 * getContactList puts such a collection behind a BindableViewAdapter. The column arrays are shared
 * between the queries and the readers, so a projection and the indexes read from it must change
 * together. The query methods are marked as needing READ_CONTACTS.
 */
package co.selrania.android.contacts.contacts.lookup;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import co.selrania.android.collections.bindable.adapters.BindableViewAdapter;
import co.selrania.android.collections.collections.observable.ArrayListObservable;
import co.selrania.android.collections.collections.observable.ObservableCollection;
import co.selrania.android.collections.collections.observable.ObservableContentResolverCollection;
import co.selrania.android.contacts.contacts.PhoneNumber;
import co.selrania.android.contacts.contacts.lookup.model.ContactLookupResult;
import co.selrania.android.contacts.contacts.lookup.model.EmailLookupResult;
import co.selrania.android.contacts.contacts.lookup.model.LookupResult;
import co.selrania.android.contacts.util.ContentResolverRepository;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.ArrayList;

public class ContactManager {


    private static final String TAG = "Appstrakt_contact";

    /**
     * Projection for the Contacts URIs. getContactCollection looks its columns up by position in
     * this array: index 0 is the id, 1 the name, 2 the thumbnail URI and 3 the photo URI.
     */
    private static final String[] CONTACT_COLUMNS = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.PHOTO_URI
    };

    /**
     * Same fields as CONTACT_COLUMNS, for the phone filter URI, whose rows name their contact as
     * Phone.CONTACT_ID rather than _ID. getContactCollection checks for that column first.
     */
    private static final String[] PHONE_CONTACT_COLUMNS = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.PHOTO_URI
    };

    /**
     * Read by getPhoneNumbersForContact as number, type and label, by position in this array.
     */
    private static final String[] PHONE_COLUMNS = {
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL
    };

    /**
     * Address and type columns, read by getEmailLookupForContact.
     */
    private static final String[] EMAIL_COLUMNS = {
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.TYPE
    };

    /**
     * Index 0 is the contact id, indexes 1..3 mirror CONTACT_COLUMNS, and index 4 is the e-mail address.
     * findContactsByName reads them by these positions.
     */
    private static final String[] CONTACT_EMAIL_COLUMNS = {
            ContactsContract.CommonDataKinds.Email.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.PHOTO_URI,
            ContactsContract.CommonDataKinds.Email.DATA
    };

    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static ContactManager mInstance;
    private Context mContext;

    /**
     * @param contextNonNull in order to retrieve resources
     * @return the unique instance of this class.
     */
    public static ContactManager getInstance(@NonNull final Context contextNonNull) {
        // Only the first call's context is stored. Later calls return the same instance and do not
        // use their argument.
        if (ContactManager.mInstance == null) {
            ContactManager.mInstance = new ContactManager(contextNonNull);
        }
        return ContactManager.mInstance;
    }

    private ContactManager(@NonNull final Context context) {
        mContext = context;
    }

    @NonNull
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    public BindableViewAdapter<LookupResult> getContactList(@Nullable final Cursor cursor, @NonNull final int listItemLayout) {
        // A null cursor, or a SecurityException while the collection is built, gives an adapter
        // with no collection instead of an error.
        if (cursor != null) {
            try {
                ObservableCollection<LookupResult> collection = getContactCollection(cursor);
                return new BindableViewAdapter<LookupResult>(mContext, listItemLayout, collection);
            } catch (SecurityException e) {
                ServiceProvider.get(LoggingService.class).log(TAG,"Unable to load contacts, you probable forgot -> uses-permission android:name=\"android.permission.READ_CONTACTS\"");
            }
        }
        return new BindableViewAdapter<LookupResult>(mContext, listItemLayout);
    }

    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    public ObservableCollection<LookupResult> getContactCollection(@Nullable final Cursor cursor) {
        // A null cursor gives an empty list-backed collection, so callers get a non-null result
        // either way.
        if (cursor == null) {
            return new ArrayListObservable<LookupResult>(new ArrayList<LookupResult>(0));
        }
        // Column indexes are resolved once, outside getItem. getColumnIndex returns -1 for a
        // column the cursor lacks, so the cursor must have been queried with CONTACT_COLUMNS,
        // or with a CONTACT_ID column in place of _ID.
        final int contactIdCol = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        // For example, a cursor from searchContactCursorByPhoneNumber with a number has
        // Data.CONTACT_ID, so that index is used. A cursor from Contacts.CONTENT_URI gives -1
        // here, and _ID is taken instead.
        final int idCol = contactIdCol >= 0 ? contactIdCol : cursor.getColumnIndex(CONTACT_COLUMNS[0]);
        final int nameCol = cursor.getColumnIndex(CONTACT_COLUMNS[1]);
        final int thumbnailUriCol = cursor.getColumnIndex(CONTACT_COLUMNS[2]);
        final int photoUriCol = cursor.getColumnIndex(CONTACT_COLUMNS[3]);
        // getItem builds a new LookupResult from whichever row the cursor is on when it is called,
        // using the indexes captured above.
        return new ObservableContentResolverCollection<LookupResult>(cursor) {
            @Override
            public @NonNull LookupResult getItem() {
                return new LookupResult(
                        getCursor().getLong(idCol),
                        getCursor().getString(nameCol),
                        getCursor().getString(thumbnailUriCol),
                        getCursor().getString(photoUriCol)
                );
            }
        };
    }

    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    public Cursor getContactCursor(@NonNull String[] columns, @NonNull String query, @NonNull IFilter filter, @Nullable OrderBy orderBy) {
        // An empty query lists all contacts. Otherwise the query is URI-encoded and appended to
        // Contacts.CONTENT_FILTER_URI, which matches it against contact names. For example, Jo Ann
        // becomes the path segment Jo%20Ann.
        return ContentResolverRepository.getInstance(mContext)
                .query(
                        TextUtils.isEmpty(query) ? ContactsContract.Contacts.CONTENT_URI : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(query)),
                        columns,
                        filter,
                        orderBy);
    }

    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    public Cursor getContactCursor(@NonNull Uri uri, @NonNull String[] columns, @NonNull String query, @NonNull IFilter filter, @Nullable OrderBy orderBy) {
        // Queries the given uri directly, with the columns, filter and order passed in.
        return ContentResolverRepository.getInstance(mContext)
                .query(
                        uri,
                        columns,
                        filter,
                        orderBy);
    }

    /**
     * @param query to perform search
     * @param orderBy the ORDER BY to define the order of the returned entries
     * @return a cursor containing LookupResult entries.
     */
    @Nullable
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    public Cursor getContactCursor(@Nullable final String query, @Nullable final IFilter filter, @Nullable final OrderBy orderBy) {
        // Same URI choice as the first overload, with the projection fixed to CONTACT_COLUMNS so
        // the cursor fits getContactCollection.
        return ContentResolverRepository.getInstance(mContext)
                .query(
                        TextUtils.isEmpty(query) ? ContactsContract.Contacts.CONTENT_URI : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(query)),
                        CONTACT_COLUMNS,
                        filter,
                        orderBy);
    }

    /**
     * Searches the contact database for a contact which matches the given phone number.
     * @param number the phone number to search for.
     * @param orderBy the ORDER BY to define the order of returned entries.
     * @return a cursor containing LookupResult entries which match the phone number.
     */
    @Nullable
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    public Cursor searchContactCursorByPhoneNumber(@Nullable String number, @Nullable final IFilter filter, @Nullable final OrderBy orderBy) {
        // With a number, Phone.CONTENT_FILTER_URI is searched and its rows carry Phone.CONTACT_ID,
        // so PHONE_CONTACT_COLUMNS is used. With no number, all contacts are listed with
        // CONTACT_COLUMNS. Both projections fit the readers in getContactCollection.
        return ContentResolverRepository.getInstance(mContext)
                .query(
                        TextUtils.isEmpty(number) ? ContactsContract.Contacts.CONTENT_URI : Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(number)),
                        TextUtils.isEmpty(number) ? CONTACT_COLUMNS : PHONE_CONTACT_COLUMNS,
                        filter,
                        orderBy);
    }

    /**
     * @param contactId the contact we seek to load the phone numbers for.
     * @return ObservableCollection of PhoneNumbers which are stored for the contact.
     */
    @Nullable
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    public ObservableCollection<PhoneNumber> getPhoneNumbersForContact(final long contactId) {
        // Keeps only this contact's phone rows, comparing against the id as its decimal string,
        // and the query sorts them by label in ascending order.
        IFilter filter = new EqualsFilter(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, String.valueOf(contactId));
        final Cursor cursor = ContentResolverRepository.getInstance(mContext)
                .query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        PHONE_COLUMNS,
                        filter,
                        OrderBy.create(ContactsContract.CommonDataKinds.Phone.LABEL, Order.ASC));

        // A null cursor from the repository gives null here, not an empty collection.
        if (cursor != null) {
            final int numberCol = cursor.getColumnIndex(PHONE_COLUMNS[0]),
                    typeCol = cursor.getColumnIndex(PHONE_COLUMNS[1]),
                    labelCol = cursor.getColumnIndex(PHONE_COLUMNS[2]);

            return new ObservableContentResolverCollection<PhoneNumber>(cursor) {
                @Override
                public @NonNull
                PhoneNumber getItem() {
                    // Reads the number, the integer type code and the label from the current row
                    // of the captured cursor.
                    return new PhoneNumber(cursor.getString(numberCol), cursor.getInt(typeCol), cursor.getString(labelCol));
                }
            };
        }
        else {
            return null;
        }

    }

    /**
     * @param number the number for which we like to lookup the contact,
     *               this method will return null if there no single person found or if there is a lookup issue.
     * @return LookupResult for the contact, null if not found or there is a lookup issue.
     */
    @Nullable
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    public LookupResult getContactForPhoneNumber(@NonNull String number) {
        // No filter or order is passed, so the provider's default order decides which match comes
        // first.
        Cursor cursor = searchContactCursorByPhoneNumber(number, null, null);
        if (cursor == null) {
            return null;
        }
        // When several rows match, only the one at position 0 is returned.
        ObservableCollection<LookupResult> results = getContactCollection(cursor);
        if (results.size() > 0) {
            LookupResult result = results.getItem(0);
            // The cursor is closed once the first row has been copied into a LookupResult, which
            // no longer needs it.
            if (!cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception ignore) { }
            }
            return result;
        }
        else {
            return null;
        }
    }

    @NonNull
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    public EmailLookupResult[] getEmailLookupForContact(@NonNull long contactId) {
        // Loads every e-mail row of one contact in the provider's default order.
        Cursor cursor = ContentResolverRepository.getInstance(mContext)
                .query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        EMAIL_COLUMNS,
                        new EqualsFilter(ContactsContract.CommonDataKinds.Email.CONTACT_ID, String.valueOf(contactId)),
                        null);
        // A null cursor or a cursor with no rows both give an empty array, never null.
        if (cursor == null || !cursor.moveToFirst()) {
            return new EmailLookupResult[0];
        }
        // The array is sized from the row count, and position i is filled from row i. For three
        // rows, the loop reads rows 0, 1 and 2.
        EmailLookupResult[] results = new EmailLookupResult[cursor.getCount()];
        int dataColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
        int typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            results[i] = new EmailLookupResult(
                    cursor.getString(dataColumn),
                    cursor.getInt(typeColumn),
                    contactId);
        }
        // The cursor is closed before returning, since the results hold copied values only.
        cursor.close();
        return results;
    }

    @NonNull
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    private Cursor searchForContactByName(@NonNull String name) {
        // Same URI choice as getContactCursor, with no filter and sorted by display name in
        // descending order.
        return ContentResolverRepository.getInstance(mContext)
                .query(
                    TextUtils.isEmpty(name) ? ContactsContract.Contacts.CONTENT_URI : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(name)),
                    CONTACT_COLUMNS,
                    null,
                    OrderBy.create(CONTACT_COLUMNS[1], Order.DESC));
    }

    @NonNull
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    public ObservableCollection<ContactLookupResult> findContactsByName(@NonNull String name, boolean checkEmails) {
        Cursor cursor;
        if (checkEmails) {
            // Skips empty addresses and keeps addresses containing the name anywhere. For example,
            // name ann becomes the argument %ann%, which matches any address with ann inside it.
            // The name is bound as an argument, not pasted into the SQL.
            String selection = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE '' AND " + ContactsContract.CommonDataKinds.Email.DATA + " LIKE ?";
            // Sorts rows whose display name has no @ sign first, then by display name, then by
            // address. COLLATE NOCASE applies only to the address term.
            cursor = ContentResolverRepository.getInstance(mContext)
                    .query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            CONTACT_EMAIL_COLUMNS,
                            selection,
                            new String[]{"%" + name + "%"},
                            "CASE WHEN " + ContactsContract.Contacts.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " + ContactsContract.Contacts.DISPLAY_NAME + ", " + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE"
                    );
        }
        else {
            // Without checkEmails, every e-mail row is queried with no selection and no sort
            // order.
            cursor = ContentResolverRepository.getInstance(mContext)
                    .query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            CONTACT_EMAIL_COLUMNS,
                            null, null, null
                    );
        }
        // A null cursor gives an empty list-backed collection rather than null.
        if (cursor == null) {
            return new ArrayListObservable<ContactLookupResult>(new ArrayList<ContactLookupResult>(0));
        }
        final int idCol = cursor.getColumnIndex(CONTACT_EMAIL_COLUMNS[0]);
        final int nameCol = cursor.getColumnIndex(CONTACT_EMAIL_COLUMNS[1]);
        final int thumbnailUriCol = cursor.getColumnIndex(CONTACT_EMAIL_COLUMNS[2]);
        final int photoUriCol = cursor.getColumnIndex(CONTACT_EMAIL_COLUMNS[3]);
        final int emailCol = cursor.getColumnIndex(CONTACT_EMAIL_COLUMNS[4]);
        // Each call to getItem pairs the contact fields and the address of the cursor's current
        // row, so one contact with two addresses gives two items.
        return new ObservableContentResolverCollection<ContactLookupResult>(cursor) {
            @Override
            public @NonNull ContactLookupResult getItem() {
                LookupResult contact = new LookupResult(
                        getCursor().getLong(idCol),
                        getCursor().getString(nameCol),
                        getCursor().getString(thumbnailUriCol),
                        getCursor().getString(photoUriCol)
                );
                // Type is set to 0 because the projection has no Email.TYPE column. The contact id
                // is taken from the LookupResult, so both parts refer to the same contact.
                EmailLookupResult emailLookupResult = new EmailLookupResult(
                        getCursor().getString(emailCol),
                        0,
                        contact.getContactId()
                );
                return new ContactLookupResult(contact, emailLookupResult);
            }
        };
    }

}
