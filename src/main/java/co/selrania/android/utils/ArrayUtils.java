/*
 * Builds new arrays by concatenating or copying existing ones, and compares two lists into a
 * ListDiff of added, removed and unchanged items. addAll relies on clone for its null cases.
 * Inputs are only read and are never modified.
 */
package co.selrania.android.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    @NonNull
    public static Object[] mergeArrays(@NonNull Object[]... arrays) {
        // Sizes are summed first so the result is allocated once. Null arrays add nothing and are
        // skipped again while copying, so mergeArrays(a, null, b) holds a's elements followed by
        // b's.
        int size = 0;

        for (Object[] array : arrays) {
            if (array != null) {
                size += array.length;
            }
        }

        Object[] merged = new Object[size];
        int index = 0;

        for (Object[] array : arrays) {
            if (array != null) {
                for (Object element : array) {
                    merged[index++] = element;
                }
            }
        }

        return merged;
    }

    @Nullable
    public static <T> T[] addAll(@Nullable T[] array, @Nullable T... elements) {
        // If one side is null the other is cloned, so two nulls give null and the caller never
        // gets back an input array itself.
        if (array == null) {
            return clone( elements );
        }
        else if (elements == null) {
            return clone( array );
        }
        else {
            // The result takes the first array's component type. Appending an Integer[] to a
            // String[] therefore fails the copy with ArrayStoreException, which is turned here
            // into IllegalArgumentException.
            Class type = array.getClass().getComponentType();
            T[] newArray = (T[]) Array.newInstance(type, array.length + elements.length);
            System.arraycopy(array, 0, newArray, 0, array.length);

            try {
                System.arraycopy(elements, 0, newArray, array.length, elements.length);
                return newArray;
            } catch (ArrayStoreException e) {
                Class<?> type2 = elements.getClass().getComponentType();
                if (!type.isAssignableFrom(type2)) {
                    throw new IllegalArgumentException("Cannot store " + type2.getName() + " in an array of " + type.getName(), e);
                } else {
                    throw e;
                }
            }
        }
    }

    @Nullable
    public static <T> T[] clone(@Nullable T[] array) {
        return (array == null) ? null : array.clone();
    }

    public static class ListDiff<T> {
        @NonNull
        public final List<T> added = new ArrayList<>();
        @NonNull
        public final List<T> removed = new ArrayList<>();
        @NonNull
        public final List<T> unchanged = new ArrayList<>();
    }

    @NonNull
    public static <T> ListDiff<T> compareLists(@NonNull List<T> previousList, @NonNull List<T> newList) {
        ListDiff<T> listDiff = new ListDiff<>();
        List<T> copy = new ArrayList<>(newList);
        // Each old item removes one match from the copy. For example, previous [a,a,b] and new
        // [a,c] give unchanged [a], removed [a,b] and added [c]; nulls are skipped.
        for (T oldItem : previousList) {
            if(oldItem == null) {
                continue;
            }

            if (copy.contains(oldItem)) {
                listDiff.unchanged.add(oldItem);
            } else {
                listDiff.removed.add(oldItem);
            }

            copy.remove(oldItem);
        }

        listDiff.added.addAll(copy);

        return listDiff;
    }
}
