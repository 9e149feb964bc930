/*
 * Drives a synchronous, page-by-page sync of one list endpoint: start reads the key's stored date
 * from ApiMetadataDataProvider, calls the subclass's onCall for pages 1, 2, … and passes every
 * item to onReceivedObject. Subclasses may call announceModificationDate from their callbacks, and
 * the instance fields collect the newest of those dates for the current run, which onCompleted
 * writes back under the same key. Because start resets these fields and the callbacks share them,
 * one instance must not run two syncs at the same time.
 */
package com.briterio.base.model.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.type.ISO8601Date;

import com.briterio.base.model.provider.ApiMetadataDataProvider;
import com.briterio.base.model.provider.DataProviders;

import java.text.ParseException;
import java.util.Calendar;

import retrofit.RetrofitError;

/**
 * Reads a paged list endpoint synchronously, page 1 first, and hands every item to
 * onReceivedObject together with the date of the last completed sync of the same key.
 * <p>
 * Paging stops after a page on which onReceivedObject returned true for an item (the list is
 * sorted newest first, so the rest is known already), after an empty page or the last page, and
 * on a failed request. When it stops without a failure, the newest date announced through
 * announceModificationDate is stored as the key's new sync date and onCompleted runs; after a
 * failure only onFailure runs, so data and sync date stay as they were.
 */
public abstract class PagedCall<T> {

    private static final String TAG = "PagedCall";

    private Context mContext;
    private String mKey;
    /**
     * The newest date as its original text, so the stored value keeps the server's exact string;
     * mNewest holds its parsed form for comparisons.
     */
    private String mNewestDate;
    private Calendar mNewest;

    /**
     * @param page 1-based page number
     */
    protected abstract ApiResult<T> onCall(int page);

    /**
     * @param since the date of the last completed sync of this key, null on the first sync
     * @return true to stop paging after this page
     */
    protected abstract boolean onReceivedObject(@NonNull T object, @Nullable Calendar since);

    protected void onFailure(int page, @NonNull RetrofitError error) {
        Log.w(TAG, mKey + ": page " + page + " failed: " + error.getMessage());
    }

    /**
     * Stores the newest announced date for the key; subclasses call super first.
     */
    protected void onCompleted() {
        // When nothing readable was announced, the stored date stays as it was, so the next sync
        // still compares against the older date.
        if (mNewestDate != null) {
            DataProviders.from(mContext).get(ApiMetadataDataProvider.class).setModificationDate(mKey, mNewestDate);
        }
    }

    /**
     * Keeps the newest of the announced dates; null or unreadable dates are ignored.
     */
    protected void announceModificationDate(@Nullable String date) {
        Calendar calendar = toCalendar(date);
        // Strictly after: an equal date keeps the text seen first. Example: announcing 10:00, then
        // 12:00, then 11:00 leaves 12:00.
        if (calendar != null && (mNewest == null || calendar.after(mNewest))) {
            mNewest = calendar;
            mNewestDate = date;
        }
    }

    /**
     * True when the item date is not newer than the last sync date, so the item was seen before.
     * Without a last sync date, or without an item date, nothing counts as seen.
     */
    protected boolean isDateBeforeModifiedDate(@Nullable String date, @Nullable Calendar since) {
        Calendar calendar = toCalendar(date);
        // Equal dates count as seen: an item dated exactly at the last sync date gives true.
        return since != null && calendar != null && !calendar.after(since);
    }

    /**
     * Runs the whole paging loop on the calling thread.
     *
     * @param type the item type, named in the log
     * @param key the key under which the last sync date is kept, e.g. "artists"
     */
    public void start(@NonNull Context context, @NonNull Class<T> type, @NonNull String key) {
        mContext = context;
        mKey = key;
        // Reset for each run, so a date from an earlier start on the same instance is not saved
        // again.
        mNewest = null;
        mNewestDate = null;

        Calendar since = toCalendar(
                DataProviders.from(context).get(ApiMetadataDataProvider.class).getModificationDate(key));

        int page = 1;
        while (true) {
            ApiResult<T> result;
            try {
                // Only RetrofitError is caught; any other exception from onCall propagates to the
                // caller of start without onFailure or onCompleted.
                result = onCall(page);
            } catch (RetrofitError error) {
                Log.w(TAG, type.getSimpleName() + " sync stopped at page " + page);
                onFailure(page, error);
                return;
            }

            // A missing or empty page is a normal end, so onCompleted still stores the date.
            if (result == null || result.data == null || result.data.isEmpty()) {
                break;
            }

            boolean stop = false;
            // Every item of the page is delivered even after one asks to stop; the stop only takes
            // effect between pages.
            for (T object : result.data) {
                if (onReceivedObject(object, since)) {
                    stop = true;
                }
            }

            // Example: with total_pages 3 the loop ends after page 3; without pagination it
            // continues until an empty page or a stop.
            if (stop || !result.hasNextPage(page)) {
                break;
            }
            page++;
        }

        onCompleted();
    }

    @Nullable
    private static Calendar toCalendar(@Nullable String date) {
        // Null and empty text give null, which both callers treat as no date.
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // ISO8601 shares one SimpleDateFormat, and syncs run on several threads at once.
        synchronized (ISO8601Date.ISO8601.class) {
            try {
                return ISO8601Date.ISO8601.toCalendar(date);
            } catch (ParseException e) {
                // Unreadable text becomes null, so a bad date neither stops paging nor gets
                // stored.
                return null;
            }
        }
    }
}
