/*
 * Stores Long fields as decimal text and parses them back.
 */
package co.selrania.android.orm.serializer.serializers;

import co.selrania.android.orm.serializer.core.SerializableTextFieldType;

/**
 * Stores longs as their decimal text, so values beyond 32 bits (and 2^53) keep every digit.
 */
public class LongSerializer extends SerializableTextFieldType<Long> {

    @Override
    public boolean canSerialize(Class<?> type) {
        return Long.class.equals(type);
    }

    @Override
    public String serialize(Object value) {
        return Long.toString((Long) value);
    }

    @Override
    public Long deserialize(String value) {
        // Long.valueOf throws NumberFormatException on text that is not a whole number. Ordering
        // on this column compares text, so "10" sorts before "9".
        return Long.valueOf(value);
    }
}
