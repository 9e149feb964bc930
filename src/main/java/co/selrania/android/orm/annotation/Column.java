/*
 * Runtime-retained field annotation giving a column's name, its nullability, and version details
 * for columns added to existing tables.
 */
package co.selrania.android.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a table column. An empty {@link #name()} uses the field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";

    /**
     * Columns allow null unless this is set to false.
     */
    boolean nullable() default true;

    /**
     * Each column gets a Version with its own defaults unless one is given.
     */
    Version version() default @Version;

    /**
     * The database version a column was added in, and the default value it gets in existing rows.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({})
    @interface Version {
        int since() default 0;

        boolean defaultNull() default true;

        String defaultValue() default "";
    }
}
