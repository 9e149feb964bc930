/*
 * Database entity for one sponsor, stored through SponsorsRepository. The columned fields are
 * persisted. published, modified_at and deleted_at carry no @Column annotation and are read during
 * sync to decide whether to keep or remove the row.
 */
package com.briterio.sponsors.model.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ImageSet;

import com.briterio.edition.model.database.entity.ItemLink;
import com.briterio.sponsors.model.repository.SponsorsRepository;

@Entity(repositoryClass = SponsorsRepository.class)
public class Sponsors implements BaseEntity
{
    public static final int ORPHAN = -1;

    @Column
    @PrimaryKey
    public int id;
    @Column
    @Nullable
    public ImageSet image;
    @Column
    public int priority;
    @Column
    @Nullable
    public String title;
    @Column
    @Nullable
    public ItemLink link;
    /**
     * Defaults to true, so a sponsor whose payload does not set this flag is treated as published.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public boolean published = true;
    public String modified_at = "";
    public String deleted_at;

    /**
     * The int primary key is exposed as a string because repository lookups such as findById and
     * deleteById take string ids.
     */
    @NonNull
    @Override
    public String getId()
    {
        return String.valueOf(id);
    }
}
