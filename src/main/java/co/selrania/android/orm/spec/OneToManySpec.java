/*
 * Describes a one-to-many association field: the target entity class, the mappedBy name kept as a
 * plain string, and the lazy flag copied from the annotation.
 */
package co.selrania.android.orm.spec;

import androidx.annotation.NonNull;

import co.selrania.android.orm.annotation.OneToMany;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.util.InvalidEntityException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

public class OneToManySpec {
    public Class<? extends BaseEntity> targetEntity;
    public String mappedBy;
    public Field field;
    public boolean lazy;

    @NonNull
    public static OneToManySpec from(OneToMany annotation, @NonNull Field field) {
        OneToManySpec association = new OneToManySpec();
        association.field = field;

        // Only when the annotation names BaseEntity itself is the target read from the field's
        // generic type, so List<Order> gives Order; a raw collection or a wildcard argument fails
        // a cast and becomes InvalidEntityException.
        if (!BaseEntity.class.equals(annotation.targetEntity())) {
            association.targetEntity = annotation.targetEntity();
        } else {
            try {
                ParameterizedType genType = (ParameterizedType) field.getGenericType();
                association.targetEntity = (Class<? extends BaseEntity>) genType.getActualTypeArguments()[0];
            } catch (ClassCastException e) {
                throw new InvalidEntityException();
            } catch (IndexOutOfBoundsException e) {
                throw new InvalidEntityException();
            }
        }

        association.mappedBy = annotation.mappedBy();
        association.lazy = annotation.lazy();

        return association;
    }
}
