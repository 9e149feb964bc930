/*
 * Builds one entity from the cursor's current row using the entity spec: it creates the class
 * through its no-argument constructor, copies each column through the serializer the database
 * manager registers for that field's type, then fills one-to-many and many-to-one relation fields
 * and finally runs the spec's post-load methods. Columns must come first, because the relation
 * steps read the loaded id and foreign-key fields. Each relation is filled either with a lazy
 * wrapper holding the database manager, spec and key, or by querying the target repository right
 * away. Most reflection failures are logged through the manager's logger when one is set, or
 * ignored, so a partly filled object can be returned.
 */
package co.selrania.android.orm.util;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.base.LazyList;
import co.selrania.android.orm.serializer.core.SerializableFieldType;
import co.selrania.android.orm.serializer.core.SerializableIntegerFieldType;
import co.selrania.android.orm.serializer.core.SerializableRealFieldType;
import co.selrania.android.orm.serializer.core.SerializableTextFieldType;
import co.selrania.android.orm.spec.ColumnSpec;
import co.selrania.android.orm.spec.EntitySpec;
import co.selrania.android.orm.spec.ManyToOneSpec;
import co.selrania.android.orm.spec.OneToManySpec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * The EntityInstantiator is a simple (maybe to simple) object factory, that uses a Cursor and a Class and outputs an object.
 */
public class EntityInstantiator
{
    /**
     * A null typed as Object so that invoke passes exactly one null argument; a bare null in the
     * varargs position would be taken as a null argument array, and a one-parameter setter would
     * reject the call.
     */
    public static final Object nullObject = null;

