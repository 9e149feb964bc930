/*
 * Joins column names into a comma-separated list that QueryBuilder places after GROUP BY.
 */
package co.selrania.android.orm.query;

import androidx.annotation.NonNull;

public class GroupBy {

    @NonNull
    private String[] mColumnNames;

    public GroupBy(@NonNull String[] columnNames) {
        mColumnNames = columnNames;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < mColumnNames.length; i++) {
            result.append(mColumnNames[i]);
            // The comma goes only between names, so {"a","b"} yields "a,b" with no trailing comma.
            if (i < mColumnNames.length - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }
}
