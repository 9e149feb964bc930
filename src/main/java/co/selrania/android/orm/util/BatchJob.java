/*
 * Collects entities as ContentValues rows and writes them in one call to the repository's batch
 * insert or batch update, or, in the mixed mode, splits them by whether their id exists and writes
 * both groups inside one database transaction. add converts each entity at once through the
 * repository, so later changes to that entity are not seen. flush picks the path from the type
 * given to the constructor and clears the buffer once the repository calls return. Nothing flushes
 * on its own, so the caller must call flush after the last add; the job can be reused afterwards.
 */
package co.selrania.android.orm.util;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

import java.util.List;
import java.util.Vector;

/**
 * The BatchJob is used whenever a large amount of records need to be inserted into the database.
 * The syntax for the job is:
 * <pre><code>
 *     BatchJob job = new BatchJob<>(manager, repository, BatchJob.INSERT, 95, false);
 *     for(YOUR_CLASS myItem : myList)
 *     {
 *         job.add(myItem);
 *     }
 *     job.flush();
 * </code></pre>
 *
 * Where BatchJob.INSERT can also be UPDATE or UPDATE_OR_INSERT
 */
public class BatchJob<M extends BaseEntity>
{
    /**
     * Type codes chosen in the constructor and matched in flush; any other value makes flush do
     * nothing and keeps the buffered rows.
     */
    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int UPDATE_OR_INSERT = 3;

    private BaseDatabaseManager mDatabaseManager;
    private BaseRepository mRepository;
    /**
     * Buffer of converted rows, created on the first add and used as the lock for every add, write
     * and clear.
     */
    private Vector<ContentValues> mSyncList;
    private int mType;
    /**
     * Only sizes the buffer as capacity plus 5, e.g. 95 gives room for 100 rows before the Vector
     * grows; it is not a flush threshold.
     */
    private int mCapacity;
    private boolean mContinueOnFail;

    public int getSize()
    {
        // Zero before the first add and after each completed flush.
        return null != mSyncList ? mSyncList.size() : 0;
    }

    public BatchJob(final BaseDatabaseManager databaseManager,
                    final BaseRepository<M> repository,
                    final int type,
                    final int capacity,
                    final boolean continueOnFail)
    {
        mDatabaseManager = databaseManager;
        mRepository = repository;
        mType = type;
        mCapacity = capacity;
        mContinueOnFail = continueOnFail;
    }

    public void add(@NonNull final M object)
    {
        if (null == mSyncList)
        {
            mSyncList = new Vector<ContentValues>(mCapacity + 5);
        }

        synchronized(mSyncList)
        {
            mSyncList.add(mRepository.getContentValuesFromObject(object));
        }
    }

    public void add(@NonNull final List<? extends M> items)
    {
        if (null == mSyncList)
        {
            mSyncList = new Vector<ContentValues>(mCapacity + 5);
        }

        synchronized(mSyncList)
        {
            for(M object : items)
            {
                // Items are converted in list order; if one conversion throws, the earlier items
                // of the list stay buffered.
                mSyncList.add(mRepository.getContentValuesFromObject(object));
            }
        }
    }

    public void flush()
    {
        // An unused or empty buffer returns early, so no repository call or transaction is
        // started.
        if (null == mSyncList || mSyncList.size() == 0) return;
        switch(mType)
        {
            case BatchJob.INSERT:
                performInsert(); break;
            case BatchJob.UPDATE:
                performUpdate(); break;
            case BatchJob.UPDATE_OR_INSERT:
                performUpdateOrInsert(); break;
        }
    }

    private void performInsert()
    {
        if (null != mSyncList)
        {
            synchronized(mSyncList)
            {
                mRepository.batchInsert(mSyncList, mContinueOnFail);
                // Clearing only after the call means an exception from batchInsert leaves the rows
                // buffered for another flush.
                mSyncList.clear();
            }
        }
    }

    private void performUpdate()
    {
        if (null != mSyncList)
        {
            synchronized(mSyncList)
            {
                mRepository.batchUpdate(mSyncList, mContinueOnFail);
                // Same order as the insert path: rows are kept if batchUpdate throws.
                mSyncList.clear();
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void performUpdateOrInsert()
    {
        if (null != mSyncList)
        {
            synchronized (mSyncList)
            {
                // Both lists are sized from the buffer's capacity so neither has to grow even if
                // every row lands in one of them.
                final int capacity = mSyncList.capacity();
                final List<ContentValues> toInsert = new Vector<ContentValues>(capacity);
                final List<ContentValues> toUpdate = new Vector<ContentValues>(capacity);

                boolean ended = false;
                // One transaction spans the existence checks and both batch calls.
                mDatabaseManager.getDatabase().beginTransaction();
                try
                {
                    for (ContentValues values : mSyncList)
                    {
                        // Rows are routed by their "_id" value; a row without that key passes null
                        // to exists.
                        if (mRepository.exists(values.getAsString("_id")))
                        {
                            toUpdate.add(values);
                        }
                        else
                        {
                            toInsert.add(values);
                        }
                    }

                    mRepository.batchInsert(toInsert, mContinueOnFail);
                    mRepository.batchUpdate(toUpdate, mContinueOnFail);
                    mDatabaseManager.getDatabase().setTransactionSuccessful();
                    mDatabaseManager.getDatabase().endTransaction();
                    // Marks that the transaction is already closed so the finally block does not
                    // end it a second time.
                    ended = true;
                    mSyncList.clear();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // If an exception struck before the commit, this still marks the transaction
                    // successful and ends it, so work done before the failure is kept while the
                    // rows stay in the buffer.
                    if (!ended && mDatabaseManager.getDatabase().inTransaction())
                    {
                        mDatabaseManager.getDatabase().setTransactionSuccessful();
                        mDatabaseManager.getDatabase().endTransaction();

                    }
                }
            }
        }
    }

}
