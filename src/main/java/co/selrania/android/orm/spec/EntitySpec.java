/*
 * Builds, by reflection, the description of an entity class that the mapping uses: its table name,
 * repository class, column specs, primary key, lifecycle callbacks and association specs. The name
 * comes from the entity annotation or the class name, and callbacks come from the class's own
 * declared methods. Columns are gathered first from the superclasses and then from the class
 * itself, while associations come only from the class's own fields. At the end, the ordered
 * column-name list and the name-keyed spec map are merged into the column list.
 */
package co.selrania.android.orm.spec;

import androidx.annotation.NonNull;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.OneToMany;
import co.selrania.android.orm.annotation.PostLoad;
import co.selrania.android.orm.annotation.PrePersist;
import co.selrania.android.orm.annotation.PreUpdate;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EntitySpec {

    public List<ColumnSpec> columns;
    public String name;
    public Class<? extends BaseRepository<?>> repositoryClass;

    /**
     * Stays null when no column is marked as primary key; with several, the last in column order
     * wins.
     */
    public ColumnSpec primaryKey = null;

    /**
     * These lists stay null until a matching method is found, so callers see null rather than an
     * empty list.
     */
    public List<Method> prePersists = null;
    public List<Method> preUpdates = null;
    public List<Method> postLoads = null;

    public List<OneToManySpec> oneToMany;
    public List<ManyToOneSpec> manyToOne;

    @NonNull
    public static EntitySpec fromEntityClass(@NonNull Class<? extends BaseEntity> clazz) throws Exception {
        EntitySpec entity_spec = new EntitySpec();

        Annotation[] annotations = clazz.getAnnotations();

        for (Annotation annotation : annotations) {
            if (annotation instanceof Entity) {
                Entity entity = (Entity) annotation;

                entity_spec.name = entity.name();
                // An empty name in the annotation falls back to the simple class name unchanged,
                // so Person stays "Person".
                if ("".equals(entity_spec.name)) {
                    entity_spec.name = clazz.getSimpleName();
                }

                entity_spec.repositoryClass = entity.repositoryClass();
            }
        }

        // Without the entity annotation the name is the lower-cased simple name, so Person becomes
        // "person".
        if (entity_spec.name == null)
            entity_spec.name = clazz.getSimpleName().toLowerCase();

        // find the lifecycle callback methods
        for(Method meth : clazz.getDeclaredMethods()) {
            // getDeclaredMethods covers only this class, so callbacks declared in a superclass are
            // not picked up. A method carrying several of these annotations lands in each matching
            // list.
            PrePersist prePersist = meth.getAnnotation(PrePersist.class);

            if (prePersist != null) {
                if (entity_spec.prePersists == null)
                    entity_spec.prePersists = new Vector<>();

                // Made accessible so that private callbacks can be invoked later.
                meth.setAccessible(true);
                entity_spec.prePersists.add(meth);
            }

            PreUpdate preUpdate = meth.getAnnotation(PreUpdate.class);

            if (preUpdate != null) {
                if (entity_spec.preUpdates == null)
                    entity_spec.preUpdates = new Vector<>();

                meth.setAccessible(true);
                entity_spec.preUpdates.add(meth);
            }

            PostLoad postLoad = meth.getAnnotation(PostLoad.class);

            if (postLoad != null) {
                if (entity_spec.postLoads == null)
                    entity_spec.postLoads = new Vector<>();

                meth.setAccessible(true);
                entity_spec.postLoads.add(meth);
            }
        }

        Vector<String> columnNames = new Vector<>();
        HashMap<String, ColumnSpec> specs = new HashMap<>();
        HashMap<String, Column> columnSuperAnnotations = new HashMap<>();

        // support inheritance
        Class superClazz = clazz;
        // Walks upward from the nearest superclass and stops when getSuperclass returns null.
        while((superClazz.getSuperclass()) != null) {
            superClazz = superClazz.getSuperclass();

            try {
                for (Field field : superClazz.getDeclaredFields()) {
                    String name = field.getName();

                    // already annotated lower in the hierarchy: reuse that annotation
                    if (columnNames.contains(name)) {
                        // A same-named field further up replaces the spec, built from that class's
                        // field but with the annotation seen nearer the entity.
                        ColumnSpec spec = ColumnSpec.fromAnnotationAndField(superClazz, columnSuperAnnotations.get(name), field);
                        specs.put(name, spec);
                    } else {

                        // check if this class in the hierarchy has annotations
                        Column annotation = field.getAnnotation(Column.class);
                        if (annotation != null) {
                            columnNames.add(name);
                            // The spec is built against the entity class, not the superclass that
                            // declares the field.
                            ColumnSpec spec = ColumnSpec.fromAnnotationAndField(clazz, annotation, field);
                            specs.put(name, spec);
                            columnSuperAnnotations.put(name, annotation);
                        }
                    }
                }
            } catch (ClassCastException e) {
            }
        }

        entity_spec.oneToMany = new Vector<>();
        entity_spec.manyToOne = new Vector<>();

        // Own fields are handled after the superclasses, so their columns follow the inherited
        // ones in the final order.
        for (Field field : clazz.getDeclaredFields()) {
            Column annotation = field.getAnnotation(Column.class);
            if (annotation != null) {
                String name = field.getName();
                columnNames.add(name);
                ColumnSpec spec = ColumnSpec.fromAnnotationAndField(clazz, annotation, field);
                specs.put(name, spec);
                columnSuperAnnotations.put(name, annotation);
            }

            OneToMany oneToManyAnnotation = field.getAnnotation(OneToMany.class);
            if (oneToManyAnnotation != null) {
                // OneToMany associations
                OneToManySpec oneToMany = OneToManySpec.from(oneToManyAnnotation, field);
                entity_spec.oneToMany.add(oneToMany);
            }

            ManyToOne manyToOneAnnotation = field.getAnnotation(ManyToOne.class);
            if (manyToOneAnnotation != null) {
                // ManyToOne associations
                ManyToOneSpec manyToOne = ManyToOneSpec.from(clazz, manyToOneAnnotation, field);
                entity_spec.manyToOne.add(manyToOne);
            }
        }

        entity_spec.columns = new Vector<>();
        // Column order follows columnNames, with each spec taken from the map, so a replaced spec
        // keeps its first position.
        for (String name : columnNames) {

            // if also in specs-collection
            if (specs.containsKey(name)) {
                final ColumnSpec spec = specs.get(name);
                entity_spec.columns.add(spec);

                if (spec.primaryKey)
                    entity_spec.primaryKey = spec;
            }
        }

        return entity_spec;
    }

}
