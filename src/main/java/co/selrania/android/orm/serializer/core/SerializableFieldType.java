package co.selrania.android.orm.serializer.core;

/**
 * Converts a column's Java value (T) to the value stored in SQLite (S) and back. The subclass kind
 * (text, integer, real) decides the SQL column type and how the cursor is read.
 */
public abstract class SerializableFieldType<T, S> {

    /**
     * Whether this serializer handles fields of the given (boxed) type.
     */
    public abstract boolean canSerialize(Class<?> type);

    /**
     * Converts a non-null field value to its stored form.
     */
    public abstract S serialize(Object value);

    /**
     * Converts a non-null stored value back to the field value.
     */
    public abstract T deserialize(S value);
}
