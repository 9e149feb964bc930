/*
 * Describes a many-to-one association field: the target entity class, whether it loads lazily, and
 * the public field of the owning class named by mappedBy. Any failure to resolve these becomes
 * InvalidEntityException.
 */
package co.selrania.android.orm.spec;

import androidx.annotation.NonNull;

import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.util.InvalidEntityException;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

public class ManyToOneSpec {
    public Class<? extends BaseEntity> targetEntity;
    public Field mappedByField;
    public Field field;
    public boolean lazy;

    @NonNull
    public static ManyToOneSpec from(Class<? extends BaseEntity> clazz, ManyToOne annotation, @NonNull Field field) {
        ManyToOneSpec association = new ManyToOneSpec();
        association.field = field;
        // A field typed as LazyEntity or a subtype marks the association lazy, and this also
        // decides below where the target type is read from.
        association.lazy = LazyEntity.class.isAssignableFrom(field.getType());

        if (!BaseEntity.class.equals(annotation.targetEntity())) {
            association.targetEntity = annotation.targetEntity();
        } else {
            try {
                ParameterizedType genType = null;
                if (association.lazy) {
                    // For a field such as LazyEntity<Customer> the target is the first type
                    // argument, Customer; a raw type or a non-class argument makes a cast fail.
                    genType = (ParameterizedType) field.getGenericType();
                    association.targetEntity = (Class<? extends BaseEntity>) genType.getActualTypeArguments()[0];
                } else {
                    association.targetEntity = (Class<? extends BaseEntity>) field.getType();
                }
            } catch (ClassCastException e) {
                throw new InvalidEntityException();
            } catch (IndexOutOfBoundsException e) {
                throw new InvalidEntityException();
            }
        }

        try {
            // getField finds only public fields, including inherited ones, so a non-public
            // mappedBy field also raises InvalidEntityException.
            association.mappedByField = clazz.getField(annotation.mappedBy());
            association.mappedByField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new InvalidEntityException();
        }

        return association;
    }
}
