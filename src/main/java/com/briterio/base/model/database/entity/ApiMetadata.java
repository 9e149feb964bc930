/*
 * ORM row that keeps a date as text under a string primary key; getId returns that key so
 * BaseEntity code can identify the row.
 */
package com.briterio.base.model.database.entity;

import androidx.annotation.NonNull;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import com.briterio.base.model.database.repository.ApiMetadataRepository;

/**
 * The newest modification date (ISO 8601) seen by the last completed sync of one list, keyed by
 * the sync key, e.g. "artists".
 */
@Entity(repositoryClass = ApiMetadataRepository.class)
public class ApiMetadata implements BaseEntity {

    @PrimaryKey
    @Column
    public String id;

    /**
     * Kept as text rather than a parsed date, so it round-trips exactly what was stored.
     */
    @Column
    public String date;

    @Override
    @NonNull
    public String getId() {
        return id;
    }
}
