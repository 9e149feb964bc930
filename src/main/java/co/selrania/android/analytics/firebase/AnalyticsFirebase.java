/*
 * Forwards tracker calls to Firebase Analytics: load obtains the FirebaseAnalytics instance for
 * the stored context, user ids and variables become the Firebase user id and user properties, and
 * track turns each call into a logged event. Every method except isLoaded and load uses
 * mAnalytics, which stays null until load runs, so load must come first, as getTracker arranges.
 */
package co.selrania.android.analytics.firebase;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import co.selrania.android.analytics.CoreTracker;
import co.selrania.android.analytics.Tracker;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.Set;

/**
 * Tracker backed by Firebase Analytics.
 * For a custom_event, the reported event name is taken from the event_name entry of the data.
 */
@SuppressWarnings("unused")
public class AnalyticsFirebase extends CoreTracker {


    private boolean mIsLoaded = false;
    public static final String SCREEN = "screen";
    public static final String KEY_SCREEN_NAME = "screen_name";
    public static final String KEY_EVENT_NAME = "event_name";
    public static final String CUSTOM_EVENT = "custom_event";

    private final Context mContext;
    private FirebaseAnalytics mAnalytics;

    @RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK})
    public AnalyticsFirebase(@NonNull Context context, boolean crashReporterEnabled) {
        mContext = context;
    }

    @Override
    public boolean isLoaded() {
        return mIsLoaded;
    }

    @Override
    @RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK})
    public void load() {
        mIsLoaded=true;
        mAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @NonNull
    @Override
    public Tracker setHashedUserId(@Nullable String userId) {
        mAnalytics.setUserId(userId);
        return this;
    }

    @Override
    public void setVariable(String key, Object value) {
        // Empty keys and null values are ignored; other values are stored as their toString text.
        if(!TextUtils.isEmpty(key) && value!=null)
        {
            mAnalytics.setUserProperty(key, value.toString());
        }
    }

    @Override
    public void setVariable(int id, Object value) {
        // Numeric ids become the property name as text, so id 7 sets property "7" and gid 1.5f
        // sets "1.5".
        setVariable(String.valueOf(id), value);
    }

    @Override
    public void setVariable(float gid, Object value) {
        setVariable(String.valueOf(gid), value);
    }

    /**
     * Logs the event with the data as string parameters; nothing is logged if the resulting name is null.
     * @param category event name, or {@link #CUSTOM_EVENT} to take the name from {@link #KEY_EVENT_NAME}
     */
    @Override
    public void track(@NonNull String category, @Nullable Map<String, String> data) {
        Bundle extras = new Bundle();
        if (data != null) {
            // Every entry is copied as a string parameter, including event_name, which the
            // custom-event branch removes.
            Set<String> keys = data.keySet();
            for (String propertyName : keys)
            {
                extras.putString(propertyName, data.get(propertyName));
            }
        }
        // For custom_event, data {event_name: "signup", plan: "pro"} logs event "signup" with only
        // plan as a parameter; without an event_name entry the name becomes null and nothing is
        // sent.
        switch (category) {
            case CUSTOM_EVENT:
                category = extras.getString(KEY_EVENT_NAME);
                extras.remove(KEY_EVENT_NAME);
        }
        if(category != null)
        {
            mAnalytics.logEvent(category, extras);
        }
    }
}
