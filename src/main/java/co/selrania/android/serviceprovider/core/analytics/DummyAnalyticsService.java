/*
 * Each tracking call builds one line of labelled fields, appends the stored dimensions and user id
 * through applyMetadata, and hands the line to the LoggingService from ServiceProvider at level 2.
 * setDimension and setUserId only store state that later lines carry. init must run first because
 * it creates the dimension map.
 */
package co.selrania.android.serviceprovider.core.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.HashMap;

/**
 * Dummy/shadow analyticsService.
 *
 * The purpose is to allow users of the service provider to just call the analytics service,
 * and that it's safe to use when no actual analytics services are injected into the service
 * provider.
 *
 * This service only writes the tracked calls to the logging service.
 */
public class DummyAnalyticsService implements AnalyticsService {

    /**
     * Tag passed with every log call from this class.
     */
    private static final String TAG = "Analytics";

    /**
     * Labels written into the log line; each value is followed by one space, which keeps the
     * fields apart.
     */
    private static final String KEY_EVENT = "Event:";
    private static final String KEY_PAGEVIEW = "Screen:";
    private static final String KEY_CATEGORY = "category: ";
    private static final String KEY_ACTION = "action: ";
    private static final String KEY_LABEL = "label: ";
    private static final String KEY_VALUE = "value: ";
    private static final String KEY_NONINTERACTION = "isNonInteraction: ";
    private static final String KEY_SCREENNAME = "screenname: ";
    private static final String KEY_TRACKEDOBJECT = "trackedObject: ";
    private static final String KEY_USERID = "userId: ";
    private static final String KEY_DIMENSION = "dimension ";

    /**
     * Filled by setDimension and read by applyMetadata; stays null until init runs.
     */
    private HashMap<Integer, String> mGlobalCustomDimensions;
    /**
     * Kept from setUserId for applyMetadata; null means no user id part is written.
     */
    private String mUserId;

    @Override
    public void init(@NonNull Context context) {
        // Each init call replaces the map, which drops any dimensions set earlier.
        mGlobalCustomDimensions = new HashMap<>();
    }

    @Override
    public void trackEvent(String category, String action) {
        // For trackEvent("shop", "buy") with dimension 1 set to "gold", the logged text is
        // "Event:category: shop action: buy dimension 1: gold ".
        StringBuilder stringBuilder = new StringBuilder(KEY_EVENT)
                .append(KEY_CATEGORY).append(category).append(' ')
                .append(KEY_ACTION).append(action).append(' ');
        applyMetadata(stringBuilder);
        // The StringBuilder is passed as is rather than as a String.
        ServiceProvider.get(LoggingService.class).log(2, TAG, stringBuilder);
    }

    @Override
    public void trackEvent(String category, String action, String label) {
        StringBuilder stringBuilder = new StringBuilder(KEY_EVENT)
                .append(KEY_CATEGORY).append(category).append(' ')
                .append(KEY_ACTION).append(action).append(' ')
                .append(KEY_LABEL).append(label).append(' ');
        applyMetadata(stringBuilder);
        ServiceProvider.get(LoggingService.class).log(2, TAG, stringBuilder);
    }

    @Override
    public void trackEvent(String category, String action, String label, long value) {
        StringBuilder stringBuilder = new StringBuilder(KEY_EVENT)
                .append(KEY_CATEGORY).append(category).append(' ')
                .append(KEY_ACTION).append(action).append(' ')
                .append(KEY_LABEL).append(label).append(' ')
                .append(KEY_VALUE).append(value).append(' ');
        applyMetadata(stringBuilder);
        ServiceProvider.get(LoggingService.class).log(2, TAG, stringBuilder);
    }

    @Override
    public void trackEvent(String category, String action, String label, boolean isNonInteraction) {
        StringBuilder stringBuilder = new StringBuilder(KEY_EVENT)
                .append(KEY_CATEGORY).append(category).append(' ')
                .append(KEY_ACTION).append(action).append(' ')
                .append(KEY_LABEL).append(label).append(' ')
                .append(KEY_NONINTERACTION).append(isNonInteraction).append(' ');
        applyMetadata(stringBuilder);
        ServiceProvider.get(LoggingService.class).log(2, TAG, stringBuilder);
    }

    @Override
    public void trackEvent(String category, String action, String label, long value, boolean isNonInteraction) {
        // The value and the flag use Java's usual text form, so 42 and true appear as "value: 42"
        // and "isNonInteraction: true".
        StringBuilder stringBuilder = new StringBuilder(KEY_EVENT)
                .append(KEY_CATEGORY).append(category).append(' ')
                .append(KEY_ACTION).append(action).append(' ')
                .append(KEY_LABEL).append(label).append(' ')
                .append(KEY_VALUE).append(value).append(' ')
                .append(KEY_NONINTERACTION).append(isNonInteraction).append(' ');
        applyMetadata(stringBuilder);
        ServiceProvider.get(LoggingService.class).log(2, TAG, stringBuilder);
    }

    @Override
    public void trackScreen(@Nullable Object trackedObject, String screenName) {
        StringBuilder stringBuilder = new StringBuilder(KEY_PAGEVIEW)
                .append(KEY_SCREENNAME).append(screenName).append(' ');
        // The tracked object adds only its toString text and is left out entirely when null.
        if (trackedObject != null)
            stringBuilder.append(KEY_TRACKEDOBJECT).append(trackedObject.toString()).append(' ');
        applyMetadata(stringBuilder);
        ServiceProvider.get(LoggingService.class).log(2, TAG, stringBuilder);
    }

    @Override
    public void trackScreen(String screenName) {
        // Delegates with a null object, so the line carries only the screen name and metadata.
        trackScreen(null, screenName);
    }

    @Override
    public void setDimension(int dimensionIndex, @NonNull String dimensionValue) {
        // A repeated index overwrites the earlier value instead of adding a second entry.
        mGlobalCustomDimensions.put(dimensionIndex, dimensionValue);
    }

    @Override
    public void setUserId(@Nullable String userId) {
        // The change itself is logged at once, and the id is then kept for applyMetadata.
        ServiceProvider.get(LoggingService.class).log(2, TAG, "Setting userId to: " + userId);
        mUserId = userId;
    }


    /**
     * Appends each dimension as "dimension <index>: <value> " and then the user id; HashMap
     * iteration order sets the order of dimensions, so it may differ from the order in which they
     * were set.
     */
    private void applyMetadata(@NonNull StringBuilder stringBuilder) {
        // Returns at once when init has not run or no dimension is stored.
        if (mGlobalCustomDimensions == null || mGlobalCustomDimensions.size() == 0)
            return;

        for (Integer key : mGlobalCustomDimensions.keySet()) {
            stringBuilder.append(KEY_DIMENSION).append(key).append(": ").append(mGlobalCustomDimensions.get(key)).append(' ');
        }

        if (mUserId != null)
            stringBuilder.append(KEY_USERID).append(mUserId).append(' ');
    }
}
