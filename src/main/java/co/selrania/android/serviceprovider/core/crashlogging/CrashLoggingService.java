package co.selrania.android.serviceprovider.core.crashlogging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.serviceprovider.core.IService;

/**
 * Base service interface for a crash logging service like Firebase Crashlytics.
 */
public interface CrashLoggingService extends IService {

	/**
	 * Start the crash logging service, for instance when you have to initialize the service.
	 */
	void start();

	/**
	 * Log this message for current session.
	 *
	 * @param msg The message.
	 */
	void log(@Nullable String msg);

	/**
	 * Log exception.
	 *
	 * @param throwable The exception.
	 */
	void logException(@Nullable Throwable throwable);

	/**
	 * Sets user ID. Can be used to identify the user in different services.
	 *
	 * @param id The user's ID.
	 */
	void setUserId(@Nullable String id);

	/**
	 * Sets a user property for the currently signed in user.
	 * <br>
	 * Allows you to identify crashes and such for this user.
	 *
	 * @param userName	The username.
	 */
	void setUserName(@Nullable String userName);

	/**
	 * Sets a user property for the currently signed in user.
	 * <br>
	 * Allows you to identify crashes and such for this user.
	 *
	 * @param userEmail	The user's e-mail address.
	 */
	void setUserEmail(@Nullable String userEmail);

	/**
	 * Sets a custom boolean on the service.
	 *
	 * @param key   Property key.
	 * @param value Property value.
	 */
	void set(@NonNull String key, boolean value);

	/**
	 * Sets a custom double on the service.
	 *
	 * @param key   Property key.
	 * @param value Property value.
	 */
	void set(@NonNull String key, double value);

	/**
	 * Sets a custom float on the service.
	 *
	 * @param key   Property key.
	 * @param value Property value.
	 */
	void set(@NonNull String key, float value);

	/**
	 * Sets a custom integer on the service.
	 *
	 * @param key   Property key.
	 * @param value Property value.
	 */
	void set(@NonNull String key, int value);

	/**
	 * Sets a custom string on the service.
	 *
	 * @param key   Property key.
	 * @param value Property value.
	 */
	void set(@NonNull String key, String value);
}
