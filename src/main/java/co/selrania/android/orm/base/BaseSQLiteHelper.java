package co.selrania.android.orm.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * This class handles the opening of the ORM database file. If the file does not exist yet in
 * the data storage, it is copied from the application's assets folder. This class does not
 * create any tables within the database; that is done by the corresponding repositories.
 */

public class BaseSQLiteHelper extends SQLiteOpenHelper {

  private String mDatabaseFilename;
  private String mDatabasePath;
  private String mDatabaseName;
  private int mDatabaseVersion = 0;
  private boolean mInProduction = true;
  private Context mContext;
  private BaseDatabaseManager mDatabaseManager;

  /**
   * The file is named "db_<name>.sqlite" and lives in the app's standard database directory.
   */
  public BaseSQLiteHelper(Context context, int databaseVersion, String databaseName, boolean production) {
    super(context, "db_" + databaseName + ".sqlite", null, databaseVersion);

    mContext = context;
    mDatabaseVersion = databaseVersion;
    mDatabaseName = databaseName;

    this.mDatabaseFilename = "db_" + mDatabaseName + ".sqlite";
    this.mDatabasePath = mContext.getDatabasePath(mDatabaseFilename).getParent() + "/";

    this.mInProduction = production;
  }

  public BaseSQLiteHelper(Context context, int databaseVersion, String databaseName) {
    this(context, databaseVersion, databaseName, true);
  }

  public void setDatabaseManager(BaseDatabaseManager manager) {
    mDatabaseManager = manager;
  }

  /**
   * Returns a connection to the application database. If this database does not exists
   * in the application data storage, it will be copied from the applications
   * assets directory.
   *
   * @return an SQLiteDatabase instance to the application database, or null if it could not be opened.
   */
  public SQLiteDatabase getDatabase() {
    // first we try to open the existing database. If this fails,
    // the database file does not exist yet in the data storage, so we need to
    // copy it from the assets folder.
    SQLiteDatabase myDb = this.openDatabase(false);
    if (myDb == null) {
      // A failed read-write open leads to a copy attempt only when the file is not there yet, so
      // an existing database (one another thread has just created, or one that failed to open for
      // a passing reason) is opened again, never overwritten.
      boolean fresh = !new File(mDatabasePath + mDatabaseFilename).exists();
      if (fresh) {
        try {
          // A failed copy is ignored; the next open then creates an empty database instead.
          this.copyDatabase();
        } catch (IOException ignored) {
        }
      }

      // lets try again to open our database, creating it if necessary
      myDb = this.openDatabase(true);

      // A freshly copied or created file gets the current version, so no upgrade is reported for
      // it; with production off it keeps the version the file has, which may trigger one.
      if (myDb != null && mInProduction) {
        myDb.setVersion(mDatabaseVersion);
      }
    }

    // Any version mismatch is reported, downgrades included, and the version is written only after
    // the notice succeeds, so it is sent once per successful change.
    if (myDb != null && mDatabaseManager != null && myDb.getVersion() != mDatabaseVersion) {
      try {
        mDatabaseManager.notifyDatabaseNeedsUpgrade(myDb.getVersion(), mDatabaseVersion);
        myDb.setVersion(mDatabaseVersion);
      } catch (Exception ignored) {
      }
    }

    return myDb;
  }

  /**
   * In case none of the modules specified a onCreate method, the BaseSQLiteHelper will
   * implement the method doing nothing.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // nothing to do here, since our database is copied from the assets folder, not created
  }

  /**
   * This method is called when an existing database file has an older version than was
   * specified in the constructor.
   *
   * @param oldVersion the old version
   * @param newVersion the new version
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // upgrades are handled by the repositories through the database manager
  }

  /**
   * Opens a connection to the specified application database.
   *
   * @param createIfNecessary whether the database file should be created if it does not exist
   * @return the connection object, or null if it could not be opened
   */
  private SQLiteDatabase openDatabase(boolean createIfNecessary) {
    // set the name for the database
    String tmpDatabaseName = mDatabasePath + mDatabaseFilename;

    // make sure the database directory exists
    try {
      // Without the directory, CREATE_IF_NECESSARY could not create the file on a first install.
      new File(mDatabasePath).mkdirs();
    } catch (Exception e) {
    }

    SQLiteDatabase database = null;
    try {
      if (createIfNecessary) {
        database = SQLiteDatabase.openDatabase(tmpDatabaseName, null, SQLiteDatabase.CREATE_IF_NECESSARY);
      } else {
        database = SQLiteDatabase.openDatabase(tmpDatabaseName, null, SQLiteDatabase.OPEN_READWRITE);
      }
    } catch (Exception ignored) {
    }

    return database;
  }

  /**
   * Copies the application database file to the applications data storage.
   *
   * @throws IOException if an error during I/O access occured
   */
  private void copyDatabase() throws IOException {
    // check if there are database files installed
    String[] databaseFiles = mContext.getAssets().list("database-" + mDatabaseName);

    // if there were .db files installed
    if (databaseFiles.length != 0) {
      // set the full database file name
      String tmpDbName = mDatabasePath + mDatabaseFilename;

      // create the connection to the file
      OutputStream myOutput = new FileOutputStream(tmpDbName);

      AssetManager assetManager = mContext.getAssets();

      // append every asset file to the database file
      for (int i = 0; i < databaseFiles.length; i++) {
        // Asset files are concatenated in list order into one database file, so a large database
        // can be shipped split into parts whose names sort in order.
        InputStream myInput = assetManager.open("database-" + mDatabaseName + "/" + databaseFiles[i]);

        // Transfer byte to byte the data between the two files
        byte buffer[] = new byte[1024];
        int length;

        while ((length = myInput.read(buffer)) > 0) {
          myOutput.write(buffer, 0, length);
        }

        myInput.close();
      }

      // close the output stream
      myOutput.flush();
      myOutput.close();
    }

  }

  /**
   * Deletes the database specified in the constructor.
   */
  public void deleteDatabase() {
    try {
      // getDatabase may copy or create the file just before it is deleted; it also notifies the
      // manager if versions differ.
      this.getDatabase().close();
    } catch (Exception ex) {
    }

    // delete the database file
    String tmpDatabaseName = mDatabasePath + mDatabaseFilename;
    File tmpDb = new File(tmpDatabaseName);

    try {
      tmpDb.delete();
    } catch (SecurityException ex) {
    }
  }
}
