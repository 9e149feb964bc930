/*
 * Stores one map category as an ORM entity whose annotated fields become table columns and are
 * filled from the API JSON by Gson. Before saving, the provider normalizes color and derives
 * strokeColor from it. CategoryRepository filters on show_in_list, and PoiRepository joins this
 * table to order pois by zIndex.
 */
package com.briterio.pois.model.database.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.pois.model.database.repository.CategoryRepository;
import com.google.gson.annotations.SerializedName;

/**
 * The ORM maps this class to a table and builds CategoryRepository for it.
 */
@Entity(repositoryClass = CategoryRepository.class)
public class Category implements BaseEntity {

    @Column
    @PrimaryKey
    public int fixed_id;

    @Column
    @Nullable
    public String name;

    @Column
    @Nullable
    public String color;

    /**
     * Not read from the API path shown: the provider computes it from color at lower brightness,
     * or sets it to null when color is missing or can't be parsed.
     */
    @Column
    @Nullable
    public String strokeColor;

    @Column
    public boolean show_marker = false;

    @Column
    public boolean show_polygon = false;

    @Column
    public boolean show_in_list = false;

    @Column
    public boolean clickable = false;

    @Column
    public boolean border = false;

    @Column
    public int weight = Integer.MAX_VALUE;

    /**
     * Used to order the map and list queries
     */
    @Column
    @SerializedName("z-index")
    public int zIndex = 0;

    //region API

    public String deleted_at;
    public String modified_at = "";

    //endregion API

    @Override
    @NonNull
    public String getId() {
        // The int key is exposed as a string for the repository's findById and deleteById calls.
        return String.valueOf(fixed_id);
    }
}
