/*
 * Writes formatted messages to logcat. It drops any message whose priority number is above the
 * configured level and splits long messages into several lines.
 */
package co.selrania.android.serviceprovider.core.logging;

import android.util.Log;

import androidx.annotation.NonNull;

public class LogcatLoggingService extends FormattedLoggingService {

	private static final int PRINT_STRING_LIMIT_LENGTH = 4000;

	private int mLoggingLevel;

	public LogcatLoggingService() {
		this(3);
	}

	public LogcatLoggingService(int loggingLevel) {
		mLoggingLevel = loggingLevel;
	}

	@Override
	protected void log(int sourceLevel, String tag, String msg) {

		// Map the service's own priority onto a logcat priority
		int targetLevel;
		// Lower numbers are more severe here. 2 becomes DEBUG and 3 becomes VERBOSE; anything
		// else, including the 1 the parent class uses for throwables, becomes ERROR.
		switch (sourceLevel) {
			case 2:
				targetLevel = Log.DEBUG;
				break;
			case 3:
				targetLevel = Log.VERBOSE;
				break;
			default:
				targetLevel = Log.ERROR;
		}

		// Priorities up to the configured level (3, verbose, by default) are printed.
		if (sourceLevel <= mLoggingLevel) {
			if (msg.length() > PRINT_STRING_LIMIT_LENGTH) {
				logLongString(targetLevel, tag, msg);
			} else {
				Log.println(targetLevel, tag, msg);
			}
		}
	}

	private void logLongString(int priority, @NonNull String tag, @NonNull String message) {
		// The loop runs length/4000 + 1 times. A 9000-character message prints the chunks 0–4000,
		// 4000–8000 and 8000–9000.
		for (int index = 0; index <= message.length() / PRINT_STRING_LIMIT_LENGTH; index++) {
			int start = index * PRINT_STRING_LIMIT_LENGTH;
			int end = (index + 1) * PRINT_STRING_LIMIT_LENGTH;
			if (end > message.length()) {
				end = message.length();
			}
			Log.println(priority, tag, message.substring(start, end));
		}
	}
}
