package co.selrania.android.orm.logging;

import androidx.annotation.NonNull;

/**
 * Interface for working with a custom logging framework
 */
public interface Logger {
    /**
     * Receives each message the library chooses to log; the message is never null.
     */
    void onLogMessage(@NonNull String message);
    void onLogThrowable(@NonNull Throwable throwable);
}
