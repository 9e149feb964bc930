/*
 * Appends each log call as one line to a file in the app's cache directory. The parent class turns
 * the tag and message into strings before they reach the protected log method here.
 */
package co.selrania.android.serviceprovider.core.logging;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to a file in the cache directory.
 */
public class FileLoggingService extends FormattedLoggingService {

	private BufferedWriter mPrintWriter;

	private File mFile;
	private String mFilename;

	public FileLoggingService(@NonNull Context context) {
		// The default file name is the app's package name followed by "-logs".
		this(context, context.getPackageName() + "-logs");
	}

	public FileLoggingService(@NonNull Context context, @NonNull String filename) {
		mFilename = filename;
		mFile = new File(context.getCacheDir(), mFilename);
	}

	@Override
	protected void log(int priority, String tag, String message) {
		// The priority is not written. Each line holds a US-locale timestamp with milliseconds and
		// zone offset, then the tag and the message.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);
		try {
			// The file is opened in append mode and closed on every call, so lines from earlier
			// calls are kept.
			mPrintWriter = new BufferedWriter(new FileWriter(mFile, true));
			mPrintWriter.append(format.format(new Date()) + " \t " + tag + " : " + message + "\n");
			mPrintWriter.close();
		} catch (IOException e) {
			// Ignore
		}
	}
}
