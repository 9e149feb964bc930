package co.selrania.android.orm.query;

import android.annotation.SuppressLint;
import android.database.Cursor;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.query.result.Callback;
import co.selrania.android.orm.util.OrderBy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Query whose SQL and arguments are built by a QueryBuilder from chained calls instead of being
 * passed in as a string.
 */
public class BuilderQuery<M extends BaseEntity> extends Query<M> {

    private QueryBuilder mQueryBuilder;
    private QueryBuilder.QueryType mQueryType = QueryBuilder.QueryType.SELECT;

    public static final int SELECT = 1;
    public static final int COUNT = 2;
    public static final int UPDATE = 3;
    public static final int DELETE = 4;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SELECT, COUNT, UPDATE, DELETE})
    public @interface QueryType {
    }

    /**
     * Maps the int query type onto the builder's enum. An unknown value matches no case, so the
     * builder keeps its default, SELECT.
     */
    public BuilderQuery(@NonNull BaseRepository<M> repository, @NonNull String tableName, @QueryType int queryType) {
        super(repository);

        mQueryBuilder = new QueryBuilder();
        mQueryBuilder.setTable(tableName);

        //handle the queryType
        switch (queryType) {
            case SELECT:
                mQueryBuilder.setQueryType(mQueryType = QueryBuilder.QueryType.SELECT);
                break;
            case COUNT:
                mQueryBuilder.setQueryType(mQueryType = QueryBuilder.QueryType.COUNT);
                break;
            case UPDATE:
                mQueryBuilder.setQueryType(mQueryType = QueryBuilder.QueryType.UPDATE);
                break;
            case DELETE:
                mQueryBuilder.setQueryType(mQueryType = QueryBuilder.QueryType.DELETE);
                break;
        }
    }

    @NonNull
    @Override
    synchronized String getSqlQuery() {
        return mQueryBuilder.generateSql();
    }

    @Nullable
    @Override
    synchronized String[] getSqlArguments() {
        return mQueryBuilder.generateSelectionArgs();
    }

    /**
     * Runs the statement only for its side effect and closes the cursor at once, so no rows reach
     * the caller.
     */
    @Override
    public void run() {
        cursor().close();
    }

    /**
     * Set where filter for sql-query
     *
     * @param iFilter Filter to add
     * @return Builder query
     */
    @NonNull
    public BuilderQuery<M> where(@Nullable IFilter iFilter) {
        mQueryBuilder.setWhereFilter(iFilter);
        return this;
    }

    /**
     * Set orderBy definition for sql query
     *
     * @param orderBies OrderBy Array for query
     * @return Builder query
     */
    @NonNull
    public BuilderQuery<M> orderBy(@Nullable OrderBy... orderBies) {
        mQueryBuilder.setOrderBy(orderBies);
        return this;
    }

    /**
     * Set row count limit
     *
     * @param limit Limit count
     * @return Builder query
     */
    @NonNull
    public BuilderQuery<M> limit(int limit) {
        mQueryBuilder.setLimit(limit);
        return this;
    }

    /**
     * Set group by definition for sql query
     *
     * @param groupBy GroupBy to query
     * @return Builder query
     */
    @NonNull
    public BuilderQuery<M> groupBy(@Nullable GroupBy groupBy) {
        mQueryBuilder.setGroupBy(groupBy);
        return this;
    }

    /**
     * Each call replaces any earlier value, so only the column from the last call is written. The
     * value is bound as an argument, not put into the SQL text.
     */
    @NonNull
    public BuilderQuery<M> set(@NonNull String columnName, @NonNull String columnValue) {
        mQueryBuilder.setUpdateValues(new UpdateValue(columnName, columnValue));
        return this;
    }

    /**
     * count all rows for this query
     *
     * @return count of rows
     */
    public synchronized long count() {
        // Switches the builder to COUNT only while this query runs, then restores the previous
        // type, so later cursor(), first() or all() calls are unaffected.
        mQueryBuilder.setQueryType(QueryBuilder.QueryType.COUNT);
        Cursor c;
        try {
            c = cursor();
        } finally {
            mQueryBuilder.setQueryType(mQueryType);
        }
        long count;
        // No row reads as a count of 0. Either way the cursor is closed before returning.
        if (c.moveToFirst()) {
            count = c.getLong(0);
            c.close();
        } else {
            count = 0;
            c.close();
        }
        return count;
    }

    /**
     * asynchronous counting of rows for this query
     *
     * @param callback Callback with count of rows
     */
    public void count(@NonNull Callback<Long> callback) {
        // Runs count() on a new thread and delivers the result on the main thread.
        this.startAsync(SELECT_COUNT, callback);
    }

    @SuppressLint("SwitchIntDef")
    @Override
    protected void runInBg(@ExecuteType int type, @NonNull Callback callback) {
        // SELECT_COUNT is handled here because only this subclass knows count(). Every other type
        // is passed to the base class.
        switch (type) {
            case SELECT_COUNT:
                this.handleOnMain(this.count(), callback);
                break;
            default:
                super.runInBg(type, callback);
                break;
        }
    }
}
