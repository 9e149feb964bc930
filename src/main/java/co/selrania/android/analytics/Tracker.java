package co.selrania.android.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface Tracker
{
    /**
     * false until Tracker.load() is called the first time by {@link CoreAnalyticsEnvironment#getTracker(String)}
     * @return true if this Tracker has been loaded
     */
    boolean isLoaded();

    /**
     * Sets an already hashed user id, see {@link CoreAnalyticsEnvironment#setUserId(String)}.
     * <em>Do not pass a non hashed user id here.</em>
     * Any implementation that maintains several underlying trackers
     * should set the hashed user id on each of them.
     */
    @NonNull
    /* fluent */ Tracker setHashedUserId(@Nullable String userId);
    /**
     * The logger is set by the caller; a tracker without one may simply not log.
     */
    void setLogger(@NonNull AnalyticsLogger logger);
    void setVariable(String key, Object value);
    void setVariable(int id, Object value);
    void setVariable(float gid, Object value);
    void setConfigProperty(String key, Object value);
    void setConfigProperty(int id, Object value);
    void setConfigProperty(float gid, Object value);
    /**
     * Called once by the environment, before first use through getTracker; the other calls assume
     * it has been made.
     */
    void load();
    /**
     * The data map may be null, meaning the event has no extra fields.
     */
    void track(@NonNull String action, @Nullable Map<String, String> data);
    void trackNonFatal(@NonNull Throwable x);
}
