/*
 * Stores double values unchanged in a REAL column and passes them through in both directions.
 */
package co.selrania.android.orm.serializer.serializers;

import co.selrania.android.orm.serializer.core.SerializableRealFieldType;

/**
 * The stored form and the Java form are both Double, so serialize only casts and deserialize
 * returns its input.
 */
public class DoubleSerializer extends SerializableRealFieldType<Double> {

    @Override
    public boolean canSerialize(Class<?> type) {
        // double fields are not boxed by ColumnSpec, so both forms are accepted.
        return Double.class.equals(type) || double.class.equals(type);
    }

    @Override
    public Double serialize(Object value) {
        return (Double) value;
    }

    @Override
    public Double deserialize(Double value) {
        return value;
    }
}
