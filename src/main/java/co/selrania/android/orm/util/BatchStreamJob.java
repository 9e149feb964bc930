package co.selrania.android.orm.util;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

/**
 * The BatchStreamJob is used whenever records arrive one by one, but there will be a lot
 * of them. In other words: streaming! Begin the job like this:
 * <pre><code>
 *     // Keep in mind there is no capacity or continueOnFail
 *     mBatchStreamJob = new BatchStreamJob<>(mDatabaseManager, repository, BatchStreamJob.UPDATE);
 *     mBatchStreamJob.openStream();
 * </code></pre>
 * And then you can simply add items like so:
 * <pre><code>
 *     mBatchStreamJob.add(object);
 * </code></pre>
 *
 * Don't forget to finally close the stream, otherwise the transaction stays open.
 * <pre><code>
 *     mBatchStreamJob.closeStream();
 * </code></pre>
 */
public class BatchStreamJob<M extends BaseEntity>
{
    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int UPDATE_OR_INSERT = 3;

    private BaseDatabaseManager mDatabaseManager;
    private BaseRepository mRepository;
    private boolean mOpened = false;
    private int mType;

    public BatchStreamJob(final BaseDatabaseManager databaseManager,
                          final BaseRepository<M> repository,
                          final int type)
    {
        mDatabaseManager = databaseManager;
        mRepository = repository;
        mType = type;
    }

    /**
     * Opens one transaction around all later adds; it stays open until closeStream is called.
     */
    public void openStream()
    {
        mDatabaseManager.getDatabase().beginTransaction();
        mOpened = true;
    }

    public void closeStream()
    {
        if (!mOpened) return;

        // Always commits; nothing here rolls back.
        mDatabaseManager.getDatabase().setTransactionSuccessful();
        mDatabaseManager.getDatabase().endTransaction();
        mOpened = false;
    }

    public void add(final M object)
    {
        // A stream opens itself on the first add, so calling openStream is optional.
        if (!mOpened) openStream();

        // Each object is written at once inside the open transaction; nothing is buffered. An
        // unknown type silently ignores the object.
        switch(mType)
        {
            case BatchStreamJob.INSERT:
                mRepository.add(object); break;
            case BatchStreamJob.UPDATE:
                mRepository.update(object); break;
            case BatchStreamJob.UPDATE_OR_INSERT:
                mRepository.addOrUpdate(object); break;
        }
    }

}
