package co.selrania.android.orm.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.logging.Logger;
import co.selrania.android.orm.query.BuilderQuery;
import co.selrania.android.orm.query.QueryBuilder;
import co.selrania.android.orm.query.RawQuery;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.query.result.QueryResult;
import co.selrania.android.orm.serializer.core.SerializableFieldType;
import co.selrania.android.orm.serializer.core.SerializableFloatFieldType;
import co.selrania.android.orm.serializer.core.SerializableIntegerFieldType;
import co.selrania.android.orm.serializer.core.SerializableRealFieldType;
import co.selrania.android.orm.serializer.core.SerializableTextFieldType;
import co.selrania.android.orm.spec.ColumnSpec;
import co.selrania.android.orm.spec.EntitySpec;
import co.selrania.android.orm.util.BatchJob;
import co.selrania.android.orm.util.BatchStreamJob;
import co.selrania.android.orm.util.EntityInstantiator;
import co.selrania.android.orm.util.OrderBy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Base repository with basic functionality and SQL helpers
 *
 * Inherit this repository to create your own repository
 */
public class BaseRepository<M extends BaseEntity> {

    private static final String TAG = "appstrakt_orm";

    private Vector<ContentValues> mSyncList;

    protected Class<? extends BaseEntity> mEntityClass;
    protected EntitySpec mEntitySpec;
    private Class<? extends M> mDefaultType;

    protected BaseDatabaseManager mDatabaseManager;

