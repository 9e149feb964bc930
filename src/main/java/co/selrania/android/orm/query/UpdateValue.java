/*
 * Pairs a column with its new value for UPDATE: QueryBuilder emits "column = ?" and binds the
 * value ahead of any WHERE filter arguments.
 */
package co.selrania.android.orm.query;

import androidx.annotation.NonNull;

public class UpdateValue {

    @NonNull
    private String mColumnName;
    @NonNull
    private String mColumnValue;

    public UpdateValue(@NonNull String columnName, @NonNull String columnValue) {
        mColumnName = columnName;
        mColumnValue = columnValue;
    }

    @NonNull
    public String getColumnName() {
        return mColumnName;
    }

    @NonNull
    public String getColumnValue() {
        return mColumnValue;
    }
}
