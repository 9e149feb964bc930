package co.selrania.android.serviceprovider.core.analytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.IService;

/**
 * Common interface for analytics frameworks.
 */
public interface AnalyticsService extends IService {

    /**
     * Initialize the analytic service.
     *
     * Called once at startup
     */
    void init(@NonNull Context context);

    /**
     * Track an event.
     *
     * @param category Category
     * @param action Action
     */
    void trackEvent(String category, String action);

    /**
     * Track an event.
     *
     * @param category Category
     * @param action Action
     * @param label Label
     */
    void trackEvent(String category, String action, String label);

    /**
     * Track an event.
     *
     * @param category Category
     * @param action Action
     * @param value Value
     */
    void trackEvent(String category, String action, String label, long value);

    /**
     * Track an event.
     *
     * @param category Category
     * @param action Action
     * @param isNonInteraction indicates event type.
     */
    void trackEvent(String category, String action, String label, boolean isNonInteraction);

    /**
     * Track an event.
     *
     * @param category Category
     * @param action Action
     * @param value Value
     * @param isNonInteraction indicates event type.
     */
    void trackEvent(String category, String action, String label, long value, boolean isNonInteraction);

    /**
     * Track a screen.
     *
     * @param screenName Screen Name
     */
    void trackScreen(String screenName);

    /**
     * Track a screen.
     *
     * This method can be used to pass on an object (containing your analytics object) to your implementation class
     * for further analysis of the tracking framework.
     *
     * @param screenName  Screen name
     */
    void trackScreen(@Nullable Object trackedObject, String screenName);

    /**
     * Set a global custom dimension.
     *
     * @param dimensionIndex Dimension Index
     * @param dimensionValue Dimension Value
     */
    void setDimension(int dimensionIndex, @NonNull String dimensionValue);

    /**
     * Set the userId globally.
     *
     * @param userId UserId
     */
    void setUserId(@Nullable String userId);

}
