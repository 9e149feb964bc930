/*
 * Repository for ApiMetadata with no behaviour beyond BaseRepository; the entity's repositoryClass
 * annotation names it, and it is built from the database manager.
 */
package com.briterio.base.model.database.repository;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

import com.briterio.base.model.database.entity.ApiMetadata;

public class ApiMetadataRepository extends BaseRepository<ApiMetadata> {

    public ApiMetadataRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }
}
