/*
 * Looks up the database repository for an entity class through DatabaseStorage and the inherited
 * context, cast unchecked to whatever repository type the caller expects.
 */
package com.briterio.base.model.provider

import co.selrania.android.orm.base.BaseEntity
import co.selrania.android.orm.base.BaseRepository

import com.briterio.base.model.database.DatabaseStorage

open class DBDataProvider : DataProvider() {

    @Suppress("UNCHECKED_CAST")
    fun <T : BaseRepository<out BaseEntity>> getRepository(entityClass: Class<out BaseEntity>): T {
        return DatabaseStorage.get(context).getRepository(entityClass) as T
    }
}
