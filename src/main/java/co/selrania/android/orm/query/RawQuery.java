package co.selrania.android.orm.query;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

/**
 * Runs caller-supplied SQL as is. Values should be passed through "?" placeholders and args, not
 * concatenated into the string.
 */
public class RawQuery<M extends BaseEntity> extends Query<M> {

    private final String mSql;
    private final String[] mArgs;

    /**
     * Query for raw sql queries
     * For safe usage use Query Placeholders (?)
     * @param repository Repository with class to handle
     * @param sql SQL-Statement
     * @param args optional args for statement
     */
    public RawQuery(@NonNull BaseRepository<M> repository, @NonNull String sql, @Nullable String... args) {
        super(repository);

        mSql = sql;
        // The array is kept as given, so a null array means there are no arguments to bind.
        mArgs = args;
    }

    @NonNull
    @Override
    String getSqlQuery() {
        return mSql;
    }

    @Nullable
    @Override
    String[] getSqlArguments() {
        return mArgs;
    }

    /**
     * Runs the statement only for its side effect and closes the cursor at once.
     */
    @Override
    public void run() {
        cursor().close();
    }
}
