/*
 * Runtime-retained field annotation that links a list field to its target entities.
 */
package co.selrania.android.orm.annotation;

import co.selrania.android.orm.base.BaseEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fills a list field with the target entities whose {@link #mappedBy()} column holds this entity's
 * id. BaseEntity as target means the target is taken from the list's type argument.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OneToMany {
    Class<? extends BaseEntity> targetEntity() default BaseEntity.class;

    String mappedBy();

    /**
     * Off unless set to true.
     */
    boolean lazy() default false;
}
