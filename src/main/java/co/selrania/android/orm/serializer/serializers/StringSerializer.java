/*
 * Stores String fields in a TEXT column without change: serialize only casts the value and
 * deserialize returns its argument.
 */
package co.selrania.android.orm.serializer.serializers;

import co.selrania.android.orm.serializer.core.SerializableTextFieldType;

public class StringSerializer extends SerializableTextFieldType<String> {

    @Override
    public boolean canSerialize(Class<?> type) {
        return String.class.equals(type);
    }

    @Override
    public String serialize(Object value) {
        return (String) value;
    }

    @Override
    public String deserialize(String value) {
        return value;
    }
}
