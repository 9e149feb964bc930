/*
 * Base for trackers that keeps an optional logger and supplies no-op defaults for the variable,
 * config and non-fatal methods, leaving load, isLoaded, setHashedUserId and track to subclasses.
 */
package co.selrania.android.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public abstract class CoreTracker implements Tracker {

    @Nullable
    private AnalyticsLogger mLogger;

    @Override
    public void setLogger(@NonNull AnalyticsLogger logger) {
        mLogger = logger;
    }

    /**
     * Entries are dropped while no logger is set; the logger's own enabled flag is not checked
     * here.
     */
    protected void log(String tag, String category, Map<String,String> data) {
        if(null!=mLogger) mLogger.log(tag, category, data);
    }

    /**
     * Subclasses can test this before building log data; it is false until setLogger is called.
     */
    protected boolean isLoggingEnabled() {
        return null!=mLogger && mLogger.isEnabled();
    }

    @Override
    public void setVariable(String name, Object value)
    {
        // implement in sub-class
    }

    @Override
    public void setVariable(int id, Object value)
    {
        // implement in sub-class
    }

    @Override
    public void setVariable(float gid, Object value)
    {
        // implement in sub-class
    }

    @Override
    public void setConfigProperty(String key, Object value)
    {
        // implement in sub-class
    }

    @Override
    public void setConfigProperty(int id, Object value)
    {
        // implement in sub-class
    }

    @Override
    public void setConfigProperty(float gid, Object value)
    {
        // implement in sub-class
    }

    @Override
    public void trackNonFatal(@NonNull Throwable x)
    {
        // implement in sub-class
    }
}
