package co.selrania.android.orm.query;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.result.Callback;
import co.selrania.android.orm.query.result.RunCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Vector;

/**
 * Base for queries that return rows through a repository, either at once or on a background
 * thread. Async results are always posted to the main looper.
 */
public abstract class Query<M extends BaseEntity> {

    protected BaseRepository<M> mRepository;

    private static final int CURSOR = 1;
    private static final int FIRST = 2;
    private static final int ALL = 3;
    protected static final int SELECT_COUNT = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CURSOR, FIRST, ALL, SELECT_COUNT})
    @interface ExecuteType {}

    public Query(@NonNull BaseRepository<M> repository) {
        mRepository = repository;
    }

    abstract public void run();

    @NonNull
    abstract String getSqlQuery();

    @Nullable
    abstract String[] getSqlArguments();

    /**
     * @param callback Callback to let the caller know whether the query ran
     */
    public void enqueue(@Nullable final RunCallback callback) {
        // Runs the query on a new thread. The cursor it opens is closed once the query has run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean succeeded;
                try {
                    cursor().close();
                    succeeded = true;
                } catch (Exception e) {
                    succeeded = false;
                }
                if (callback != null) {
                    final boolean finalSucceeded = succeeded;
                    // The callback is invoked on the main thread, never on the worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalSucceeded == true) {
                                callback.onDone();
                            } else {
                                callback.onFailed();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Return data as {@link Cursor}
     *
     * @return the cursor
     */
    @NonNull
    public Cursor cursor() {
        // The returned cursor is already on its first row, if there is one. The caller owns it and
        // must close it.
        Cursor c = mRepository.cursorSelect(this.getSqlQuery(), this.getSqlArguments());
        c.moveToFirst();
        return c;
    }

    /**
     * Get the first result of query
     *
     * @return Object or Null
     */
    @Nullable
    public M first() {
        Cursor c = cursor();
        // moveToFirst() is called again so a query with no rows gives null rather than reading an
        // empty cursor.
        if (c.moveToFirst()) {
            M o = mRepository.getObjectFromCursor(c);
            c.close();
            return o;
        }
        c.close();

        return null;
    }

    /**
     * Returns all results
     *
     * @return Vector of data objects
     */
    @NonNull
    public List<M> all() {
        Cursor c = cursor();
        // An empty result gives a new empty Vector rather than null.
        if (c.moveToFirst()) {
            List<M> list = mRepository.getObjectListFromCursor(c);
            c.close();
            return list;
        }
        c.close();

        return new Vector<>(0);
    }

    /**
     * Returns a Cursor
     *
     * @param callback called after cursor is generated on main thread
     */
    public void cursor(@NonNull Callback<Cursor> callback) {
        this.startAsync(CURSOR, callback);
    }

    /**
     * Returns the first found data set
     *
     * @param callback Callback with object of data
     */
    public void first(@NonNull Callback<M> callback) {
        this.startAsync(FIRST, callback);
    }

    /**
     * Return a list of data objects
     *
     * @param callback Callback with list of data objects
     */
    public void all(@NonNull Callback<List<M>> callback) {
        this.startAsync(ALL, callback);
    }

    /**
     * Executes the query in background
     *
     * @param type     Return type of query
     * @param callback Callback to handle query results
     */
    @SuppressWarnings({"unchecked", "WeakerAccess", "rawtypes"})
    @SuppressLint("SwitchIntDef")
    protected void startAsync(@ExecuteType final int type, @NonNull final Callback callback) {
        // Each call starts its own thread, so concurrent async calls on one query run in parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runInBg(type, callback);
            }
        }).start();
    }

    @SuppressWarnings({"unchecked"})
    @SuppressLint("SwitchIntDef")
    protected void runInBg(@ExecuteType int type, @NonNull final Callback callback) {
        // Types this class does not handle, such as SELECT_COUNT, fall through silently and the
        // callback is never called.
        switch (type) {
            case CURSOR:
                this.handleOnMain(this.cursor(), callback);
                break;
            case FIRST:
                this.handleOnMain(this.first(), callback);
                break;
            case ALL:
                this.handleOnMain(this.all(), callback);
                break;
        }
    }

    @SuppressWarnings({"unchecked"})
    protected void handleOnMain(@Nullable final Object result, @NonNull final Callback callback) {
        // The result is posted, so the callback runs after this method returns, even when called
        // from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
