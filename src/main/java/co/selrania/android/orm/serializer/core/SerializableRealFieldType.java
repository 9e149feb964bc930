package co.selrania.android.orm.serializer.core;

/**
 * A serializer stored in a REAL column (read back with getDouble).
 */
public abstract class SerializableRealFieldType<T> extends SerializableFieldType<T, Double> {
}
