package co.selrania.android.orm.serializer.core;

/**
 * A serializer for float values; stored and read as a REAL column through its Double form.
 */
public abstract class SerializableFloatFieldType<T> extends SerializableRealFieldType<T> {
}
