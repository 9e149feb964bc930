// Stand-in for Huawei HMS Push Kit (com.huawei.hms:push), which no registry serves: turns push on and keeps the
// app's topic subscriptions (in the app's preferences), checking topic names as Push Kit does.
package com.huawei.hms.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class HmsMessaging {
    private static final String PREFS = "com.huawei.hms.push";
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_PUSH_ON = "push_on";
    /** Push Kit topic names: letters, digits, CJK and - _ . ~ %, at most 900 characters */
    private static final Pattern TOPIC = Pattern.compile("[\\u4e00-\\u9fa5\\w\\-_.~%]{1,900}");

    private final SharedPreferences prefs;

    private HmsMessaging(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    /**
     * Unlike Push Kit, whose call goes through HMS Core and whose task completes later, this stub
     * only stores a flag in the app's preferences and returns a task that has already succeeded.
     */
    public Task<Void> turnOnPush() {
        prefs.edit().putBoolean(KEY_PUSH_ON, true).apply();
        return done(null);
    }

    public Task<Void> subscribe(String topic) {
        return changeTopics(topic, true);
    }

    public Task<Void> unsubscribe(String topic) {
        return changeTopics(topic, false);
    }

    /**
     * Topic changes here never leave the device: the stored set is rewritten and the returned task
     * is already complete. Push Kit instead sends the subscription to its servers and completes
     * the task when they answer.
     */
    private synchronized Task<Void> changeTopics(String topic, boolean subscribe) {
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            return done(new IllegalArgumentException("Invalid topic: " + topic));
        }
        Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        prefs.edit().putStringSet(KEY_TOPICS, topics).apply();
        return done(null);
    }

    private static Task<Void> done(Exception failure) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (failure == null) {
            source.setResult(null);
        } else {
            source.setException(failure);
        }
        return source.getTask();
    }
}
