/*
 * Passes crash-logging calls on to the Firebase Crashlytics singleton. start must run before any
 * other method, because it fetches the instance that every other method uses; the Context given to
 * the constructor is not kept. Null messages, exceptions, user IDs and string values are skipped
 * instead of being passed on. User name and e-mail are stored as custom keys instead of dedicated
 * fields.
 */
package co.selrania.android.serviceprovider.firebase.crashlytics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * This implementation only works when Firebase is set up correctly, make sure that requirement is met before trying to use this.
 */
public class FirebaseCrashlyticsService implements CrashLoggingService {

	private FirebaseCrashlytics mCrashlytics;

	public FirebaseCrashlyticsService(@NonNull Context context) {
	}

	@Override
	public void start() {
		// Until this runs, mCrashlytics is null.
		mCrashlytics = FirebaseCrashlytics.getInstance();
	}

	@Override
	public void log(@Nullable String msg) {
		if (msg != null) {
			mCrashlytics.log(msg);
		}
	}

	@Override
	public void logException(@Nullable Throwable throwable) {
		if (throwable != null) {
			mCrashlytics.recordException(throwable);
		}
	}

	@Override
	public void setUserId(@Nullable String id) {
		if (id != null) {
			mCrashlytics.setUserId(id);
		}
	}

	@Override
	public void setUserName(@Nullable String userName) {
		set("user_name", userName);
	}

	@Override
	public void setUserEmail(@Nullable String userEmail) {
		set("email", userEmail);
	}


	@Override
	public void set(@NonNull String key, boolean value) {
		mCrashlytics.setCustomKey(key, value);
	}

	@Override
	public void set(@NonNull String key, double value) {
		mCrashlytics.setCustomKey(key, value);
	}

	@Override
	public void set(@NonNull String key, float value) {
		mCrashlytics.setCustomKey(key, value);
	}

	@Override
	public void set(@NonNull String key, int value) {
		mCrashlytics.setCustomKey(key, value);
	}

	@Override
	public void set(@NonNull String key, String value) {
		// A null value sends nothing, so any value set earlier for the key stays unchanged.
		if (value != null) {
			mCrashlytics.setCustomKey(key, value);
		}
	}

}
