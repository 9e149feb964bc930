/*
 * Sends each log call to every service in a list, in list order. Add, remove and all four log
 * methods hold the same lock, so a change to the list never interleaves with a pass over it. The
 * no-argument constructor leaves the list null, and the first call to any method creates it.
 */
package co.selrania.android.serviceprovider.core.logging;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class ListLoggingService implements LoggingService {

	private final Object mListLock = new Object();

	private List<LoggingService> mList;

	public ListLoggingService() {}

	public ListLoggingService(@NonNull List<LoggingService> loggingServices) {
		// The caller's list is kept by reference, not copied, so changes made to it outside this
		// class also change which services receive messages.
		mList = loggingServices;
	}

	public ListLoggingService(@NonNull LoggingService... loggingServices) {
		// Arrays.asList gives a fixed-size list, so it is copied into a Vector to allow add and
		// remove after this constructor.
		mList = new Vector<>(Arrays.asList(loggingServices));
	}

	/**
	 * Every caller holds mListLock before calling this, so two threads cannot both see null and
	 * create separate lists.
	 */
	private void ensureInstantiated() {
		if (mList == null) {
			mList = new Vector<>();
		}
	}

	public void add(@NonNull LoggingService loggingService) {
		synchronized (mListLock) {
			ensureInstantiated();
			mList.add(loggingService);
		}
	}

	public void remove(@NonNull LoggingService loggingService) {
		synchronized (mListLock) {
			ensureInstantiated();
			mList.remove(loggingService);
		}
	}

	@Override
	public void log(Object msg) {
		synchronized (mListLock) {
			ensureInstantiated();
			for (LoggingService loggingService : mList) {
				loggingService.log(msg);
			}
		}
	}

	@Override
	public void log(Object tag, Object msg) {
		synchronized (mListLock) {
			ensureInstantiated();
			for (LoggingService loggingService : mList) {
				loggingService.log(tag, msg);
			}
		}
	}

	@Override
	public void log(int priority, Object msg) {
		synchronized (mListLock) {
			ensureInstantiated();
			for (LoggingService loggingService : mList) {
				loggingService.log(priority, msg);
			}
		}
	}

	@Override
	public void log(int priority, Object tag, Object msg) {
		synchronized (mListLock) {
			ensureInstantiated();
			for (LoggingService loggingService : mList) {
				loggingService.log(priority, tag, msg);
			}
		}
	}
}
