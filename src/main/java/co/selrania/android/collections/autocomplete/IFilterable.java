/*
 * Declares a single test of whether an item matches a filter string.
 */
package co.selrania.android.collections.autocomplete;

/**
 * An item that can tell whether it matches a filter text.
 */
public interface IFilterable {

    boolean contains(String filter);
}
