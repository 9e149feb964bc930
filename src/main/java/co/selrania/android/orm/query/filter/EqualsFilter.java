/*
 * Builds an equality condition on one column. It chooses between a bound placeholder and IS NULL,
 * so the placeholders and the values always line up.
 */
package co.selrania.android.orm.query.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Matches rows whose column equals the value: "column = ?"; a null value matches "column IS NULL".
 */
public class EqualsFilter implements IFilter {

    @NonNull
    private final String mColumn;
    @Nullable
    private final String mValue;

    public EqualsFilter(@NonNull String column, @Nullable String value) {
        mColumn = column;
        mValue = value;
    }

    @Override
    public String getSelectionString() {
        // SQL never matches "= NULL", hence IS NULL: ("name", "x") gives "name = ?" with one
        // value, and ("name", null) gives "name IS NULL" with none.
        return mValue == null ? mColumn + " IS NULL" : mColumn + " = ?";
    }

    @Override
    public String[] getValues() {
        return mValue == null ? new String[0] : new String[] { mValue };
    }
}
