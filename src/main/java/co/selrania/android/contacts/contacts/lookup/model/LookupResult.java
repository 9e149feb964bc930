/*
 * Holds one contact's id, name and photo URIs from a cursor row, and loads a photo as a Bitmap
 * through the ContentResolver. Both fetch methods open the stored URI and pass the stream to
 * fetchBitmapFromStream, which decodes and closes it. A missing URI, a missing file or a failed
 * decode gives null.
 */
package co.selrania.android.contacts.contacts.lookup.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The LookupResult is created by querying the contacts and containing all information which can be obtained out of the contacts lookup.
 */
public class LookupResult {

    private long mContactId = -1;
    private String userName = "";
    @Nullable
    private Uri mContactThumbUri;

    @Nullable
    private Uri mFullContactPhotoUri;

    /**
     * A null URI string leaves its field null, which the fetch methods treat as no photo.
     */
    public LookupResult(long contactId, String userName, @Nullable String contactThumbUri, @Nullable String fullContactPhotoUri) {
        mContactId = contactId;
        this.userName = userName;
        if (contactThumbUri != null) {
            mContactThumbUri = Uri.parse(contactThumbUri);
        }
        if (fullContactPhotoUri != null) {
            mFullContactPhotoUri = Uri.parse(fullContactPhotoUri);
        }
    }

    public long getContactId() {
        return mContactId;
    }

    public void setContactId(long contactId) {
        this.mContactId = contactId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Nullable
    public Uri getContactThumbUri() {
        return mContactThumbUri;
    }

    @Nullable
    public Bitmap fetchContactBitmap(@NonNull Context context) {
        Uri uri = getContactThumbUri();
        if (uri == null) {
            return null;
        }

        try {
            // A FileNotFoundException from openInputStream is logged and turned into null.
            return fetchBitmapFromStream(context.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    private Bitmap fetchBitmapFromStream(@Nullable InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            // decodeStream gives null for data it cannot decode, and any exception is caught, so
            // the result is null as well.
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception ignore) { }
        finally {
            // Runs whether or not decoding worked, so the stream is always closed.
            try {
                inputStream.close();
            } catch (Exception ignore) { }
        }
        return null;
    }

    /**
     * Like fetchContactBitmap but for the full-size photo, and a FileNotFoundException is dropped
     * without logging.
     */
    public Bitmap fetchFullSizeContactBitmap(@NonNull Context context) {
        if (mFullContactPhotoUri != null) {
            try {
                return fetchBitmapFromStream(context.getContentResolver().openInputStream(mFullContactPhotoUri));
            } catch (FileNotFoundException ignore) { }
        }
        return null;
    }

}
