/*
 * Wraps the content resolver of one application-wide Context behind a lazily created shared
 * instance. It offers two query paths: one turns an IFilter and an OrderBy into selection,
 * arguments and sort text, and the other passes raw query pieces straight through to the resolver.
 */
package co.selrania.android.contacts.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.util.OrderBy;

public class ContentResolverRepository {

    private Context mContext;

    private static ContentResolverRepository mInstance;

    /**
     * The first caller's context is kept for good; later calls return the same instance and ignore
     * their argument.
     */
    public static ContentResolverRepository getInstance(@NonNull Context context) {

        if (mInstance == null) {

            mInstance = new ContentResolverRepository(context);
        }

        return mInstance;
    }

    private ContentResolverRepository(@NonNull final Context context) {
        mContext = context;
    }

    @Nullable
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final IFilter filter,
                        @Nullable final OrderBy orderBy) {

        String where = null;
        Object[] values = null;
        if (filter != null) {

            where = filter.getSelectionString();
            values = filter.getValues();
        }

        // The cast succeeds only when getValues returns an array whose runtime type is String[]. A
        // null filter sends null selection and arguments, so no selection is applied.
        return mContext.getContentResolver().query(uri, projection, where, (String[]) values, orderBy != null ? orderBy.toString() : null);
    }

    @Nullable
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final String where,
                        @NonNull final String[] values, @Nullable final String sortOrder) {
        return mContext.getContentResolver().query(uri, projection, where, values, sortOrder);

    }
}
