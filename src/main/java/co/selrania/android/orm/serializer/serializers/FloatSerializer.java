/*
 * Stores Float fields in a REAL column by widening them to double.
 */
package co.selrania.android.orm.serializer.serializers;

import co.selrania.android.orm.serializer.core.SerializableFloatFieldType;

public class FloatSerializer extends SerializableFloatFieldType<Float> {

    @Override
    public boolean canSerialize(Class<?> type) {
        return Float.class.equals(type);
    }

    @Override
    public Double serialize(Object value) {
        return ((Float) value).doubleValue();
    }

    @Override
    public Float deserialize(Double value) {
        // Narrowing undoes the exact widening: 0.1f is stored as 0.10000000149011612 and reads
        // back as 0.1f.
        return value.floatValue();
    }
}
