package co.selrania.android.serviceprovider.core.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides functionality to format our objects and provides log methods to return the actual logging service.
 */
public abstract class FormattedLoggingService extends AbstractLoggingService {

	/**
	 * Log message with associated log level. Tag and message are formatted to strings first (every argument can be any type in our world). A null message is shown as "null".
	 *
	 * @param priority Priority.
	 * @param tag      Tag.
	 * @param msg      Message.
	 */
	@Override
	public void log(int priority, Object tag, Object msg) {
		// Messages start at indentation 0; nested lists and maps add one space per level.
		log(priority, formatTag(tag), formatMessage(msg, 0));
	}

	/**
	 * Logs a message. If it's a throwable, it is logged with priority 1.
	 *
	 * @param throwable The throwable.
	 */
	@Override
	public void log(@Nullable Object throwable) {
		// A Throwable passed alone or with a tag is routed to priority 1 so its stack trace is
		// formatted; anything else goes to the superclass.
		if (throwable != null && throwable instanceof Throwable) {
			log(1, throwable);
		} else {
			super.log(throwable);
		}
	}

	/**
	 * Log message with a tag. If the second argument is a throwable, it is logged with priority 1. (every argument can be any type in our world)
	 *
	 * @param tag       Tag.
	 * @param throwable The throwable or anything for that matter.
	 */
	@Override
	public void log(Object tag, @Nullable Object throwable) {
		if (throwable != null && throwable instanceof Throwable) {
			log(1, tag, throwable);
		} else {
			super.log(tag, throwable);
		}
	}

	@NonNull
	private String formatTag(@Nullable Object tag) {
		// A null tag becomes an empty string, and any non-String, non-Class tag is named by its
		// runtime class rather than its toString().
		if (tag == null) {
			return "";
		} else if (tag instanceof String) {
			return (String) tag;
		} else if (tag instanceof Class) {
			return ((Class) tag).getName();
		} else {
			return tag.getClass().getName();
		}
	}


	@NonNull
	private String formatMessage(@Nullable Object message, int indentation) {

		// Builds one space per nesting level, for example indentation 2 gives two spaces.
		String indent = "";
		for (int index = 0; index < indentation; index++) {
			indent += " ";
		}

		if (message == null) {
			return indent + "null";
		} else if (message instanceof String) {
			return indent + message;
		} else if (message instanceof Throwable) {
			return indent + Log.getStackTraceString((Throwable) message);
		} else if (message instanceof List) {

			// Each list item goes on its own line one level deeper; the outer indent is only
			// prefixed to the first line.
			List list = (List) message;
			StringBuilder builder = new StringBuilder();
			for (Object item : list) {
				builder.append(formatMessage(item, indentation + 1));
				builder.append("\n");
			}
			return indent + builder.toString();

		} else if (message instanceof Map) {

			Map map = (Map) message;
			StringBuilder builder = new StringBuilder();
			// Keys and values are both indented one level, so a value line reads like " key:
			// value".
			for (Map.Entry pair : (Set<Map.Entry>) map.entrySet()) {
				builder.append(formatMessage(pair.getKey(), indentation + 1));
				builder.append(": ");
				builder.append(formatMessage(pair.getValue(), indentation + 1));
				builder.append("\n");
			}

			return indent + builder.toString();

		} else {

			return indent + message.toString();
		}
	}

	/**
	 * Log message with associated log level.
	 */
	protected abstract void log(int priority,String tag, String message);

}
