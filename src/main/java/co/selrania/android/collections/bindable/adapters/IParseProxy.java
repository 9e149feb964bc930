/*
 * Declares a conversion from an adapter item and its position to the object its view binds.
 */
package co.selrania.android.collections.bindable.adapters;

/**
 * Converts an adapter item into the object its view binds.
 */
public interface IParseProxy<T, U> {

    U onParse(int position, T item);
}
