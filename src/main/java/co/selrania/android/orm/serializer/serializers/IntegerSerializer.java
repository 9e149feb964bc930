/*
 * Stores Integer fields as they are in an INTEGER column; both conversions are identity casts.
 */
package co.selrania.android.orm.serializer.serializers;

import co.selrania.android.orm.serializer.core.SerializableIntegerFieldType;

public class IntegerSerializer extends SerializableIntegerFieldType<Integer> {

    @Override
    public boolean canSerialize(Class<?> type) {
        // Only the boxed class matches, never int.class, unlike DoubleSerializer, which accepts
        // both forms.
        return Integer.class.equals(type);
    }

    @Override
    public Integer serialize(Object value) {
        return (Integer) value;
    }

    @Override
    public Integer deserialize(Integer value) {
        return value;
    }
}
