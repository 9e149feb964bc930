/*
 * Lets output reach logcat only when a flag fixed at construction is set.
 */
package co.selrania.android.serviceprovider.core.logging;

/**
 * Logs every priority to logcat when enabled (for instance on debug builds), and nothing otherwise.
 */
public class DefaultLoggingService extends LogcatLoggingService {

	private final boolean mEnabled;

	public DefaultLoggingService(boolean enabled) {
		mEnabled = enabled;
	}

	@Override
	protected void log(int priority, String tag, String message) {
		// When disabled, the message is dropped here and never reaches the parent's logcat
		// writing.
		if (mEnabled) {
			super.log(priority, tag, message);
		}
	}
}
