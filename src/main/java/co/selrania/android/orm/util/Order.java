/*
 * Sort directions whose constant names OrderBy writes directly into SQL.
 */
package co.selrania.android.orm.util;

/**
 * Sort direction of an {@link OrderBy}.
 */
public enum Order {
    ASC, DESC
}
