/*
 * Fans every analytics call out to a list of other analytics services, in list order, so one point
 * of registration can feed several back ends. Each operation, add and remove included, holds
 * mListLock for the whole pass, so a list change from another thread waits until the current
 * dispatch ends.
 */
package co.selrania.android.serviceprovider.core.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class ListAnalyticsService implements AnalyticsService {

    /**
     * Guards both the lazy creation of mList and every pass over it.
     */
    private final Object mListLock = new Object();
    /**
     * Null until a constructor or ensureInstantiated sets it; only the no-argument constructor
     * leaves it null.
     */
    private List<AnalyticsService> mList;

    public ListAnalyticsService() {
    }

    public ListAnalyticsService(@NonNull List<AnalyticsService> list) {
        // Keeps the given list itself, so add and remove later act on that same list object.
        mList = list;
    }

    public ListAnalyticsService(@NonNull AnalyticsService... list) {
        // The Vector constructor copies the array contents, so later changes to the varargs array
        // do not reach this service.
        mList = new Vector<>(Arrays.asList(list));
    }

    /**
     * Called inside the lock before each use, which lets the no-argument constructor leave the
     * list unset.
     */
    private void ensureInstantiated() {
        if (mList == null)
            mList = new Vector<>();
    }

    public void add(@NonNull AnalyticsService analyticsService) {
        synchronized (mListLock) {
            ensureInstantiated();
            mList.add(analyticsService);
        }
    }

    public void remove(@NonNull AnalyticsService analyticsService) {
        synchronized (mListLock) {
            ensureInstantiated();
            mList.remove(analyticsService);
        }
    }

    @Override
    public void init(@NonNull Context context) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService c : mList) {
                // Each wrapped service gets the same Context; an exception from one ends the loop,
                // so services later in the list are not reached.
                c.init(context);
            }
        }
    }

    @Override
    public void trackEvent(String category, String action) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService c : mList) {
                c.trackEvent(category, action);
            }
        }
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService c : mList) {
                c.trackEvent(category, action, label);
            }
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService c : mList) {
                c.trackEvent(category, action, label, value);
            }
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, boolean isNonInteraction) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService c : mList) {
                c.trackEvent(category, action, label, isNonInteraction);
            }
        }
    }

    @Override
    public void trackEvent(String category, String action, String label, long value, boolean isNonInteraction) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService c : mList) {
                c.trackEvent(category, action, label, value, isNonInteraction);
            }
        }
    }

    @Override
    public void trackScreen(@Nullable Object trackedObject, String screenName) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService c : mList) {
                c.trackScreen(trackedObject, screenName);
            }
        }
    }

    @Override
    public void trackScreen(String screenName) {
        // Delegates with a null object and takes the lock once, inside the two-argument overload.
        trackScreen(null, screenName);
    }

    @Override
    public void setDimension(int dimensionIndex, @NonNull String dimensionValue) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService c : mList) {
                c.setDimension(dimensionIndex, dimensionValue);
            }
        }
    }

    @Override
    public void setUserId(@Nullable String userId) {
        synchronized (mListLock) {
            ensureInstantiated();
            for (AnalyticsService c : mList) {
                c.setUserId(userId);
            }
        }
    }

}
