/*
 * Holds one stage as stored by the ORM and read from JSON, with a lazily resolved Poi reached
 * through poiId and an ordering by priority. Only id, name, poiId, priority and color are columns;
 * published, deleted_at and modified_at are not stored.
 */
package com.briterio.performers.model.database.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;

import com.briterio.performers.model.database.repository.StageRepository;
import com.briterio.pois.model.database.entity.Poi;
import com.google.gson.annotations.SerializedName;

@Entity(repositoryClass = StageRepository.class)
public class Stage implements BaseEntity, Comparable<Stage> {

    @Column
    @PrimaryKey
    public int id;

    @Override
    public @NonNull String getId() {
        return String.valueOf(this.id);
    }

    public boolean published = true;

    public String deleted_at;

    public String modified_at = "";

    @Column
    @Nullable
    public String name;

    @Column
    @SerializedName("poi_id")
    @Nullable
    public String poiId;
    
    /**
     * transient keeps Gson from reading or writing it; the ORM resolves it from poiId.
     */
    @ManyToOne(mappedBy = "poiId")
    public transient @Nullable LazyEntity<Poi> poi;

    @Column
    public int priority;

    @Column
    @Nullable
    public String color;

    @Override
    public int compareTo(@NonNull Stage rhs) {
        // Sorts by ascending priority: priority 1 comes before priority 3 because 1 - 3 = -2.
        return this.priority - rhs.priority;
    }
}
