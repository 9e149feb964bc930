/*
 * Runtime-retained class annotation giving an entity's table name and its repository class.
 */
package co.selrania.android.orm.annotation;

import co.selrania.android.orm.base.BaseRepository;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as a database entity. The table is named after {@link #name()}, or after the
 * simple class name when it is empty; {@link #repositoryClass()} is built through its
 * (BaseDatabaseManager) constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
    String name() default "";

    /**
     * Has no default, so every entity must name its repository.
     */
    Class<? extends BaseRepository<?>> repositoryClass();
}
