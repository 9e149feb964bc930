/*
 * Declares a sink for a tracker's events, taking a tag, a category and string key-value data, plus
 * a switch that says whether it is enabled.
 */
package co.selrania.android.analytics;

import java.util.Map;

/**
 * Receives what a tracker sends, for instance to show it in the log of a debug build.
 */
public interface AnalyticsLogger
{
    void log(String tag, String category, Map<String,String> data);

    boolean isEnabled();
}
