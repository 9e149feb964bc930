/*
 * Opens one named SQLite database through a BaseSQLiteHelper, hands out one repository per entity
 * class, and finds a serializer for a field's type. The constructor registers the built-in
 * serializers and then calls reload, which opens the database and starts an empty repository map.
 * getRepository builds each repository on its first request and creates its table. If the helper
 * reported a version change during the last open, it also runs upgradeTable with those versions.
 * Opening, reloading, resetting and repository creation hold one lock, while serializer lookup and
 * upgrade notices run outside it.
 */
package co.selrania.android.orm.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.logging.Logger;
import co.selrania.android.orm.serializer.core.SerializableFieldType;
import co.selrania.android.orm.serializer.serializers.BooleanSerializer;
import co.selrania.android.orm.serializer.serializers.DoubleSerializer;
import co.selrania.android.orm.serializer.serializers.FloatSerializer;
import co.selrania.android.orm.serializer.serializers.ImageSetSerializer;
import co.selrania.android.orm.serializer.serializers.IntegerSerializer;
import co.selrania.android.orm.serializer.serializers.LongSerializer;
import co.selrania.android.orm.serializer.serializers.StringSerializer;
import co.selrania.android.orm.spec.EntitySpec;
import co.selrania.android.orm.type.ISO8601Date;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class BaseDatabaseManager {

  /**
   * Static, so this one lock is shared by every manager instance, whatever database it manages.
   */
  private static final Object mDatabaseLock = new Object();

  protected BaseSQLiteHelper mHelper;
  @Nullable
  protected SQLiteDatabase mDatabase;
  private HashMap<Class<? extends BaseEntity>, BaseRepository<?>> mEntityRepositories;
  private List<SerializableFieldType<?,?>> mSerializableFieldTypes;
  /**
   * Maps a type to the first registered serializer that accepts it. A type that no serializer
   * accepts gets no entry, so it is searched again on each lookup.
   */
  private HashMap<Class, SerializableFieldType<?,?>> mSerializersCache;
  private DatabaseCollectionManager mDatabaseCollectionManager;
  private Logger mLogger;
  private Context mContext;
  private String mDatabaseName;
  private boolean mUpgradeNeeded = false;
  private int mUpgradeFrom;
  private int mUpgradeTo;

  public BaseDatabaseManager(@NonNull DatabaseCollectionManager databaseCollectionManager, @NonNull Context context, @NonNull String databaseName) {
    this.mContext = context;
    this.mDatabaseCollectionManager = databaseCollectionManager;
    this.mDatabaseName = databaseName;

    this.mSerializableFieldTypes = new Vector<>();
    addSerializableFieldType(new IntegerSerializer());
    addSerializableFieldType(new StringSerializer());
    addSerializableFieldType(new LongSerializer());
    addSerializableFieldType(new BooleanSerializer());
    addSerializableFieldType(new FloatSerializer());
    addSerializableFieldType(new DoubleSerializer());
    addSerializableFieldType(new ImageSetSerializer());
    addSerializableFieldType(new ISO8601Date.Serializer());
    // The capacity is twice the number of built-in serializers. Serializers added later still join
    // the search list.
    this.mSerializersCache = new HashMap<>(mSerializableFieldTypes.size()*2);

    // Runs last because creating the helper reads mDatabaseName. No logger is set yet, so an
    // upgrade notice during this first open is not logged.
    reload(this.mContext);
  }

  /**
   * Sets the logger that should be used to log messages.
   */
  public void setLogger(@Nullable Logger logger) {
    mLogger = logger;
  }

  /**
   * Returns the active logger.
   */
  @Nullable
  public Logger getLogger() {
    return mLogger;
  }

  /**
   * Returns the repository for the given entity class object.
   *
   * @param entityClass the entity class the repository is used for
   * @return the repository to manage database operations against an entity
   */
  public BaseRepository<? extends BaseEntity> getRepository(@NonNull Class<? extends BaseEntity> entityClass) {

    // repositories are created under the database lock
    synchronized (mDatabaseLock) {

      if (!mEntityRepositories.containsKey(entityClass)) {
        EntitySpec entitySpec = mDatabaseCollectionManager.getEntitySpec(entityClass);

        BaseRepository repository;
        try {
          // A null spec from getEntitySpec makes this field access throw inside the try. As with a
          // failed reflective construction, null is returned and nothing is cached, so a later
          // call tries again.
          if (entitySpec.repositoryClass == null) {
            repository = new BaseRepository<>(this, entityClass);
          } else {
            // A custom repository class must declare a constructor that takes a
            // BaseDatabaseManager.
            repository = (BaseRepository) entitySpec
                    .repositoryClass
                    .getDeclaredConstructor(BaseDatabaseManager.class)
                    .newInstance(this);
          }

          repository.setEntityClass(entityClass);
        } catch (Exception e) {
          if (mLogger != null) {
            mLogger.onLogThrowable(e);
          }

          return null;
        }

        // getDatabase may reload here and replace mEntityRepositories. The put below then goes
        // into the new map.
        repository.createTable(getDatabase(mContext));

        // The flag stays set until the next reload, so each repository created after a version
        // change is upgraded once, when it is created. For example, a notice for 3 to 5 leads to
        // upgradeTable(db, 3, 5).
        if (mUpgradeNeeded) {
          repository.upgradeTable(mDatabase, mUpgradeFrom, mUpgradeTo);
        }

        mEntityRepositories.put(entityClass, repository);
      }

      // Read under the lock, so a reload on another thread can't swap the map in between.
      return mEntityRepositories.get(entityClass);
    }
  }

  /*
   * Returns the SQLiteDatabase instance of this manager, reloading it first if it is not open.
   *
   * @return the database object
   */
  @NonNull
  public SQLiteDatabase getDatabase(@NonNull Context context) {

    synchronized (mDatabaseLock) {
      // While the helper cannot open the file, mDatabase stays null, so every call tries reload
      // again.
      if(mHelper == null || mDatabase == null || !mDatabase.isOpen()) {
        reload(context);
      }

      return mDatabase;
    }

  }

  /*
   * Returns the SQLiteDatabase instance of this manager. This will be null if the database could
   * not be opened.
   *
   * @return the database object
   */
  public @Nullable
  SQLiteDatabase getDatabase() {
    return mDatabase;
  }

  public void reload(@NonNull Context context) {
    synchronized (mDatabaseLock) {
      if (mDatabase != null) {
        mDatabase.close();
      }

      // Cleared before the helper opens the file, because opening may call
      // notifyDatabaseNeedsUpgrade. Clearing it afterwards would lose that notice.
      mUpgradeNeeded = false;
      mHelper = createBaseSQLiteHelper(context);
      mHelper.setDatabaseManager(this);
      mDatabase = mHelper.getDatabase();

      mEntityRepositories = new HashMap<>();
    }
  }

  public void reset() {
    synchronized (mDatabaseLock) {
      // Dropping the cached repositories makes each table get created again on the next
      // getRepository. The new file comes from the assets, or is created empty.
      mHelper.deleteDatabase();
      mEntityRepositories = new HashMap<>();
      mDatabase = mHelper.getDatabase();
    }
  }

  /**
   * Called by the helper while it opens the database. The versions are only recorded here and are
   * applied in getRepository.
   */
  public void notifyDatabaseNeedsUpgrade(int oldVersion, int newVersion) {
    if(mLogger != null) {
      mLogger.onLogMessage("We need to upgrade from "+oldVersion+" to "+newVersion);
    }

    mUpgradeNeeded = true;
    mUpgradeFrom = oldVersion;
    mUpgradeTo = newVersion;
  }

  public void addSerializableFieldType(@NonNull SerializableFieldType<?, ?> serializableFieldType) {
    mSerializableFieldTypes.add(serializableFieldType);
  }

  @Nullable
  public SerializableFieldType<?, ?> findSerializableFieldType(Class<?> type) {

    // On a miss, serializers are tried in registration order and the first that accepts the type
    // wins. So a type that several serializers accept always gets the earliest one.
    if(!mSerializersCache.containsKey(type)) {
      if(mSerializableFieldTypes != null) {
        for(SerializableFieldType<?, ?> serializableFieldType : mSerializableFieldTypes) {
          if(serializableFieldType.canSerialize(type)) {
            mSerializersCache.put(type, serializableFieldType);
            break;
          }
        }
      }
    }

    return mSerializersCache.get(type);
  }

  private BaseSQLiteHelper createBaseSQLiteHelper(@NonNull Context context) {
    // The app's versionCode serves as the schema version, with 1 if the package is not found. For
    // example, a stored version 11 and a versionCode of 12 give the notice (11, 12).
    int versionCode = 1;

    try {
      versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException ignored) {
    }

    return new BaseSQLiteHelper(context, versionCode, mDatabaseName);
  }

  @NonNull
  public Context getContext() {
    return mContext;
  }

}
