package co.selrania.android.orm.serializer.core;

/**
 * A serializer stored in an INTEGER column (read back with getInt).
 */
public abstract class SerializableIntegerFieldType<T> extends SerializableFieldType<T, Integer> {
}
