package co.selrania.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.ArrayList;
import java.util.List;

public class ApplicationUtils {
	protected static final String TAG = "ApplicationUtils";

	public static class App {
		public final Intent launchIntent;
		public final String applicationId;
		public final CharSequence label;
		public final Drawable icon;

		public App(String applicationId, CharSequence label, Intent launchIntent, Drawable icon) {
			this.launchIntent = launchIntent;
			this.applicationId = applicationId;
			this.label = label;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return "InstalledApplicationInfo{"+
			"applicationId='" + applicationId + '\'' +
			", launchIntent=" + launchIntent +
			'}';
		}
	}

	/**
	 * Returns a list of all installed applications that can be
	 * started using an intent launch.
	 *
	 * @param context - the current context
	 *
	 * @return list of app data
	 */
	@NonNull
	public static List<App> getLaunchableInstalledApps(@NonNull Context context) {
		// Each entry costs a label lookup, a launch-intent lookup and an icon lookup, so this call
		// is expensive when many packages are installed.
		PackageManager pm = context.getPackageManager();
		List<App> resultList = new ArrayList<App>();

		//noinspection MissingPermission
		List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo info : installedApps) {
			String packageName = info.packageName;
			CharSequence label = pm.getApplicationLabel(info);

			// Packages with no launcher entry point are skipped, so the result holds only apps
			// that can be started from a launcher.
			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
			if (launchIntent == null) {
				continue;
			}

			// A missing icon does not drop the app; it is still returned with a null icon.
			Drawable icon = null;
			try {
				icon = pm.getApplicationIcon(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				// The package can be removed between listing and icon lookup, so this failure is
				// only logged.
				ServiceProvider.get(LoggingService.class).log( TAG, "getApplicationIcon error: "+e.getMessage() );
			}

			resultList.add(new App(packageName, label, launchIntent, icon));
		}

		return resultList;
	}

	/**
	 * Tries to open play store, opens play store in a browser if no play store is installed
	 *
	 * @param context - the current context
	 * @param applicationId - id of the app in play store
	 */
	public static void openAppInPlayStore(@NonNull Context context, @NonNull String applicationId) {
		try {
			// The market scheme needs a store app to handle it; with no handler, startActivity
			// throws ActivityNotFoundException.
			context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId)));
		} catch (android.content.ActivityNotFoundException anfe) {
			// This web fallback is not guarded, so if no browser handles it either, the exception
			// reaches the caller.
			context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + applicationId)));
		}
	}

	/**
	 * Tries to open play store, opens the fallback url if no play store is
	 * installed.
	 *
	 * @param context       - the current context
	 * @param applicationId - id of the app in play store
	 * @param fallbackUrl   - url to open when play store is not available
	 */
	public static void openAppInPlayStoreOrGoToUrl(@NonNull Context context, @NonNull String applicationId, @NonNull String fallbackUrl ) {
		try {
			context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId)));
		} catch (android.content.ActivityNotFoundException anfe) {
			// The fallback URL is opened as given, and a failure here is not caught.
			context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
		}
	}

	/**
	 * @param context - the current android context
	 * @param packageName - the name (id) of the package
	 * @return if the package is installed
	 */
	public static boolean isInstalled(@NonNull Context context, @NonNull String packageName) {
		return isInstalled(context.getPackageManager(), packageName);
	}

	/**
	 * @param packageManager - the package manager to look in
	 * @param packageName - the name (id) of the package
	 * @return if the package is installed
	 */
	public static boolean isInstalled(@NonNull PackageManager packageManager, @NonNull String packageName) {
		try {
			// GET_ACTIVITIES only controls how much data comes back; whether the package exists is
			// judged solely by the NameNotFoundException.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @param context - the current android context
	 * @param packageName - the name (id) of the package
	 * @return the application data
	 */
	@Nullable
	public static App getAppInfo(@NonNull Context context, @NonNull String packageName) {
		return getAppInfo(context.getPackageManager(), packageName);
	}

	/**
	 * @param pm - package manager
	 * @param packageName - the name (id) of the package
	 * @return the application data
	 */
	@Nullable
	public static App getAppInfo(@NonNull PackageManager pm, @NonNull String packageName) {
		ApplicationInfo info;
		try {
			info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (info == null) {
				return null;
			}

			CharSequence label = pm.getApplicationLabel(info);

			Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
			// An installed package with no launch intent gives null here, the same result as an
			// unknown package.
			if (launchIntent == null) {
				return null;
			}

			Drawable icon = null;
			try {
				icon = pm.getApplicationIcon(packageName);
			} catch (PackageManager.NameNotFoundException e) {
				ServiceProvider.get(LoggingService.class).log( TAG, "getApplicationIcon error: "+e.getMessage() );
			}

			return new App(packageName, label, launchIntent, icon);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

}
