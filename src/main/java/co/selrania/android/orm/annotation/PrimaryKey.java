/*
 * Runtime-retained field annotation that names an entity's primary key, kept so the mapping can
 * find it by reflection while the app runs.
 */
package co.selrania.android.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the primary key column (always stored as "_id"). With {@link #generate()} an Integer key
 * is assigned by SQLite.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    boolean generate() default false;
}
