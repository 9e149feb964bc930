/*
 * Four overloads that let callers leave out the tag, the priority or both; implementations decide
 * how the missing values are filled.
 */
package co.selrania.android.serviceprovider.core.logging;

import co.selrania.android.serviceprovider.core.IService;

/**
 * Logging service. Tags and messages can be of any type; priorities run from 1 (error) over
 * 2 (debug) to 3 (verbose).
 */
public interface LoggingService extends IService {

	void log(Object msg);

	void log(Object tag, Object msg);

	void log(int priority, Object msg);

	void log(int priority, Object tag, Object msg);
}
