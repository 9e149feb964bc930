/*
 * Combines several filters into one parenthesised SQL selection joined by OR. It also gathers
 * their bound values in child order, so each placeholder lines up with its value. Filters come
 * from the constructor or are appended with or(), which returns this same instance so calls can be
 * chained.
 */
package co.selrania.android.orm.query.filter;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class OrFilter implements IFilter {

    public OrFilter(IFilter... filters) {
        mFilters = filters;
    }

    IFilter[] mFilters;

    @Override
    public String getSelectionString() {
        String selection = "( ";
        // OR is placed only between children, so three children give "( a OR b OR c )" and an
        // empty array gives "(  )".
        for (int i = 0; i < mFilters.length; i++) {
            selection += mFilters[i].getSelectionString();
            if (i != mFilters.length - 1)
                selection += " OR ";
        }
        return selection + " )";
    }

    @NonNull
    public OrFilter or(@NonNull IFilter filter) {
        if (mFilters == null) {
            mFilters = new IFilter[] { filter };
        } else {
            // The copy is one slot longer and keeps the earlier children first, so the new
            // filter's values are merged last.
            mFilters = Arrays.copyOf(mFilters, mFilters.length + 1);
            mFilters[mFilters.length - 1] = filter;
        }
        return this;
    }

    @Override
    public String[] getValues() {
        Object[] values;
        Object[][] objs = new Object[mFilters.length][];
        for (int i = 0; i < mFilters.length; i++)
            objs[i] = mFilters[i].getValues();

        // Children that return null instead of an array are left out of both the size count and
        // the merged result.
        values = mergeArrays(objs);

        String[] retValues = new String[values.length];
        for (int i = 0; i < values.length; i++)
            retValues[i] = (String) values[i];
        return retValues;
    }

    private Object[] mergeArrays(Object[]... arrays) {
        int size = 0;
        for (Object[] a : arrays) {
            if (a != null)
                size += a.length;
        }

        Object[] mergedArray = new Object[size];

        int index = 0;
        for (Object[] a : arrays) {
            if (a != null)
                for (Object s : a) {
                    mergedArray[index++] = s;
                }
        }

        return mergedArray;
    }
}