    /**
     * Constructor
     */
    public BaseRepository(@NonNull BaseDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
        // Reads M from the subclass declaration, so this only works when a subclass names a
        // concrete type, as in "extends BaseRepository<Item>". Otherwise the cast fails.
        mDefaultType = (Class<? extends M>) ((ParameterizedType)getClass().
                    getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * Constructor with explicit type
     */
    public BaseRepository(@NonNull BaseDatabaseManager databaseManager, @NonNull Class<? extends M> type) {
        mDatabaseManager = databaseManager;
        mDefaultType = type;
    }

    /**
     * Sets the default entity class, this is needed to create entities
     */
    public void setEntityClass(@NonNull Class<? extends BaseEntity> entityClass) throws Exception {
        // Must run before any table, persist or query method, since all of them read mEntitySpec.
        mEntityClass = entityClass;
        mEntitySpec = EntitySpec.fromEntityClass(entityClass);
    }

    /**
     * Updates the table schema after an update.
     * Adds every column introduced after the old version.
     */
    public void upgradeTable(@NonNull SQLiteDatabase database, int oldVersion, int newVersion) {
        // Adds only the columns whose sinceVersion is above oldVersion. Going from version 2 to 4
        // adds the columns marked 3 and 4, but not those marked 1 or 2. newVersion is not used.
        int entityCount = mEntitySpec.columns.size();

        for (int i = 0; i < entityCount; i++) {
            ColumnSpec column = mEntitySpec.columns.get(i);

            if (column.sinceVersion > oldVersion) {
                // Each ALTER is tried on its own, so one failing column does not stop the rest
                // from being added.
                try {
                    String columnBuilder = buildCreateRow(column);

                    // A blank definition would leave a bare "ADD", so it is skipped.
                    if (!"".equals(columnBuilder)) {
                        String sql = "ALTER TABLE " + mEntitySpec.name + " ADD " + columnBuilder;

                        database.execSQL(sql);
                    }

                }
                catch(SQLiteException exception) {
                    // column may already exist
                }
            }
        }
    }

    /**
     * Creates the table for the current entity
     */
    public void createTable(@NonNull SQLiteDatabase database) {
        StringBuilder createBuilder = new StringBuilder();

        createBuilder.append("CREATE TABLE IF NOT EXISTS ");
        createBuilder.append(mEntitySpec.name);
        createBuilder.append(" (");

        int count = mEntitySpec.columns.size();
        String[] projection = null;
        int idx = 0;

        // Build the column items
        for (idx = 0; idx < count; idx++) {
            ColumnSpec column = mEntitySpec.columns.get(idx);

            String columnBuilder = buildCreateRow(column);
            createBuilder.append(columnBuilder);

            // No comma after the last column, so "(a TEXT , b INTEGER )" stays valid.
            if (idx != count - 1 && !"".equals(columnBuilder)) {
                createBuilder.append(",");
            }
        }

        createBuilder.append(");");

        // "IF NOT EXISTS" leaves an existing table untouched. The steps below then bring its
        // columns up to the spec.
        database.execSQL(createBuilder.toString());

        // add the columns missing from an already existing table
        Cursor c = database.query(mEntitySpec.name, projection, null, null, null, null, null);

        String[] columnArray = c.getColumnNames();

        c.close();

        List<String> current = Arrays.asList(columnArray);

        List<ColumnSpec> toBeAdded = new Vector<ColumnSpec>();

        count = mEntitySpec.columns.size();

        for (idx = 0; idx < count; idx++) {
            ColumnSpec column = mEntitySpec.columns.get(idx);
            // Exact, case-sensitive match against the stored column names.
            if (!current.contains(column.columnName)) {
                toBeAdded.add(column);
            }
        }

        for (ColumnSpec column : toBeAdded) {
            // Unlike upgradeTable, a failure here is not caught and stops createTable.
            String createSql = "ALTER TABLE " + mEntitySpec.name + " ADD " + buildCreateRow(column);
            database.execSQL(createSql);
        }
    }

    /**
     * Private helper for createTable
     */
    @NonNull
    private String buildCreateRow(@NonNull ColumnSpec column) {
        StringBuilder builder = new StringBuilder();

        builder.append(column.columnName);
        builder.append(" ");

        // check if you know the serializer
        SerializableFieldType serializer = mDatabaseManager.findSerializableFieldType(column.typeClass);

        if (serializer == null) {
            throw new RuntimeException("Couldn't create row for " + column.toString());
        }

        // column type from the serializer kind
        if (SerializableTextFieldType.class.isAssignableFrom(serializer.getClass())) {
            builder.append("TEXT ");
        }
        else if (SerializableIntegerFieldType.class.isAssignableFrom(serializer.getClass())) {
            builder.append("INTEGER ");
        }
        else if (SerializableRealFieldType.class.isAssignableFrom(serializer.getClass())) {
            builder.append("REAL ");
        }
        else if (SerializableFloatFieldType.class.isAssignableFrom(serializer.getClass())) {
            builder.append("REAL ");
        }

        if (column.primaryKey) {
            builder.append("PRIMARY KEY ");

            // AUTOINCREMENT is only emitted together with PRIMARY KEY, because SQLite accepts it
            // only on an INTEGER PRIMARY KEY.
            if (column.incrementBySqlite) {
                builder.append("AUTOINCREMENT ");
            }
        }

        // don't set any default stuff when the column is the primary key
        if (!column.primaryKey) {
            builder.append("DEFAULT ");

            if (column.defaultValue == null) {
                builder.append("NULL ");
            }
            else {
                // The default is written inside double quotes, so a defaultValue of 5 becomes
                // DEFAULT "5".
                builder.append("\"").append(column.defaultValue).append("\" ");
            }

            if (!column.nullable) {
                builder.append("NOT NULL ");
            }
        }

        return builder.toString();
    }

    /**
     * Convert an entity to ContentValues object
     */
    @NonNull
    public ContentValues getContentValuesFromObject(@NonNull M model) {
        ContentValues contentValues = new ContentValues();

        // Fill the contentvalues with all items based on the columns
        for (ColumnSpec curColumn : mEntitySpec.columns) {
            try {
                // Columns without a known serializer are left out of the ContentValues and logged.
                // They are not treated as an error.
                SerializableFieldType fieldType = mDatabaseManager.findSerializableFieldType(curColumn.typeClass);

                if (fieldType != null) {

                    Object value;
                    // A getter, when present, takes precedence over reading the field directly.
                    if (curColumn.getter != null) {
                        value = curColumn.getter.invoke(model);
                    }
                    else {
                        value = curColumn.field.get(model);
                    }

                    // Null values are stored as explicit NULLs, whatever the column kind.
                    if (value == null) {
                        contentValues.putNull(curColumn.columnName);
                    }
                    else if (SerializableTextFieldType.class.isAssignableFrom(fieldType.getClass())) {
                        SerializableTextFieldType textType = (SerializableTextFieldType) fieldType;
                        contentValues.put(curColumn.columnName, (String) textType.serialize(value));
                    }
                    else if (SerializableIntegerFieldType.class.isAssignableFrom(fieldType.getClass())) {
                        SerializableIntegerFieldType intType = (SerializableIntegerFieldType) fieldType;
                        Integer i = (Integer) intType.serialize(value);

                        // A zero id on an SQLite-incremented column is left out so SQLite assigns
                        // the next rowid itself.
                        if (curColumn.incrementBySqlite && i == 0) {
                            /* DONT ADD WHEN USING INCREMENT */
                        }
                        else {
                            contentValues.put(curColumn.columnName, i);
                        }
                    }
                    else if (SerializableRealFieldType.class.isAssignableFrom(fieldType.getClass())) {
                        SerializableRealFieldType realType = (SerializableRealFieldType) fieldType;
                        contentValues.put(curColumn.columnName, (Double) realType.serialize(value));
                    }
                }
                else {
                    Log.e("ERROR", "Unknown columntype: " + curColumn.type + " for column " + curColumn.name);
                }
            } catch (IllegalArgumentException iae) {
                Log.e("ERROR", "IllegalArgumentException: " + iae.getMessage());
                iae.printStackTrace();
            } catch (IllegalAccessException iae) {
                Log.e("ERROR", "IllegalAccessException: " + iae.getMessage());
                iae.printStackTrace();
            } catch (InvocationTargetException iae) {
                Log.e("ERROR", "InvocationTargetException: " + iae.getMessage());
                iae.printStackTrace();
            }
        }

        return contentValues;
    }

    /**
     * Builds an entity from a cursor
     */
    @Nullable
    public M getObjectFromCursor(@NonNull Cursor cursor) {
        return getObjectFromCursor(cursor, mDefaultType);
    }

    /**
     * Builds an entity from a cursor with explicit type
     */
    @Nullable
    protected <T extends BaseEntity> T getObjectFromCursor(@NonNull Cursor cursor, @NonNull Class<? extends T> type) {
        return EntityInstantiator.fromCursor(mDatabaseManager, mEntitySpec, cursor, type);
    }

    /**
     * Adds a loose entity to the sync list, but defaults to 150 for the batch size
     *
     * @deprecated
     */
    @Deprecated
    public void addToSync(M object) {
        addToSync(object, 150);
    }

    /**
     * Adds a loose entity to the sync list
     * When the batch size is reached the persist will have its respective actions applied
     *
     * @deprecated
     */
    @Deprecated
    public void addToSync(M object, int batchSize) {
        if (mSyncList == null) {
            // The extra 5 slots of capacity keep the Vector from growing just before the batch
            // threshold triggers a sync.
            mSyncList = new Vector<>(batchSize + 5);
        }

        mSyncList.add(getContentValuesFromObject(object));

        // Persist to DB when we reach the treshold
        if (mSyncList.size() >= batchSize) {
            performSync();
        }

    }

    /**
     * Perform an instant loose entity sync from the sync list
     * Existing rows are updated, the others are inserted
     *
     * @deprecated
     */
    @Deprecated
    public void performSync(boolean ignoreErrors) {
        if (mSyncList != null) {
            synchronized (mSyncList) {
                // Capacity, not size, is used only to presize the lists. It is at least the number
                // of pending entries.
                int listSize = mSyncList.capacity();
                List<ContentValues> inserts = new Vector<>(listSize);
                List<ContentValues> updates = new Vector<>(listSize);

                // The existence checks run inside one transaction so the many small _id lookups
                // are grouped together.
                mDatabaseManager.getDatabase().beginTransaction();

                for (ContentValues object : mSyncList) {
                    // Rows are split by whether their "_id" already exists. Rows without an "_id"
                    // count as new.
                    if (exists(object.getAsString("_id"))) {
                        updates.add(object);
                    }
                    else {
                        inserts.add(object);
                    }
                }

                mDatabaseManager.getDatabase().setTransactionSuccessful();
                mDatabaseManager.getDatabase().endTransaction();

                // update and insert the data
                batchInsert(inserts, ignoreErrors);
                batchUpdate(updates, ignoreErrors);

                mSyncList.clear();
            }
        }

    }

    /**
     * Perform a loose entity list insert
     *
     * @deprecated
     */
    @Deprecated
    public void performSync() {
        performSync(false);
    }

    /**
     * Creates a batch job with a default batch size of 200
     */
    public BatchJob<M> createBatchJob(int type, boolean continueOnFail) {
        // The 200 here is the batch size. type is passed through unchanged.
        return new BatchJob<>(mDatabaseManager, this, type, 200, continueOnFail);
    }

    /**
     * Creates a batch job with a custom batch size
     */
    public BatchJob<M> createBatchJob(int type, int batchSize, boolean continueOnFail) {
        return new BatchJob<>(mDatabaseManager, this, type, batchSize, continueOnFail);
    }

    /**
     * Creates a batch job stream
     */
    public BatchStreamJob<M> createBatchStreamJob(int type) {
        return new BatchStreamJob<>(mDatabaseManager, this, type);
    }

    /**
     * Performs a batch insert for ContentValues objects
     */
    public void batchInsert(List<ContentValues> values, boolean ignoreErrors) {
        StringBuilder sb = new StringBuilder();

        // Lists every spec column in spec order. The placeholders below and the binding loop
        // follow the same order, so for columns _id,name this builds "INSERT INTO t (_id,name)
        // VALUES (?,?)".
        sb.append("INSERT INTO " + mEntitySpec.name + " (");

        {
            int count = mEntitySpec.columns.size();
            int argIdx = 0;

            for (int idx = 0; idx < count; idx++) {
                ColumnSpec column = mEntitySpec.columns.get(idx);

                if (argIdx != 0) {
                    sb.append(",");
                }

                sb.append(column.columnName);
                argIdx++;
            }

            sb.append(") VALUES (");
        }

        {
            int count = mEntitySpec.columns.size();
            int argIdx = 0;

            for (int idx = 0; idx < count; idx++) {
                if (argIdx != 0) {
                    sb.append(",");
                }

                sb.append("?");
                argIdx++;
            }

            sb.append(")");
        }

        // The statement is compiled once and reused for every row, with only its bindings
        // changing.
        SQLiteStatement statement = mDatabaseManager.getDatabase().compileStatement(sb.toString());
        mDatabaseManager.getDatabase().beginTransaction();

        try {
        for (ContentValues curVal : values) {
            int argIdx = 1;

            // Clearing ensures a value from the previous row never leaks into this one.
            statement.clearBindings();

            for (ColumnSpec column : mEntitySpec.columns) {
                // Every value is bound as text, and SQLite's column affinity converts it back. A
                // missing key binds NULL.
                String data = curVal.getAsString(column.columnName);

                if (data != null) {
                    statement.bindString(argIdx, data);
                }
                else {
                    statement.bindNull(argIdx);
                }

                argIdx++;
            }

            // With ignoreErrors, a failing row is logged and skipped while the transaction still
            // commits the others. Without it, the exception leaves the method before the
            // transaction is marked successful.
            if (ignoreErrors) {
                try {
                    statement.executeInsert();
                } catch (SQLiteException exception) {
                    Logger exceptionLogger = mDatabaseManager.getLogger();

                    if (exceptionLogger != null) {
                        exceptionLogger.onLogThrowable(exception);
                    }
                }
            }
            else {
                statement.executeInsert();
            }
        }

        mDatabaseManager.getDatabase().setTransactionSuccessful();
        } finally {
        mDatabaseManager.getDatabase().endTransaction();
        statement.close();
        }
    }

    /**
     * Performs a batch update for ContentValues objects
     */
    public void batchUpdate(List<ContentValues> values, boolean ignoreErrors) {
        StringBuilder sb = new StringBuilder();

        sb.append("UPDATE " + mEntitySpec.name + " SET ");

        {
            int count = mEntitySpec.columns.size();
            int argIdx = 0;

            for (int idx = 0; idx < count; idx++) {
                ColumnSpec column = mEntitySpec.columns.get(idx);

                // The primary key is left out of SET and is used only in the WHERE clause.
                if (!column.primaryKey) {
                    if (argIdx != 0) {
                        sb.append(",");
                    }

                    sb.append(column.columnName + " = ? ");
                    argIdx++;
                }
            }
        }

        // Updates always match on the "_id" column, whatever the spec calls its primary key.
        sb.append("WHERE _id = ?");

        SQLiteStatement statement = mDatabaseManager.getDatabase().compileStatement(sb.toString());
        mDatabaseManager.getDatabase().beginTransaction();

        try {
        for (ContentValues curVal : values) {
            int argIdx = 1;
            statement.clearBindings();

            for (ColumnSpec column : mEntitySpec.columns) {
                if (!column.primaryKey) {
                    String data = curVal.getAsString(column.columnName);

                    if (data != null) {
                        statement.bindString(argIdx, data);
                    }
                    else {
                        statement.bindNull(argIdx);
                    }

                    argIdx++;
                }
            }

            // After the loop, argIdx is one past the last SET placeholder, which is exactly the
            // WHERE placeholder. With three non-key columns, the _id goes into slot 4.
            statement.bindString(argIdx, curVal.getAsString("_id"));

            if (ignoreErrors) {
                try {
                    // executeUpdateDelete exists only from API level 11 onward, so older devices
                    // fall back to execute.
                    if (Build.VERSION.SDK_INT < 11) {
                        statement.execute();
                    } else {
                        statement.executeUpdateDelete();
                    }
                } catch (SQLiteException exception) {
                }
            } else {
                if (Build.VERSION.SDK_INT < 11) {
                    statement.execute();
                } else {
                    statement.executeUpdateDelete();
                }
            }
        }

        mDatabaseManager.getDatabase().setTransactionSuccessful();
        } finally {
        mDatabaseManager.getDatabase().endTransaction();
        statement.close();
        }
    }

    /**
     * Persist a single entity to the database
     */
    public void add(M entity) {
        // Pre-persist hooks run before the values are read, so their changes are stored. A failing
        // hook is logged and does not block the insert.
        if (mEntitySpec.prePersists != null) {
            for (Method prePersist : mEntitySpec.prePersists) {
                try {
                    prePersist.invoke(entity);
                }
                catch (Exception exception) {
                    Logger exceptionLogger = mDatabaseManager.getLogger();

                    if (exceptionLogger != null) {
                        exceptionLogger.onLogThrowable(exception);
                    }
                }
            }
        }

        // add the object
        ContentValues values = getContentValuesFromObject(entity);
        // insert returns the new rowid, or -1 when the insert fails.
        long result = mDatabaseManager.getDatabase().insert(mEntitySpec.name, null, values);

        // apply the primary key
        if (mEntitySpec.primaryKey != null && mEntitySpec.primaryKey.incrementBySqlite) {
            mEntitySpec.primaryKey.field.setAccessible(true);

            try {
                Class primaryClass = mEntitySpec.primaryKey.field.getType();

                if (int.class.equals(primaryClass) || Integer.class.equals(primaryClass)) {
                    // The rowid is narrowed to int, so values above Integer.MAX_VALUE wrap around.
                    // A failed insert writes -1 into the entity.
                    mEntitySpec.primaryKey.field.setInt(entity, (int) result);
                }
                else if (String.class.equals(primaryClass)) {
                    // String keys receive the rowid as text, for example "42".
                    mEntitySpec.primaryKey.field.set(entity, "" + result);
                }
            }
            catch (IllegalAccessException exception) {
                Logger exceptionLogger = mDatabaseManager.getLogger();

                if (exceptionLogger != null) {
                    exceptionLogger.onLogThrowable(exception);
                }
            }
        }

    }

    /**
     * Persist a single entity, replacing a conflicting row
     */
    public void addOrReplace(M entity) {
        if (mEntitySpec.prePersists != null) {
            for (Method prePersist : mEntitySpec.prePersists) {
                try {
                    prePersist.invoke(entity);
                }
                catch (Exception exception) {
                    Logger exceptionLogger = mDatabaseManager.getLogger();

                    if (exceptionLogger != null) {
                        exceptionLogger.onLogThrowable(exception);
                    }
                }
            }
        }

        // add the object
        ContentValues values = getContentValuesFromObject(entity);
        // CONFLICT_REPLACE deletes the conflicting row and inserts a new one. It does not merge
        // columns.
        long result = mDatabaseManager.getDatabase().insertWithOnConflict(mEntitySpec.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // apply the primary key
        if (mEntitySpec.primaryKey != null && mEntitySpec.primaryKey.incrementBySqlite) {
            mEntitySpec.primaryKey.field.setAccessible(true);

            try {
                Class primaryClass = mEntitySpec.primaryKey.field.getType();

                if (int.class.equals(primaryClass) || Integer.class.equals(primaryClass)) {
                    mEntitySpec.primaryKey.field.setInt(entity, (int) result);
                }
                else if (String.class.equals(primaryClass)) {
                    mEntitySpec.primaryKey.field.set(entity, "" + result);
                }
            }
            catch (IllegalAccessException exception) {
                Logger exceptionLogger = mDatabaseManager.getLogger();

                if (exceptionLogger != null) {
                    exceptionLogger.onLogThrowable(exception);
                }
            }
        }

    }

    /**
     * Find an entity by primary key
     */
    @Nullable
    public M findById(@NonNull String id) {

        // Still checked at runtime because @NonNull is not enforced.
        if (id == null) {
            throw new RuntimeException("The id provided to findById cannot be null");
        }

        SQLiteDatabase database = mDatabaseManager.getDatabase();

        // A missing database yields null, the same result as an id that is not found.
        if (database == null) {
            return null;
        }

        Cursor cursor = database.query(mEntitySpec.name, null, "_id = ?", new String[] {id}, null, null, null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        M result = getObjectFromCursor(cursor);
        cursor.close();

        return result;
    }

    /**
     * Find entities by conditions
     *
     * table.column: value
     */
    public Vector<M> findBy(HashMap<String, String> conditions) {
        return getObjectListFromCursor(cursorFindBy(conditions));
    }

    /**
     * Find entities by conditions with a custom OrderBy
     *
     * table.column: value
     */
    public Vector<M> findBy(HashMap<String, String> conditions, OrderBy orderBy) {
        return getObjectListFromCursor(cursorFindBy(conditions, orderBy));
    }

    /**
     * Find the first entity by conditions
     *
     * table.column: value
     */
    @Nullable
    public M findOneBy(HashMap<String, String> conditions) {
        Cursor cursor = cursorFindBy(conditions);

        // Only the first row is used, and the cursor is always closed before returning.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            M object = getObjectFromCursor(cursor);
            cursor.close();

            return object;
        }

        cursor.close();

        return null;
    }

    /**
     * Find the first entity by conditions with a custom OrderBy
     *
     * table.column: value
     */
    @Nullable
    public M findOneBy(HashMap<String, String> conditions, OrderBy orderBy) {
        Cursor cursor = cursorFindBy(conditions, orderBy);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            M object = getObjectFromCursor(cursor);
            cursor.close();

            return object;
        }

        cursor.close();

        return null;
    }


    /**
     * Find all entities in the table
     */
    public Vector<M> findAll() {
        return getObjectListFromCursor(cursorFindAll());
    }

    /**
     * Find all entities in the table with a custom OrderBy
     */
    public Vector<M> findAll(OrderBy orderBy) {
        return getObjectListFromCursor(cursorFindAll(orderBy));
    }

    /**
     * Updates an entity by primary key
     */
    public void update(M entity) {
        if (mEntitySpec.preUpdates != null) {
            for (Method preUpdate : mEntitySpec.preUpdates) {
                try {
                    preUpdate.invoke(entity);
                }
                catch (Exception exception) {
                }
            }
        }

        ContentValues values = getContentValuesFromObject(entity);
        // Every mapped column is written, including nulls, and the row is matched by getId().
        mDatabaseManager.getDatabase().update(mEntitySpec.name, values, "_id = ?", new String[] {entity.getId()});
    }

    /**
     * Be smart, update or insert
     */
    public void addOrUpdate(M entity) {
        // Decided by a separate lookup first, so a row added between the check and the write is
        // not accounted for.
        if (exists(entity.getId())) {
            update(entity);
        }
        else {
            add(entity);
        }
    }

    /**
     * Checks if an primary key exists in the table
     */
    public boolean exists(String id) {

        // A null id never matches and returns false without querying.
        if (id != null) {
            Cursor cursor = mDatabaseManager.getDatabase().query(mEntitySpec.name, new String[]{"_id"}, "_id=?", new String[]{id}, null, null, null);
            int count = cursor.getCount();
            cursor.close();

            return count != 0;
        }
        return false;
    }

    /**
     * Checks if conditions exists in the table
     */
    public boolean exists(HashMap<String, String> conditions) {
        Cursor cursor = cursorFindBy(conditions);
        int count = cursor.getCount();
        cursor.close();

        return count != 0;
    }

    /**
     * Deletes an entity by primary key
     */
    public void deleteById(@NonNull String id) {
        mDatabaseManager.getDatabase().delete(mEntitySpec.name, "_id = ?", new String[]{id});
    }

    /**
     * Deletes an entity by primary key
     */
    public void deleteById(int id) {
        deleteById("" + id);
    }

    /**
     * Deletes all entities from the table, this can be slow
     */
    public void deleteAll() {
        // The "1" where clause makes SQLite delete row by row and return the count, hence the
        // slowness.
        mDatabaseManager.getDatabase().delete(mEntitySpec.name, "1", null);
    }

    /**
     * Deletes by conditions
     *
     * table.column: value
     */
    public void deleteBy(HashMap<String, String> conditions) {
        StringBuilder runnerString = new StringBuilder();
        String[] whereArgs = new String[conditions.size()];
        int in = 0;

        // With no conditions the where clause stays empty, and the delete then removes every row.
        if (conditions.size() != 0) {
            for (String key : conditions.keySet()) {
                // Keys go into the SQL as written, while values are bound. The key and its
                // argument are added in the same pass so their order matches.
                runnerString.append(key + " = ? AND ");
                whereArgs[in++] = conditions.get(key);
            }

            // Removes the trailing " AND ", which is 5 characters.
            runnerString.delete(runnerString.length() - 5, runnerString.length());
        }

        mDatabaseManager.getDatabase().delete(mEntitySpec.name, runnerString.toString(), whereArgs);
    }

    /**
     * Deletes rows matching an IFilter
     */
    public int deleteByFilter(IFilter filter) {
        return mDatabaseManager.getDatabase().delete(mEntitySpec.name, filter.getSelectionString(), getFilterArgs(filter));
    }

    /**
     * Create a vector list of entity objects from a cursor
     */
    @NonNull
    public Vector<M> getObjectListFromCursor(@NonNull Cursor cursor) {
        return getObjectListFromCursor(cursor, true);
    }

    /**
     * Create a vector list of entity objects from a cursor
     */
    @NonNull
    public Vector<M> getObjectListFromCursor(@NonNull Cursor cursor, boolean destroy) {
        Vector<M> results = new Vector<>();

        // The loop goes by count, not by moveToNext's result. An empty cursor adds nothing.
        cursor.moveToFirst();

        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {
            results.add(getObjectFromCursor(cursor));
            cursor.moveToNext();
        }

        // When destroy is false, the caller owns the cursor and must close it.
        if (destroy) {
            cursor.close();
        }

        return results;
    }

    /**
     * Perform a manual raw sql on the internal table
     * This does NOT close the cursor
     */
    public Cursor cursorSelect(@NonNull String query, @Nullable String[] selectionArgs) {
        return mDatabaseManager.getDatabase().rawQuery(query, selectionArgs);
    }

    /**
     * Find all entities in the table and return a database cursor
     * This does NOT close the cursor
     */
    public Cursor cursorFindAll(OrderBy orderBy) {
        return mDatabaseManager.getDatabase().query(mEntitySpec.name, null, null, null, null, null,
                orderBy != null ? orderBy.toString() : null);
    }

    /**
     * Find all entities in the table and return a database cursor
     * This does NOT close the cursor
     */
    public Cursor cursorFindAll() {
        return cursorFindAll((List<String>) null);
    }

    /**
     * Find all entities in the table selecting only the given columns, and return a database cursor
     * This does NOT close the cursor
     */
    public Cursor cursorFindAll(@Nullable List<String> onlySelect) {
        return cursorFindBy(onlySelect, null);
    }

    /**
     * Find entities by conditions and return a database cursor
     * This does NOT close the cursor
     *
     * table.column: value
     */
    public Cursor cursorFindBy(HashMap<String, String> conditions) {
        return cursorFindBy(conditions, new Vector<OrderBy>(0));
    }

    /**
     * Select only specific values
     * This does NOT close the cursor
     *
     * table.column: value
     */
    public Cursor cursorFindBy(List<String> onlySelect, HashMap<String, String> conditions) {
        return cursorFindBy(onlySelect, conditions, new Vector<OrderBy>(0));
    }

    /**
     * Find an entity by conditions with an OrderBy and return a database cursor
     * This does NOT close the cursor
     *
     * table.column: value
     */
    public Cursor cursorFindBy(HashMap<String, String> conditions, OrderBy orderBy) {
        return cursorFindBy(null, conditions, orderBy);
    }

    /**
     * Find an entity by conditions and OrderBy, and return a database cursor
     * It will only select fields provided in the list parameter
     *
     * This does NOT close the cursor
     */
    public Cursor cursorFindBy(List<String> onlySelect, HashMap<String, String> conditions, OrderBy orderBy) {
        List<OrderBy> orderByList = new Vector<>(1);
        orderByList.add(orderBy);

        return cursorFindBy(onlySelect, conditions, orderByList);
    }

    /**
     * Find an entity by conditions and OrderBy, and return a database cursor
     * This does NOT close the cursor
     *
     * table.column: value
     */
    public Cursor cursorFindBy(HashMap<String, String> conditions, List<OrderBy> orderBy) {
        return cursorFindBy(null, conditions, orderBy);
    }

    /**
     * Find an entity by conditions and OrderBy, and return a database cursor
     * It will only select fields provided in the list parameter
     *
     * This does NOT close the cursor
     */
    public Cursor cursorFindBy(List<String> onlySelect, HashMap<String, String> conditions, List<OrderBy> orderBy) {

        String sql = "SELECT ";

        // An empty or null column list selects "*".
        if (onlySelect != null && onlySelect.size() > 0) {
            String s = "";

            for (int j = 0; j < onlySelect.size(); j++) {
                s += onlySelect.get(j);

                if (j + 1 < onlySelect.size()) {
                    s += ",";
                }
            }

            sql += s;
        }
        else {
            sql += "*";
        }

        sql += " FROM " + mEntitySpec.name + " ";

        String[] selectionArgs;

        if (conditions == null) {
            selectionArgs = new String[0];
        }
        else {
            selectionArgs = new String[conditions.size()];
        }

        int i = 0;

        // Keys are inserted as raw SQL text, and only the values are bound. Both come from the
        // same keySet pass, so placeholders and arguments line up. For {a:1,b:2} this builds
        // "WHERE a = ? AND b = ?".
        if (conditions != null && conditions.size() != 0) {
            for(String key : conditions.keySet()) {
                sql += i == 0 ?  "WHERE " : "AND ";
                sql += key + " = ? ";

                selectionArgs[i] = conditions.get(key);
                i++;
            }
        }

        if (orderBy != null && orderBy.size() != 0) {
            sql += "ORDER BY ";

            int j = 0;
            int count = orderBy.size();
            OrderBy cur;

            for ( ; j < count; j++) {
                cur = orderBy.get(j);

                // Each OrderBy is written through its toString and joined with ", ".
                sql += cur + ((j < count -1) ? ", " : "");
            }
        }

        return mDatabaseManager.getDatabase().rawQuery(sql, selectionArgs);
    }


    /**
     * Count all entities matching the query builder
     */
    public long countBy(@NonNull QueryBuilder builder) {
        Cursor cursor = mDatabaseManager.getDatabase().rawQuery(
                builder.generateCountSql(),
                builder.generateSelectionArgs()
        );

        long countResult = 0;

        // An empty result leaves the count at 0.
        if (cursor.moveToFirst()) {
            countResult = cursor.getLong(0);
        }

        cursor.close();

        return countResult;
    }

    /**
     * Count all entities by conditions
     *
     * table.column: value
     */
    public Long countBy(HashMap<String, String> conditions) {

        String sql = "SELECT COUNT(*) FROM " + mEntitySpec.name + " ";

        String[] selectionArgs;

        if (conditions == null) {
            selectionArgs = new String[0];
        }
        else {
            selectionArgs = new String[conditions.size()];
        }

        int i = 0;

        if (conditions == null || conditions.size() == 0) {
            // no conditions -> count all
        } else {
            for(String key : conditions.keySet()) {
                sql += i == 0 ? "WHERE " : "AND ";
                sql += key + " = ? ";
                selectionArgs[i] = conditions.get(key);
                i++;
            }
        }

        // -1 is returned only when the query yields no row.
        long count = -1;

        Cursor cursor = mDatabaseManager.getDatabase().rawQuery(sql, selectionArgs);

        try {

            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }

        } finally {
            if (cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Performs a query by filter and returns a list of objects built from the results
     */
    public Vector<M> findByFilter(@Nullable IFilter filter) {
        return getObjectListFromCursor(cursorByFilter(filter));
    }

    /**
     * Performs a query by filter and returns a list of objects built from the results
     */
    public Vector<M> findByFilter(@Nullable IFilter filter, OrderBy orderBy) {
        return getObjectListFromCursor(cursorByFilter(filter, orderBy));
    }

    /**
     * With filter include LIMIT sql query
     */
    public Vector<M> findByFilter(@Nullable IFilter filter, OrderBy orderBy, int limit) {
        return getObjectListFromCursor(cursorByFilter(filter, orderBy, limit));
    }

    @Deprecated
    public Cursor cursorByFilter(@Nullable IFilter filter) {
        // Without a filter, no WHERE clause is added and no arguments are passed.
        return makeQuery("SELECT *  FROM " + mEntitySpec.name + ((filter != null) ? " WHERE " + filter.getSelectionString() : ""), filter);
    }

    /**
     * Performs a query by filter and returns a cursor of the results,
     * with provided OrderBy
     */
    public Cursor cursorByFilter(@Nullable IFilter filter, OrderBy orderBy) {
        // orderBy is dereferenced on both branches, so it must not be null.
        return makeQuery("SELECT *  FROM " + mEntitySpec.name + ((filter != null) ? " WHERE " + filter.getSelectionString() +
              " ORDER BY " + orderBy.toString() : " ORDER BY " + orderBy.toString()), filter);
    }

    @Deprecated
    public Cursor cursorByFilter(@Nullable IFilter filter, OrderBy orderBy, int limit) {
        return makeQuery("SELECT *  FROM " + mEntitySpec.name + ((filter != null) ? " WHERE " +
              filter.getSelectionString() + " ORDER BY " + orderBy.toString() + " LIMIT " + limit:
              " ORDER BY " + orderBy.toString()
              + " LIMIT " + limit), filter);
    }

    /*****************
     * Query Builder *
     *****************/

    /**
     * Returns a {@link QueryBuilder} for a fluent query
     * @return query builder instance
     */
    public QueryBuilder startQuery() {
        return new QueryBuilder().setTable(mEntitySpec.name);
    }

    /**
     * @param query builder instance
     * @return cursor that contains the result
     */
    public Cursor makeQuery(@NonNull QueryBuilder query) {
        return query(query).getCursor();
    }

    /**
     * Makes a query
     * @param query builder
     * @return query result
     */
    @NonNull
    public QueryResult<M> query(@NonNull QueryBuilder query) {
        QueryResult<M> result = new QueryResult<>(
                this,
                mDatabaseManager.getDatabase().rawQuery(
                        query.generateSql(),
                        query.generateSelectionArgs()
                )
        );

        // rawQuery is lazy: a DELETE or UPDATE statement only runs once the cursor is moved, so it
        // is forced here.
        if (query.getQueryType() == QueryBuilder.QueryType.DELETE || query.getQueryType() == QueryBuilder.QueryType.UPDATE) {
            // deletes are only executed after .moveToFirst() was performed
            result.getCursor().moveToFirst();
        }

        return result;
    }

    /***************************
     * Helpers with IFilter's *
     ***************************/
    private Cursor makeQuery(String query, IFilter filter) {
        String[] selectionArgs = (filter != null) ? getFilterArgs(filter) : null;

        return mDatabaseManager.getDatabase().rawQuery(query, selectionArgs);
    }

    /**
     * Get the selection args from the filter
     */
    private String[] getFilterArgs(IFilter filter) {
        Object[] values = filter.getValues();

        // A null array counts as no arguments.
        if (values == null) {
            values = new String[0];
        }

        String[] filterArgs = new String[values.length];

        for (int i = 0, max = values.length; i < max; i++) {
            // Every filter value becomes its toString, so the values must not be null.
            filterArgs[i] = values[i].toString();
        }

        return filterArgs;
    }

    /*****************
     * Query Builder *
     *****************/

    /**
     * Build a select query
     */
    public BuilderQuery<M> select() {
        return new BuilderQuery<>(this, mEntitySpec.name, BuilderQuery.SELECT);
    }

    /**
     * Build a select query that returns only one result
     */
    public M select(@NonNull String _id) {
        // Looks up a single row by "_id" and returns the first match.
        return new BuilderQuery<>(this, mEntitySpec.name, BuilderQuery.SELECT)
                .where(new EqualsFilter("_id", _id)).first();
    }

    /**
     * Build a update query
     */
    public BuilderQuery<M> update() {
        return new BuilderQuery<>(this, mEntitySpec.name, BuilderQuery.UPDATE);
    }

    /**
     * Build a delete query
     */
    public BuilderQuery<M> delete() {
        return new BuilderQuery<>(this, mEntitySpec.name, BuilderQuery.DELETE);
    }

    /**
     * Build a raw query for this repository
     */
    public RawQuery<M> query(@NonNull String statement, @Nullable String ...parameters) {
        return new RawQuery<>(this, statement, parameters);
    }

}
