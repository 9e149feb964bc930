/*
 * Contract for WHERE conditions whose placeholders are bound by position from the values array.
 */
package co.selrania.android.orm.query.filter;

/**
 * A WHERE condition with "?" placeholders and the values bound to them, in the same order.
 */
public interface IFilter {

    String getSelectionString();

    Object[] getValues();
}
