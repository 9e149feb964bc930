package co.selrania.android.orm.base;

import android.content.Context;

import androidx.annotation.NonNull;

import co.selrania.android.orm.spec.EntitySpec;

import java.util.HashMap;

/*
 * Singleton that caches the {@link EntitySpec} of each entity class and builds
 * {@link BaseDatabaseManager} instances.
 */
public class DatabaseCollectionManager
{

  /**
   * The single instance to this class, only available over {@link #getInstance()}.
   */
  private static DatabaseCollectionManager mSingleton;
  /**
   * Specs are built once per class with reflection and reused by every manager.
   */
  private HashMap<Class<? extends BaseEntity>, EntitySpec> mEntitySpecs;

  /**
   * We are outsourcing the constructor, we will only instantiate the class object over
   * {@link #getInstance()}.
   */
  private DatabaseCollectionManager()
  {
    mEntitySpecs = new HashMap<>();
  }

  /*
   * Returns the only existing class instance.
   *
   * @return the single instance of this class.
   */
  @NonNull
  public static DatabaseCollectionManager getInstance()
  {
    // Not synchronized; concurrent first calls can each create an instance.
    if (mSingleton == null) {
      mSingleton = new DatabaseCollectionManager();
    }

    return mSingleton;
  }

  /**
   * Returns an entity spec.
   *
   * @param entityClass class of the entity.
   * @return instance of an entity spec.
   */
  @NonNull
  public EntitySpec getEntitySpec(@NonNull Class<? extends BaseEntity> entityClass)
  {
    if (!mEntitySpecs.containsKey(entityClass)) {
      try {
        // A failed build is not cached, so this returns null and the same build is retried on the
        // next call.
        mEntitySpecs.put(entityClass, EntitySpec.fromEntityClass(entityClass));
      } catch (Exception ignored) {
      }
    }

    return mEntitySpecs.get(entityClass);
  }

  @NonNull
  public BaseDatabaseManager buildDatabaseManager(@NonNull Context c, @NonNull String databaseName)
  {
    // Each call returns a new manager that opens its own connection; callers keep the instance
    // themselves.
    return new BaseDatabaseManager(this, c, databaseName);
  }
}
