/*
 * Immutable single ORDER BY term, built only through create because the constructor is private.
 */
package co.selrania.android.orm.util;

import androidx.annotation.NonNull;

/**
 * One ORDER BY term; {@link #toString()} gives its SQL form, e.g. "priority ASC".
 */
public class OrderBy {

    @NonNull
    private final String mColumn;
    @NonNull
    private final Order mOrder;

    private OrderBy(@NonNull String column, @NonNull Order order) {
        mColumn = column;
        mOrder = order;
    }

    @NonNull
    public static OrderBy create(@NonNull String column, @NonNull Order order) {
        return new OrderBy(column, order);
    }

    @NonNull
    @Override
    public String toString() {
        // The column goes in unquoted and the direction as the enum's name, so (priority, DESC)
        // gives "priority DESC".
        return mColumn + " " + mOrder.name();
    }
}