    @Nullable
    public static <T extends BaseEntity> T fromCursor(@NonNull final BaseDatabaseManager databaseManager,
                                                      @NonNull final EntitySpec entitySpec,
                                                      @NonNull final Cursor cursor,
                                                      @NonNull final Class<T> type)
    {
        T object = null;
        try
        {
            // Needs an accessible no-argument constructor on the entity class.
            object = type.newInstance();
        }
        catch (InstantiationException e)
        {
            if (null != databaseManager.getLogger()) databaseManager.getLogger().onLogThrowable(e);
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new RuntimeException(e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            // An access failure is only logged, leaving object null so the method returns null.
            if (null != databaseManager.getLogger()) databaseManager.getLogger().onLogThrowable(e);
        }

        if (null != object)
        {
            // First we load the basic columns into the object
            for(ColumnSpec columnSpec : entitySpec.columns)
            {
                // Runs before the relation loops because getId and each mappedByField read values
                // set here.
                loadColumnIntoObject(object, databaseManager, cursor, columnSpec);
            }

            // Load the one to many collections, lazily when the spec asks for it
            for(OneToManySpec oneToManySpec : entitySpec.oneToMany)
            {
                try
                {
                    if (oneToManySpec.lazy)
                    {
                        // The lazy list gets the owner's id and the spec, so the children are
                        // looked up later rather than now.
                        final Object lazyList = new LazyList<>(databaseManager, oneToManySpec, object.getId());
                        oneToManySpec.field.set(object, lazyList);
                    }
                    else
                    {
                        // Eager load: finds every target row whose mappedBy column equals this
                        // entity's id, e.g. mappedBy "order_id" and id "7" searches for order_id
                        // "7".
                        final HashMap<String, String> searchFields = new HashMap<>();
                        searchFields.put(oneToManySpec.mappedBy, object.getId());
                        final BaseRepository repo = databaseManager.getRepository(oneToManySpec.targetEntity);
                        final List<? extends Object> items = repo.findBy(searchFields);
                        oneToManySpec.field.set(object, items);
                    }
                }
                catch (IllegalAccessException e)
                {
                    // Only logged; the remaining relations still load.
                    if (null != databaseManager.getLogger()) databaseManager.getLogger().onLogThrowable(e);
                }
            }

            // Link many to one
            for(ManyToOneSpec manyToOneSpec : entitySpec.manyToOne)
            {
                try
                {
                    final Object mappedBy = manyToOneSpec.mappedByField.get(object);
                    // The foreign key is turned into text with String.valueOf, so a Long 42
                    // becomes "42" for the lookup; a null key leaves the relation field untouched.
                    final String mappedByValue = null != mappedBy ? String.valueOf(mappedBy) : null;

                    if (mappedByValue != null)
                    {
                        if (manyToOneSpec.lazy)
                        {
                            final Object lazyEntity = new LazyEntity(databaseManager, manyToOneSpec, mappedByValue);
                            manyToOneSpec.field.set(object, lazyEntity);
                        }
                        else
                        {
                            final BaseRepository repo = databaseManager.getRepository(manyToOneSpec.targetEntity);
                            // Eager load sets the field to whatever the target repository returns
                            // for that key.
                            manyToOneSpec.field.set(object, repo.findById(mappedByValue));
                        }
                    }
                }
                catch (IllegalAccessException t)
                {
                }
            }

            // Post-load hooks run last, after every column and relation is set; an exception from
            // one hook is discarded and the rest still run.
            if (null != entitySpec.postLoads)
            {
                for (Method postLoadMethod : entitySpec.postLoads)
                {
                    try
                    {
                        postLoadMethod.invoke(object);
                    }
                    catch (Exception t)
                    {
                    }
                }
            }
        }

        return object;
    }

    /**
     * Loads a columns value from the cursor into the new object.
     *
     * @param object        Object to set the properties of
     * @param cursor        Cursor containing the data
     * @param databaseManager        The database manager.
     * @param columnSpec Description of the database columns, type and cursor position.
     */
    private static void loadColumnIntoObject(@NonNull final BaseEntity object,
                                             @NonNull final BaseDatabaseManager databaseManager,
                                             @NonNull final Cursor cursor,
                                             @NonNull final ColumnSpec columnSpec)
    {

        // resolve the cursor index once
        if (columnSpec.cursorIndex == -1)
        {
            // The resolved index is cached on the spec, so the name is looked up only on the first
            // row and later cursors read with this spec must keep the column at the same position.
            // A column missing from the result stays -1 and is looked up again on each call.
            columnSpec.cursorIndex = cursor.getColumnIndex(columnSpec.columnName);
        }

        // column does not exist in the result set
        if (columnSpec.cursorIndex == -1) return;

        try
        {

            // The serializer is chosen by the field's Java type, not by the SQL column type.
            SerializableFieldType sft = databaseManager.findSerializableFieldType(columnSpec.typeClass);

            if (null == sft)
            {
                if (null != databaseManager.getLogger()) databaseManager.getLogger().onLogMessage("Unknown columntype: " + columnSpec.type + " for column " + columnSpec.name);
                // An unknown type skips this column, leaving the field at the value the
                // constructor gave it.
                return;
            }

            // SQL NULL is handled before any serializer, so deserialize never sees a null cell.
            // The setter, when present, wins over direct field access; a primitive field or
            // parameter given null throws IllegalArgumentException, which is caught and logged
            // below.
            if (cursor.isNull(columnSpec.cursorIndex))
            {
                if (null != columnSpec.setter)
                {
                    columnSpec.setter.invoke(object, nullObject);
                }
                else
                {
                    columnSpec.field.set(object, null);
                }
                return;
            }

            // Serializer kinds are tried in the order text, integer, real; a serializer of none of
            // these kinds sets nothing.
            if (SerializableTextFieldType.class.isAssignableFrom(sft.getClass()))
            {
                SerializableTextFieldType ssft = (SerializableTextFieldType) sft;
                final String value = cursor.getString(columnSpec.cursorIndex);

                if (null != columnSpec.setter)
                {
                    columnSpec.setter.invoke(object, ssft.deserialize(value));
                }
                else
                {
                    columnSpec.field.set(object, ssft.deserialize(value));
                }
            }
            else
            {
                if (SerializableIntegerFieldType.class.isAssignableFrom(sft.getClass()))
                {
                    SerializableIntegerFieldType ssft = (SerializableIntegerFieldType) sft;
                    // Read as a 32-bit int and boxed before deserializing.
                    final Integer value = cursor.getInt(columnSpec.cursorIndex);

                    if (null != columnSpec.setter)
                    {
                        columnSpec.setter.invoke(object, ssft.deserialize(value));
                    }
                    else
                    {
                        columnSpec.field.set(object, ssft.deserialize(value));
                    }
                }
                else
                {
                    if (SerializableRealFieldType.class.isAssignableFrom(sft.getClass()))
                    {
                        SerializableRealFieldType ssft = (SerializableRealFieldType) sft;
                        // Read as a double and boxed before deserializing.
                        final Double value = cursor.getDouble(columnSpec.cursorIndex);
                        if (null != columnSpec.setter)
                        {
                            columnSpec.setter.invoke(object, ssft.deserialize(value));
                        }
                        else
                        {
                            columnSpec.field.set(object, ssft.deserialize(value));
                        }
                    }
                }
            }
        }
        catch (InvocationTargetException e) {
            // Each reflection failure is logged and ends work on this column only; the caller goes
            // on with the next column.
            if (null != databaseManager.getLogger()) databaseManager.getLogger().onLogThrowable(e);
        } catch (IllegalArgumentException e) {
            if (null != databaseManager.getLogger()) databaseManager.getLogger().onLogThrowable(e);
        } catch (IllegalAccessException e) {
            if (null != databaseManager.getLogger()) databaseManager.getLogger().onLogThrowable(e);
        }
    }

}
