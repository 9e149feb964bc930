/*
 * Subclasses implement only the four-argument log. The shorter overloads forward to it and pass a
 * null tag when none is given.
 */
package co.selrania.android.serviceprovider.core.logging;

/**
 * Base for logging services: every overload ends in {@link #log(int, Object, Object)}, messages
 * without a priority are logged with priority 2 (debug).
 */
public abstract class AbstractLoggingService implements LoggingService {

	protected static final int DEFAULT_PRIORITY = 2;

	@Override
	public void log(Object msg) {
		// For example, log("x") becomes log(2, null, "x").
		log(DEFAULT_PRIORITY, null, msg);
	}

	@Override
	public void log(Object tag, Object msg) {
		log(DEFAULT_PRIORITY, tag, msg);
	}

	@Override
	public void log(int priority, Object msg) {
		log(priority, null, msg);
	}

	@Override
	public abstract void log(int priority, Object tag, Object msg);
}
