/*
 * Two outcomes of an enqueued query: onDone when it ran, onFailed otherwise.
 */
package co.selrania.android.orm.query.result;

/**
 * Tells on the main thread whether an enqueued query ran.
 */
public interface RunCallback {

    void onDone();

    void onFailed();
}
