/*
 * Derives app-wide events from activity lifecycle callbacks registered in onCreate. A counter of
 * started activities gives foreground entry and exit, a one-shot flag gives the first activity
 * creation, and a flag carried from one activity's stop to the next start hides recreation for a
 * configuration change. Separately, on each process start the package's version code is compared
 * with the one stored in private shared preferences. The lifecycle fields are read and written
 * only inside the callbacks.
 */
package co.selrania.android.application.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Application base giving hooks for the app's life: {@link #onCreateWithUi()} once the first
 * activity is created, {@link #onAppEnterForeground()} / {@link #onAppLeaveForeground()} when the
 * first activity starts or the last one stops, and {@link #onUpgrade(int, int)} when the app runs
 * with another version code than the last time (on the first run the old version is 0).
 */
public abstract class Application extends android.app.Application {

	private static final String PREFERENCES = "co.selrania.android.application";
	private static final String PREF_VERSION_CODE = "Application.VersionCode";

	private boolean mCreatedWithUi = false;
	/**
	 * Counts activities started and not yet stopped. When activity A opens B, B starts before A
	 * stops, so the count goes 1, 2, 1 and never reaches 0, and no leave/enter pair is reported.
	 */
	private int mStartedActivities = 0;
	/**
	 * Set while an activity is recreated for a configuration change, so that its stop and the
	 * start of the new one do not count as leaving and entering the foreground.
	 */
	private boolean mChangingConfigurations = false;

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
				// Never reset, so onCreateWithUi runs once per process even if all activities are
				// destroyed and a new one is created later.
				if (!mCreatedWithUi) {
					mCreatedWithUi = true;
					onCreateWithUi();
				}
			}

			@Override
			public void onActivityStarted(@NonNull Activity activity) {
				// The post-increment compares the count from before this start, so 0 means no
				// activity was started yet.
				if (mStartedActivities++ == 0 && !mChangingConfigurations) {
					onAppEnterForeground();
				}
				// Cleared on every start, so only the start right after a configuration-change
				// stop is ignored.
				mChangingConfigurations = false;
			}

			@Override
			public void onActivityResumed(@NonNull Activity activity) {
			}

			@Override
			public void onActivityPaused(@NonNull Activity activity) {
			}

			@Override
			public void onActivityStopped(@NonNull Activity activity) {
				// Recorded on every stop. During a rotation the count drops to 0 here without a
				// leave event, and the recreated activity's start then skips the enter event.
				mChangingConfigurations = activity.isChangingConfigurations();
				if (--mStartedActivities == 0 && !mChangingConfigurations) {
					onAppLeaveForeground();
				}
			}

			@Override
			public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(@NonNull Activity activity) {
			}
		});
		// Runs after the callbacks are registered and still within Application.onCreate, so
		// onUpgrade comes before any activity callback.
		checkVersion();
	}

	private void checkVersion() {
		int currentVersion;
		try {
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info, nothing is stored and onUpgrade is not called.
			return;
		}
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		int oldVersion = preferences.getInt(PREF_VERSION_CODE, 0);
		// Any difference triggers it, so a version code lower than the stored one also calls
		// onUpgrade.
		if (oldVersion != currentVersion) {
			// Stored first, so an upgrade that crashes is not run again on every start.
			preferences.edit().putInt(PREF_VERSION_CODE, currentVersion).apply();
			onUpgrade(oldVersion, currentVersion);
		}
	}

	/**
	 * Called once, when the first activity of this process is created.
	 */
	protected void onCreateWithUi() {
	}

	/**
	 * Called when the first activity starts while none was started.
	 */
	protected void onAppEnterForeground() {
	}

	/**
	 * Called when the last started activity stops.
	 */
	protected void onAppLeaveForeground() {
	}

	/**
	 * Called from {@link #onCreate()} when the version code differs from the one of the last run.
	 */
	protected void onUpgrade(int oldVersion, int currentVersion) {
	}
}
