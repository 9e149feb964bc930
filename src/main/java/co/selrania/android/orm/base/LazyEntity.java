package co.selrania.android.orm.base;

import androidx.annotation.NonNull;

import co.selrania.android.orm.spec.ManyToOneSpec;

/**
 * Objects of this class are used as a lazy entity container. The entity is only loaded from the
 * corresponding repository when {@link #get()} is called for the first time.
 */
public class LazyEntity<E extends BaseEntity> {

  private E mData;
  private BaseRepository<E> mRepository;
  private BaseDatabaseManager mDatabaseManager;
  private ManyToOneSpec mSpec;
  private String mId;

  public LazyEntity(@NonNull BaseDatabaseManager databaseManager, @NonNull ManyToOneSpec manyToOneSpec, @NonNull String id) {
    mDatabaseManager = databaseManager;
    mSpec = manyToOneSpec;
    mId = id;
  }

  private void loadDataset() {
    // A missing row leaves mData null, so every get() repeats the lookup until the entity exists.
    if (mData != null) {
      return;
    }

    // Fails with a NullPointerException when the repository for the target entity could not be
    // built.
    mRepository = (BaseRepository<E>) mDatabaseManager.getRepository(mSpec.targetEntity);
    mData = mRepository.findById(mId);
  }

  /**
   * Returns the entity, loading it on first access.
   */
  public E get() {
    loadDataset();
    return mData;
  }
}
