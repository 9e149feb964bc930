/*
 * Single-method listener that receives an asynchronous query's result, which may be null.
 */
package co.selrania.android.orm.query.result;

import androidx.annotation.Nullable;

/**
 * Receives the result of an asynchronous query on the main thread.
 */
public interface Callback<T> {

    void onResult(@Nullable T result);
}
