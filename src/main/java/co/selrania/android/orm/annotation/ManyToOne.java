/*
 * Runtime-retained field annotation linking a field to another entity through an id field.
 */
package co.selrania.android.orm.annotation;

import co.selrania.android.orm.base.BaseEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Links a field to the entity whose id is held in the public field named by {@link #mappedBy()}.
 * BaseEntity as target means the target is taken from the field type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ManyToOne {
    Class<? extends BaseEntity> targetEntity() default BaseEntity.class;

    /**
     * Required, since it has no default.
     */
    String mappedBy();
}
