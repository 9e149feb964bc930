/*
 * Maps Boolean fields to integer columns and back.
 */
package co.selrania.android.orm.serializer.serializers;

import co.selrania.android.orm.serializer.core.SerializableIntegerFieldType;

/**
 * Stores booleans as 1 / 0.
 */
public class BooleanSerializer extends SerializableIntegerFieldType<Boolean> {

    @Override
    public boolean canSerialize(Class<?> type) {
        return Boolean.class.equals(type);
    }

    @Override
    public Integer serialize(Object value) {
        return ((Boolean) value) ? 1 : 0;
    }

    @Override
    public Boolean deserialize(Integer value) {
        // Any non-zero stored value reads as true, so 2 or -1 give true and only 0 gives false.
        return value != 0;
    }
}
