package co.selrania.android.orm.serializer.core;

/**
 * A serializer stored in a TEXT column.
 */
public abstract class SerializableTextFieldType<T> extends SerializableFieldType<T, String> {
}
